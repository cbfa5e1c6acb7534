/*
 * Holders move through four lists: animateAppearance and animateDisappearance queue them as
 * pending, runPendingAnimations moves them to running and calls the subclass hooks, and the
 * listener classes drop them from running when a subclass's animation ends. Every exit path calls
 * dispatchAnimationFinished for the holder, and finishIfIdle reports the whole batch done once all
 * four lists are empty, which is what isRunning checks.
 */
package com.syneno.ui.animation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * An item animator that animates only adds and removes, through animateAdd and animateRemove. The
 * items queue until runPendingAnimations (removes first); each stays running until its
 * AddAnimationListener or RemoveAnimationListener reports the end. Moves and changes are not
 * animated.
 */
public abstract class BaseItemAnimator extends RecyclerView.ItemAnimator {
    /**
     * Filled during layout and drained by runPendingAnimations.
     */
    private final ArrayList<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    /**
     * Holders whose animation has started; a holder leaves only through a listener, endAnimation
     * or endAnimations.
     */
    private final ArrayList<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> runningRemoves = new ArrayList<>();

    protected abstract void animateAdd(RecyclerView.ViewHolder holder);

    protected abstract void animateRemove(RecyclerView.ViewHolder holder);

    protected void onAddFinished(RecyclerView.ViewHolder holder) {
    }

    protected void onRemoveFinished(RecyclerView.ViewHolder holder) {
    }

    /** Ends the add of holder when its animation ends. */
    protected class AddAnimationListener {
        private final RecyclerView.ViewHolder holder;

        public AddAnimationListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        public void onAnimationEnd(View view) {
            // remove returns false when endAnimation or endAnimations has already finished this
            // holder, so a late end callback does not dispatch twice.
            if (runningAdds.remove(holder)) {
                dispatchAnimationFinished(holder);
                onAddFinished(holder);
                finishIfIdle();
            }
        }
    }

    /** Ends the removal of holder when its animation ends. */
    protected class RemoveAnimationListener {
        private final RecyclerView.ViewHolder holder;

        public RemoveAnimationListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        public void onAnimationEnd(View view) {
            if (runningRemoves.remove(holder)) {
                dispatchAnimationFinished(holder);
                onRemoveFinished(holder);
                finishIfIdle();
            }
        }
    }

    @Override
    public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder holder, @NonNull ItemHolderInfo preLayoutInfo,
                                        @Nullable ItemHolderInfo postLayoutInfo) {
        pendingRemoves.add(holder);
        // Returning true asks RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateAppearance(@NonNull RecyclerView.ViewHolder holder, @Nullable ItemHolderInfo preLayoutInfo,
                                     @NonNull ItemHolderInfo postLayoutInfo) {
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animatePersistence(@NonNull RecyclerView.ViewHolder holder, @NonNull ItemHolderInfo preLayoutInfo,
                                      @NonNull ItemHolderInfo postLayoutInfo) {
        // Persisting items are finished at once; false tells RecyclerView that no pending run is
        // needed for them.
        dispatchAnimationFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder,
                                 @NonNull ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(oldHolder);
        // When the same holder is both old and new, it is finished once, not twice.
        if (newHolder != oldHolder) {
            dispatchAnimationFinished(newHolder);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Works on copies and clears the pending lists first, so a subclass hook that queues or
        // ends holders does not disturb these loops.
        ArrayList<RecyclerView.ViewHolder> removes = new ArrayList<>(pendingRemoves);
        ArrayList<RecyclerView.ViewHolder> adds = new ArrayList<>(pendingAdds);
        pendingRemoves.clear();
        pendingAdds.clear();
        for (RecyclerView.ViewHolder holder : removes) {
            runningRemoves.add(holder);
            animateRemove(holder);
        }
        for (RecyclerView.ViewHolder holder : adds) {
            runningAdds.add(holder);
            animateAdd(holder);
        }
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        // Stops the itemView's property animation before the lists are checked.
        holder.itemView.animate().cancel();
        // Checks the pending list and then the running one, and dispatches the finish only if the
        // holder was found.
        if (pendingAdds.remove(holder) || runningAdds.remove(holder)) {
            dispatchAnimationFinished(holder);
        }
        if (pendingRemoves.remove(holder) || runningRemoves.remove(holder)) {
            dispatchAnimationFinished(holder);
        }
        finishIfIdle();
    }

    @Override
    public void endAnimations() {
        // Each list is iterated through a copy, so removing during the loop is allowed;
        // dispatchAnimationsFinished is sent once at the end, even when nothing was queued.
        for (ArrayList<RecyclerView.ViewHolder> list : new ArrayList[]{pendingAdds, runningAdds, pendingRemoves, runningRemoves}) {
            for (RecyclerView.ViewHolder holder : new ArrayList<>(list)) {
                list.remove(holder);
                dispatchAnimationFinished(holder);
            }
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !runningAdds.isEmpty() || !runningRemoves.isEmpty();
    }

    private void finishIfIdle() {
        // Called after every single finish, so the batch ends exactly when the last holder leaves.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }
}
