package com.syneno.ui.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.syneno.R;

/**
 * A bar progress across the middle of its bounds. In determinate mode (0) it draws the secondary
 * progress, then the progress, from the left over a faint full track; progress runs from 0 to 1.
 * In indeterminate mode (1) a third of the width travels from left to right once every
 * travelDuration ms while the drawable runs.
 */
public class LinearProgressDrawable extends Drawable implements Animatable {
    public static final int MODE_DETERMINATE = 0;
    public static final int MODE_INDETERMINATE = 1;

    private static final long FRAME_MILLIS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeSize;
    private int strokeColor;
    private int strokeSecondaryColor;
    private int travelDuration;
    private int progressMode = MODE_DETERMINATE;
    private float progress;
    private float secondaryProgress;
    private boolean running;
    private long startTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                invalidateSelf();
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
            }
        }
    };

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

    public int getProgressMode() {
        return progressMode;
    }

    public void setProgressMode(int progressMode) {
        this.progressMode = progressMode;
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    public float getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(float secondaryProgress) {
        this.secondaryProgress = Math.max(0f, Math.min(1f, secondaryProgress));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float top = bounds.exactCenterY() - strokeSize / 2f;
        float bottom = top + strokeSize;
        int width = bounds.width();
        paint.setColor(strokeSecondaryColor);
        if (progressMode == MODE_INDETERMINATE) {
            canvas.drawRect(bounds.left, top, bounds.right, bottom, paint);
            long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
            float segment = width / 3f;
            float start = bounds.left - segment + (width + segment) * (elapsed % travelDuration) / travelDuration;
            paint.setColor(strokeColor);
            canvas.drawRect(Math.max(bounds.left, start), top, Math.min(bounds.right, start + segment), bottom, paint);
        } else {
            canvas.drawRect(bounds.left, top, bounds.left + width * secondaryProgress, bottom, paint);
            paint.setColor(strokeColor);
            canvas.drawRect(bounds.left, top, bounds.left + width * progress, bottom, paint);
        }
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(frame, startTime + FRAME_MILLIS);
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) return;
        running = false;
        unscheduleSelf(frame);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
