/*
 * Slides RecyclerView items sideways when they are added or removed, using one ObjectAnimator on
 * translationX per item. When the slide ends, the item is handed to the base class's
 * AddAnimationListener or RemoveAnimationListener. Both paths check the enabled flag first. While
 * it is false, its starting value, that end callback runs at once and the item settles with no
 * motion.
 */
package com.syneno.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SlideItemAnimator extends BaseItemAnimator {

    private RecyclerView recyclerView;
    /**
     * Gates both animations: while false, add and remove finish immediately and no animator is
     * built.
     */
    private boolean     enabled           = false;
    private Rect        visibleRect       = new Rect();
    private Point       visibleOffset     = new Point(0, 0);
    /**
     * Target left edge in the parent. With its default 0 and an item whose left is 120, the end
     * offset slideDistance - left is -120, which lines the item's left edge up with the parent's
     * left edge.
     */
    private int         slideDistance;

    public SlideItemAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected void animateAdd(RecyclerView.ViewHolder holder) {
        if (!enabled) { new AddAnimationListener(holder).onAnimationEnd(holder.itemView); return; }

        recyclerView.getChildVisibleRect(holder.itemView, visibleRect, visibleOffset);
        // Runs from the laid-out place (translation 0) to the offset that puts the item's left
        // edge at slideDistance, over the add duration the owner sets.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView,
            "translationX", 0, slideDistance - holder.itemView.getLeft());
        animator.setDuration(getAddDuration())
            .setStartDelay(0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                new AddAnimationListener(holder)
                    .onAnimationEnd(holder.itemView);
            }
        });
        animator.start();
    }

    @Override
    protected void onAddFinished(RecyclerView.ViewHolder to) {
        super.onAddFinished(to);
    }

    @Override
    protected void onRemoveFinished(RecyclerView.ViewHolder to) {
        super.onRemoveFinished(to);
    }

    @Override
    protected void animateRemove(RecyclerView.ViewHolder holder) {
        if (!enabled) { new RemoveAnimationListener(holder).onAnimationEnd(holder.itemView); return; }

        recyclerView.getChildVisibleRect(holder.itemView, visibleRect, visibleOffset);
        // Runs the add path in reverse, from the slideDistance offset back to translation 0, over
        // the remove duration.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView,
            "translationX", slideDistance - holder.itemView.getLeft(), 0);
        animator.setDuration(getRemoveDuration())
            .setStartDelay(0);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                new RemoveAnimationListener(holder)
                    .onAnimationEnd(holder.itemView);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Sets the item visible as the slide starts, so it shows for the whole move back
                // to its laid-out place.
                holder.itemView.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }
}
