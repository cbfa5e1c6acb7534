package com.syneno.ui.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.syneno.R;

/**
 * A ring progress. In determinate mode (0) it draws the secondary progress, then the progress, as
 * arcs clockwise from the top over a faint full ring; progress runs from 0 to 1. In indeterminate
 * mode (1) a quarter arc turns once every rotateDuration ms while the drawable runs.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {
    public static final int MODE_DETERMINATE = 0;
    public static final int MODE_INDETERMINATE = 1;

    private static final long FRAME_MILLIS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int padding;
    private int strokeSize;
    private int strokeColor;
    private int strokeSecondaryColor;
    private int rotateDuration;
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

    public static class CircularProgressBuilder {
        private final Context context;
        private final int styleRes;

        public CircularProgressBuilder(Context context, int styleRes) {
            this.context = context;
            this.styleRes = styleRes;
        }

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
        float size = Math.min(bounds.width(), bounds.height()) - 2 * padding - strokeSize;
        if (size <= 0) return;
        arcRect.set(bounds.exactCenterX() - size / 2, bounds.exactCenterY() - size / 2,
                bounds.exactCenterX() + size / 2, bounds.exactCenterY() + size / 2);
        paint.setStrokeWidth(strokeSize);
        paint.setColor(strokeSecondaryColor);
        if (progressMode == MODE_INDETERMINATE) {
            canvas.drawOval(arcRect, paint);
            long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
            float angle = 360f * (elapsed % rotateDuration) / rotateDuration - 90f;
            paint.setColor(strokeColor);
            canvas.drawArc(arcRect, angle, 90f, false, paint);
        } else {
            if (secondaryProgress > 0) {
                canvas.drawArc(arcRect, -90f, 360f * secondaryProgress, false, paint);
            }
            if (progress > 0) {
                paint.setColor(strokeColor);
                canvas.drawArc(arcRect, -90f, 360f * progress, false, paint);
            }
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
