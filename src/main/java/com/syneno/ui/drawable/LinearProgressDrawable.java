package com.syneno.ui.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.syneno.R;

/**
 * A bar progress across the middle of its bounds. In determinate mode (0) it draws the secondary
 * progress, then the progress, from the left over a faint full track; progress runs from 0 to 1.
 * In indeterminate mode (1) a third of the width travels from left to right once every
 * travelDuration ms while the drawable runs.
 */
public class LinearProgressDrawable extends ProgressDrawable {
    private int travelDuration;

    public static class LinearProgressBuilder {
        private final Context context;
        private final int styleRes;

        public LinearProgressBuilder(Context context, int styleRes) {
            this.context = context;
            this.styleRes = styleRes;
        }

        public LinearProgressDrawable build() {
            LinearProgressDrawable drawable = new LinearProgressDrawable();
            drawable.applyStyle(context, styleRes);
            return drawable;
        }
    }

    private LinearProgressDrawable() {
        paint.setStyle(Paint.Style.FILL);
    }

    /** Takes stroke size and colours, and travel time from the style. */
    public void applyStyle(Context context, int styleRes) {
        TypedArray a = context.obtainStyledAttributes(styleRes, R.styleable.LinearProgressDrawable);
        strokeSize = a.getDimensionPixelSize(R.styleable.LinearProgressDrawable_lpd_strokeSize, 4);
        strokeColor = a.getColor(R.styleable.LinearProgressDrawable_lpd_strokeColor, 0xFF000000);
        strokeSecondaryColor = a.getColor(R.styleable.LinearProgressDrawable_lpd_strokeSecondaryColor, 0x33000000);
        travelDuration = a.getInteger(R.styleable.LinearProgressDrawable_lpd_travelDuration, 1000);
        a.recycle();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float top = bounds.exactCenterY() - strokeSize / 2f;
        float bottom = top + strokeSize;
        int width = bounds.width();
        setPaintColor(strokeSecondaryColor);
        if (progressMode == MODE_INDETERMINATE) {
            canvas.drawRect(bounds.left, top, bounds.right, bottom, paint);
            long elapsed = elapsed();
            float segment = width / 3f;
            float start = bounds.left - segment + (width + segment) * (elapsed % travelDuration) / travelDuration;
            setPaintColor(strokeColor);
            canvas.drawRect(Math.max(bounds.left, start), top, Math.min(bounds.right, start + segment), bottom, paint);
        } else {
            canvas.drawRect(bounds.left, top, bounds.left + width * secondaryProgress, bottom, paint);
            setPaintColor(strokeColor);
            canvas.drawRect(bounds.left, top, bounds.left + width * progress, bottom, paint);
        }
    }
}
