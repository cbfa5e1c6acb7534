/*
 * Draws a round magnifier. onDraw clips to the largest circle that fits the view and fills it
 * black. It then draws the bitmap scaled so that bitmap point (centerX, centerY) lands at the view
 * centre, and draws a cross and a white ring on top. The bitmap and scale come from setSource, or,
 * when no source is set, are read from the linked ZoomImageView's drawable and zoom at each draw.
 * moveTo sets the point and asks for a redraw.
 */
package com.syneno.function.di.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round magnifier: shows the source bitmap around one bitmap point at twice the zoom of the
 * image view it serves, with a cross at the centre. Without a source it magnifies what that view
 * shows.
 */
public class EnlargeImageView extends AppCompatImageView {

    private static final float MAGNIFICATION = 2f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private ZoomImageView zoomImageView;
    private Bitmap source;
    /**
     * Screen pixels per bitmap pixel in the view being served; onDraw doubles it with
     * MAGNIFICATION.
     */
    private float sourceScale = 1f;
    private float centerX;
    private float centerY;

    public EnlargeImageView(Context context) {
        this(context, null);
    }

    public EnlargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);
    }

    public void setZoomImageView(ZoomImageView zoomImageView) {
        this.zoomImageView = zoomImageView;
    }

    /**
     * Passing null returns the magnifier to reading from the ZoomImageView.
     */
    public void setSource(Bitmap source, float scale) {
        this.source = source;
        this.sourceScale = scale;
    }

    /**
     * Centres the magnifier on bitmap point (x, y).
     */
    public void moveTo(float x, float y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = source;
        float scale = sourceScale;
        // The fallback works only when the view holds a BitmapDrawable; any other drawable leaves
        // nothing to draw.
        if (bitmap == null && zoomImageView != null) {
            Drawable drawable = zoomImageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                scale = zoomImageView.getZoomScale();
            }
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // A view that has not been laid out has a radius of 0 and draws nothing.
        if (bitmap == null || radius <= 0) {
            return;
        }
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawColor(Color.BLACK);
        float zoom = scale * MAGNIFICATION;
        // The transforms act on the bitmap last to first: move the chosen point to the origin,
        // scale, then move it to the view centre. With scale 1.5 the zoom is 3, so a bitmap point
        // 10 px right of centerX is drawn 30 px right of centre.
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(zoom, zoom);
        canvas.translate(-centerX, -centerY);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // Restoring drops the clip and transform, so the cross and ring are drawn in plain view
        // coordinates.
        canvas.restore();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Each arm of the cross reaches radius / 8 from the centre.
        canvas.drawLine(cx - radius / 8, cy, cx + radius / 8, cy, borderPaint);
        canvas.drawLine(cx, cy - radius / 8, cx, cy + radius / 8, borderPaint);
        // The ring is inset by half the stroke width so the 3-pixel line stays inside the view.
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
    }
}
