/*
 * Uses three matrices. fitMatrix maps the bitmap centred into the view, zoomMatrix holds the pinch
 * zoom in view coordinates, and drawMatrix is the fit followed by the zoom, which applyMatrix
 * gives to the ImageView. A new view size, or a bitmap of a new size, rebuilds the fit and applies
 * the kept zoom again. A pinch changes only zoomMatrix and then tells the outside scale listener.
 */
package com.syneno.function.di.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a bitmap fitted and centred, and lets a pinch zoom it while zoom is on. The pinch is read
 * before any touch listener, so the listener still gets every event.
 */
public class ZoomImageView extends AppCompatImageView {

    /**
     * Upper limit of the pinch zoom alone, on top of the fit. The lower limit is 1, the fitted
     * size.
     */
    private static final float MAX_ZOOM = 8f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private boolean zoomEnabled = false;
    private int bitmapWidth;
    private int bitmapHeight;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the MATRIX scale type, the matrix set in applyMatrix is used as given.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // Clamps the step so the total zoom stays between 1 and MAX_ZOOM. At zoom 6 a
                // factor of 2 is cut to 8 / 6 ≈ 1.33; at zoom 1.2 a factor of 0.5 is raised to 1 /
                // 1.2 ≈ 0.83.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                // Scaling about the focus point keeps the spot under the fingers fixed on screen.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                if (scaleListener != null) {
                    scaleListener.onScale(detector);
                }
                return true;
            }
        });
    }

    public void setScaleListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        scaleListener = listener;
    }

    public void setZoomAtivado(boolean enabled) {
        zoomEnabled = enabled;
    }

    /**
     * Screen pixels per bitmap pixel: the fit scale times the pinch zoom.
     */
    public float getZoomScale() {
        // No rotation or skew is ever put in these matrices, so MSCALE_X is the scale. A 1000 px
        // wide bitmap fitted into a 500 px view at zoom 2 gives 1.0.
        drawMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void resetZoom() {
        zoomMatrix.reset();
        applyMatrix();
    }

    /**
     * A bitmap of another size is fitted anew; one of the same size keeps the current zoom.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A null bitmap, or one of the same size, keeps the stored size and the current fit.
        if (bitmap != null && (bitmap.getWidth() != bitmapWidth || bitmap.getHeight() != bitmapHeight)) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            updateFit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            // The detector sees each event before super dispatches it. Its result does not change
            // what this method returns.
            scaleDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private float getZoom() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void updateFit() {
        fitMatrix.reset();
        // Before layout the width is 0, so the fit stays identity until onSizeChanged runs.
        if (bitmapWidth > 0 && bitmapHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            fitMatrix.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(fitMatrix);
        // postConcat applies the zoom after the fit, so the zoom works in view coordinates, where
        // the pinch focus points are given.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
