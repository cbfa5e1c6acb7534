package com.syneno.function.camera.contour;

public class CameraPreview
{

    private Size2 originalSize;

    public ActiveContour tracker;

    private int iterations = 1;

    public int widthRatio;

    public int heightRatio;

    private float damping = 1;

    private Size2 targetSize;

    /**
     * The first argument is the original width and the second the original height.
     */
    public CameraPreview(int paramInt1, int paramInt2)
    {

        originalSize = new Size2(paramInt1, paramInt2);
    }

    public void setTargetSize(Size2 size)
    {
        targetSize = size;
        // Integer division truncates: a 1280x720 original over a 500x300 target gives 2 and 2. A
        // zero target dimension throws ArithmeticException.
        widthRatio = (originalSize.width / size.width);
        heightRatio = (originalSize.height / size.height);
    }

    public void createTracker()
    {
        tracker = new ActiveContour();

        // setTargetSize must run first, or targetSize is still null here.
        tracker.initGrid(targetSize, originalSize);

    }

    // Walks from the start point to the end point in equal steps and updates the tracker on each step.
    public void track(Vector2 paramVector21, Vector2 paramVector22, float paramFloat)
    {
        Vector2 localVector2 = Vector2.subtract(paramVector22, paramVector21);
        Vector2 localVector1 = Vector2.normalize(localVector2);
        float f1 = Vector2.length(localVector2);
        int j = this.iterations;
        float f2 = f1 / j;
        Vector2 v2 = new Vector2();
        for (int i = 0; i < j; ++i)
        {
            // v2 accumulates, so step i sits (i + 1) * f2 from the start. A length of 10 over 2
            // iterations gives points at 5 and 10.
            v2 = Vector2.add(v2, Vector2.scale(localVector1, f2 * 1));
            Vector2 v0 = Vector2.add(paramVector21, v2);
            // v1 lies a further damping-scaled step along the same direction.
            Vector2 v1 = Vector2.add(v0, Vector2.scale(localVector1, f2 * this.damping));
            if ((!Float.isNaN(v0.x)) && (!Float.isNaN(v1.x))) { this.tracker.update(v0, v1, paramFloat); }
        }
    }

    public void setPosition(Vector2 paramVector, float paramFloat)
    {
        this.tracker.setAttractor(paramVector, paramFloat);
    }

    public void reset()
    {
        this.tracker.clearAttractor();
    }


    public void setScale(float paramFloat)
    {
        this.tracker.setExponent(paramFloat);
    }

    public void setIterations(int paramInt)
    {
        this.iterations = paramInt;
    }





}
