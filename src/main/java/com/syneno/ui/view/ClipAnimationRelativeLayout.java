/*
 * A RelativeLayout that can limit its children's drawing to a clip whose bottom is clipHeight,
 * with two animator fields for changing it. While neither animator runs, a size change resets
 * clipHeight to the new height, so no clip is applied. Detaching from the window cancels any
 * running animator.
 */
package com.syneno.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClipAnimationRelativeLayout extends RelativeLayout {

    /**
     * The height the children are clipped to. When it equals getHeight(), dispatchDraw skips
     * clipping.
     */
    private int clipHeight;

    private ValueAnimator primaryAnimator;
    private ValueAnimator secondaryAnimator;

    private Rect clipRect = new Rect();

    public ClipAnimationRelativeLayout(Context context) {
        super(context);
    }

    public ClipAnimationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipAnimationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keeps a resize during an animation from overwriting the clip height.
        if(!isAnimating()) {
            clipHeight = h;
        }
    }

    private boolean isAnimating() {
        return ((primaryAnimator != null) && primaryAnimator.isRunning()) ||
                ((secondaryAnimator != null) && secondaryAnimator.isRunning());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only clipRect's bottom is updated here; its other edges keep their stored values.
        if(clipHeight != getHeight()) {
            clipRect.bottom = clipHeight;
            canvas.clipRect(clipRect);
        }
        super.dispatchDraw(canvas);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling on detach stops the animators from running for a view that is no longer
        // attached.
        cancelAnimations();
    }

    private void cancelAnimations() {
        if((primaryAnimator != null) && primaryAnimator.isRunning()) {
            primaryAnimator.cancel();
        }

        if((secondaryAnimator != null) && secondaryAnimator.isRunning()) {
            secondaryAnimator.cancel();
        }
    }
}
