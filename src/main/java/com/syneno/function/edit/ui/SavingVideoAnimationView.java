/*
 * Stacks a full-width horizontal progress bar and a cancel icon in the top end corner. The bar is
 * set either directly through setProgress or by a 0 to 100 animator that play starts. Both paths
 * write the same bar, so the later write wins, and stop cancels the animator before hiding the
 * whole view.
 */
package com.syneno.function.edit.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Saving overlay: a progress bar, driven by the caller (setProgress) or run over a duration
 * (play), and a cancel button.
 */
public class SavingVideoAnimationView extends FrameLayout {
    private final ProgressBar progressBar;
    private final ImageView cancelButton;
    /**
     * The 0 to 100 range matches the bar's max set in the constructor, so a finished run fills the
     * bar exactly.
     */
    private final ValueAnimator animator = ValueAnimator.ofInt(0, 100);

    public SavingVideoAnimationView(Context context) {
        this(context, null);
    }

    public SavingVideoAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style attribute gives a determinate bar instead of the default spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        cancelButton = new ImageView(context);
        cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt makes every animated value an Integer, hence the cast.
                progressBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setDuration(long duration) {
        // Must be called before play to affect that run.
        animator.setDuration(duration);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE also frees the view's space in the layout, unlike INVISIBLE.
        setVisibility(View.GONE);
    }

    /** Runs the bar from 0 to full over the duration. */
    public void play() {
        animator.start();
    }

    public void stop() {
        // Cancelling leaves the bar at the value it last reached; only the view is hidden.
        animator.cancel();
        hide();
    }
}
