/*
 * Draws ProgressDrawable's state as a stroked ring. The builder creates the drawable and reads its
 * style, and draw() fits a square arc box inside the padded bounds. It then picks its arcs from
 * the base class's mode and clamped progress. The turning arc's angle comes from elapsed(), so it
 * moves only while start() has the base frame loop invalidating.
 */
package com.syneno.ui.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syneno.R;

/**
 * A ring progress. In determinate mode (0) it draws the secondary progress, then the progress, as
 * arcs clockwise from the top over a faint full ring; progress runs from 0 to 1. In indeterminate
 * mode (1) a quarter arc turns once every rotateDuration ms while the drawable runs.
 */
public class CircularProgressDrawable extends ProgressDrawable {
    /**
     * One box is reset on every draw call rather than allocated per frame.
     */
    private final RectF arcRect = new RectF();
    private int padding;
    private int rotateDuration;

    public static class CircularProgressBuilder {
        private final Context context;
        private final int styleRes;

        public CircularProgressBuilder(Context context, int styleRes) {
            this.context = context;
            this.styleRes = styleRes;
        }

        /**
         * The constructor is private, so this is the way to get an instance; it applies the style
         * before returning the drawable.
         */
        public CircularProgressDrawable build() {
            CircularProgressDrawable drawable = new CircularProgressDrawable();
            drawable.applyStyle(context, styleRes);
            return drawable;
        }
    }

    private CircularProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Takes padding, stroke size and colours, and rotation time from the style. */
    public void applyStyle(Context context, int styleRes) {
        TypedArray a = context.obtainStyledAttributes(styleRes, R.styleable.CircularProgressDrawable);
        padding = a.getDimensionPixelSize(R.styleable.CircularProgressDrawable_cpd_padding, 0);
        strokeSize = a.getDimensionPixelSize(R.styleable.CircularProgressDrawable_cpd_strokeSize, 4);
        strokeColor = a.getColor(R.styleable.CircularProgressDrawable_cpd_strokeColor, 0xFF000000);
        strokeSecondaryColor = a.getColor(R.styleable.CircularProgressDrawable_cpd_strokeSecondaryColor, 0x33000000);
        rotateDuration = a.getInteger(R.styleable.CircularProgressDrawable_cpd_rotateDuration, 1000);
        a.recycle();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Subtracting the stroke keeps its outer half inside the padding: bounds 100x80, padding 4
        // and stroke 4 give size 68. The stroke then reaches 2px past each side, 72 in all, which
        // is the 80 minus both paddings.
        float size = Math.min(bounds.width(), bounds.height()) - 2 * padding - strokeSize;
        // Bounds too small for the padding and stroke draw nothing.
        if (size <= 0) return;
        arcRect.set(bounds.exactCenterX() - size / 2, bounds.exactCenterY() - size / 2,
                bounds.exactCenterX() + size / 2, bounds.exactCenterY() + size / 2);
        paint.setStrokeWidth(strokeSize);
        setPaintColor(strokeSecondaryColor);
        if (progressMode == MODE_INDETERMINATE) {
            canvas.drawOval(arcRect, paint);
            long elapsed = elapsed();
            // Angles run clockwise from 3 o'clock, so -90 is the top. With rotateDuration 1000 and
            // 2250 ms elapsed, 250 remain, a quarter turn, giving 0 and an arc from 3 to 6
            // o'clock.
            float angle = 360f * (elapsed % rotateDuration) / rotateDuration - 90f;
            setPaintColor(strokeColor);
            canvas.drawArc(arcRect, angle, 90f, false, paint);
        } else {
            // The secondary arc is drawn first so the progress arc covers their overlap.
            if (secondaryProgress > 0) {
                canvas.drawArc(arcRect, -90f, 360f * secondaryProgress, false, paint);
            }
            if (progress > 0) {
                setPaintColor(strokeColor);
                canvas.drawArc(arcRect, -90f, 360f * progress, false, paint);
            }
        }
    }
}
