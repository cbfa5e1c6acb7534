/*
 * Holds the state that both progress drawables draw from and drives their animation. The setters
 * clamp progress into 0..1 and invalidate. start() records a start time and posts a runnable that
 * invalidates and reposts itself every FRAME_MILLIS, until stop() clears the running flag and
 * unschedules it. Subclasses read elapsed() to place moving parts and call setPaintColor so the
 * drawable's alpha applies.
 */
package com.syneno.ui.drawable;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * What the circular and linear progress drawables share: the mode, progress and secondary
 * progress (0 to 1), and the frame loop that redraws the indeterminate mode while it runs.
 */
public abstract class ProgressDrawable extends Drawable implements Animatable {
    public static final int MODE_DETERMINATE = 0;
    public static final int MODE_INDETERMINATE = 1;

    /**
     * 16 ms between frames is about 62 redraws a second.
     */
    private static final long FRAME_MILLIS = 16;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int strokeSize;
    protected int strokeColor;
    protected int strokeSecondaryColor;
    /**
     * Only an exact MODE_INDETERMINATE switches the subclasses' drawing branch; any other value
     * draws as determinate.
     */
    protected int progressMode = MODE_DETERMINATE;
    protected float progress;
    protected float secondaryProgress;
    private int alpha = 255;
    private boolean running;
    private long startTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // A frame already posted when stop() runs sees the flag cleared and does not repost.
            if (running) {
                invalidateSelf();
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
            }
        }
    };

    /** Milliseconds since start, or 0 while stopped. */
    protected long elapsed() {
        return running ? SystemClock.uptimeMillis() - startTime : 0;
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
        // Clamped, so 1.5 stores 1 and -0.2 stores 0.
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
    public void start() {
        // A repeated start() keeps the first startTime, so the animation does not jump back.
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
        // The value is only stored here; it reaches the paint at the next setPaintColor call
        // during draw.
        this.alpha = alpha;
        invalidateSelf();
    }

    /** Sets the paint's colour with its alpha scaled by the drawable's own alpha. */
    protected void setPaintColor(int color) {
        paint.setColor(color);
        // For example, 0x33000000 has alpha 51; with drawable alpha 128 the paint gets 51*128/255
        // = 25, since integer division drops the fraction.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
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
