/*
 * Shows a white 270-degree arc that turns while loading runs. A ValueAnimator moves angle from 0
 * to 360 each second and repeats; each update redraws the view. startLoading cancels any earlier
 * animator first, and detaching from the window stops the animation. Without size limits from the
 * parent it is 48dp square.
 */
package com.syneno.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.android.absbase.utils.ScreenUtils;

/**
 * A spinning arc shown while something loads. It turns between startLoading and stopLoading.
 */
public class LoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * The preferred size; resolveSize lets exact or at-most limits from the parent shrink or
     * replace it.
     */
    private final int size = ScreenUtils.dpToPx(48f);
    private ValueAnimator animator;
    private float angle;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(ScreenUtils.dpToPx(4f));
        paint.setColor(0xFFFFFFFF);
    }

    public void startLoading() {
        // Calling start twice replaces the animator instead of running two at once.
        stopLoading();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The linear interpolator over 1000ms gives a steady 360 degrees per second.
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            // angle is kept, so a stopped view still draws the arc at its last position.
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is set in by the stroke width so the stroke is not clipped at the edges.
        float inset = paint.getStrokeWidth();
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc starts at angle, where 0 is the 3 o'clock direction, and sweeps 270 degrees
        // clockwise.
        canvas.drawArc(arcRect, angle, 270f, false, paint);
    }
}
