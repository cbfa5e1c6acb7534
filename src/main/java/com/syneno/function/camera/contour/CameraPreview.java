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
    public CameraPreview(int width, int height)
    {

        originalSize = new Size2(width, height);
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
    public void track(Vector2 start, Vector2 end, float range)
    {
        Vector2 delta = Vector2.subtract(end, start);
        Vector2 direction = Vector2.normalize(delta);
        float length = Vector2.length(delta);
        float step = length / this.iterations;
        Vector2 offset = new Vector2();
        for (int i = 0; i < this.iterations; ++i)
        {
            // offset accumulates, so step i sits (i + 1) * step from the start. A length of 10 over 2
            // iterations gives points at 5 and 10.
            offset = Vector2.add(offset, Vector2.scale(direction, step));
            Vector2 target = Vector2.add(start, offset);
            // anchor lies a further damping-scaled step along the same direction.
            Vector2 anchor = Vector2.add(target, Vector2.scale(direction, step * this.damping));
            if ((!Float.isNaN(target.x)) && (!Float.isNaN(anchor.x))) { this.tracker.update(target, anchor, range); }
        }
    }

    public void setPosition(Vector2 position, float offset)
    {
        this.tracker.setAttractor(position, offset);
    }

    public void reset()
    {
        this.tracker.clearAttractor();
    }


    public void setScale(float exponent)
    {
        this.tracker.setExponent(exponent);
    }

    public void setIterations(int iterations)
    {
        this.iterations = iterations;
    }





}
