/*
 * Clips everything SketchImageView draws to a rounded rectangle covering the whole view, using the
 * corner radius given to setRadius.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import me.xiaopan.sketch.SketchImageView;

public class RoundSketchImageView extends SketchImageView {
    private int radius;
    private Path clipPath;
    private RectF clipRect;

    public RoundSketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The clip path is only rebuilt in onSizeChanged, so a new radius shows once the view's size
     * next changes.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // clipPath stays null until a size change with a non-zero radius, so views left at radius
        // 0 draw unclipped.
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (radius != 0) {
            if (clipPath == null) {
                clipPath = new Path();
                clipRect = new RectF();
            }
            // The path is reset before adding, so it holds just the current bounds; for example,
            // 200x100 with radius 16 rounds each corner by 16px.
            clipPath.reset();
            clipRect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        }
    }
}
