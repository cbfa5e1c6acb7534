/*
 * Shows adapter items side by side in one row that scrolls sideways. When dataChanged is set,
 * onLayout rebuilds one child per item, then places the children left to right, shifted by
 * scrollOffset. Scrolling does not use View scrolling: scrollTo keeps scrollOffset within
 * 0..getMaxScroll and moves every child by offsetLeftAndRight. A GestureDetector fed from
 * dispatchTouchEvent handles drags, taps and flings; a fling runs through the Scroller, which
 * computeScroll advances frame by frame. The DataSetObserver and setAdapter set dataChanged and
 * request a layout, so the children are rebuilt on the next pass.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in one row and scrolls sideways. Every item of the adapter is
 * made into a view when the data changes, which suits the short lists of the editor bars
 * (templates, filters). A tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * How far the row is scrolled, in pixels from its start.
     */
    private int scrollOffset;
    /**
     * Sum of the children's measured widths, recomputed on each layout. getMaxScroll depends on
     * it, so until the first layout it is 0 and every scroll clamps to 0.
     */
    private int contentWidth;
    /**
     * Starts true so that the first layout builds the children.
     */
    private boolean dataChanged = true;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change and an invalidation are handled alike: every child is rebuilt on the next
            // layout.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling. Returning true is needed for the detector to
                // report the scroll, fling and tap events that follow.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so the offset grows and the
                // content follows the finger.
                scrollTo(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because the offset moves against the finger: a rightward
                // fling lowers the offset. The fling is bounded to 0..getMaxScroll, and the
                // invalidation starts the computeScroll frames.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, getMaxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Child bounds and event coordinates are both in this view's space, so a direct
                // hit test works. Child index i equals the adapter position because onLayout adds
                // exactly one child per item, in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // The offset is reset, but the children keep their old positions until the requested
        // layout places them again.
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // This row keeps no selection, so it never reports a selected view.
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge, as far as the row allows.
     */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            scroller.forceFinished(true);
            // A child's left is the padding plus its content position minus scrollOffset, so
            // adding scrollOffset and removing the padding gives its content position. With
            // padding 10, offset 50 and child left 110, the target is 150, which scrollTo then
            // clamps.
            scrollTo(getChildAt(position).getLeft() + scrollOffset - getPaddingLeft());
        }
    }

    private int getMaxScroll() {
        // Content 900px wide in a 400px view with 20px padding on each side gives 900 - 360 = 540.
        // Content that fits gives 0, so the row does not scroll.
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollTo(int offset) {
        int clamped = Math.max(0, Math.min(getMaxScroll(), offset));
        // dx is the old offset minus the new one: going from 100 to 140 gives -40, which moves
        // every child 40px left without a relayout.
        int dx = scrollOffset - clamped;
        scrollOffset = clamped;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            // With no adapter, the row is emptied.
            removeAllViewsInLayout();
            return;
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        if (dataChanged) {
            // Views of the old data are handed back to the adapter for reuse, one per position.
            View[] old = new View[getChildCount()];
            for (int i = 0; i < old.length; i++) {
                old[i] = getChildAt(i);
            }
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, i < old.length ? old[i] : null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Children without layout params get wrap width and full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout adds the child without asking for another layout while this one
                // is still running.
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        // Children start at the left padding minus the current offset, so a relayout keeps the
        // present scroll.
        int x = getPaddingLeft() - scrollOffset;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a positive pixel width is applied exactly. WRAP_CONTENT, MATCH_PARENT and 0 are
            // measured with no width limit.
            int widthSpec = child.getLayoutParams().width > 0
                    ? MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
            x += child.getMeasuredWidth();
            contentWidth += child.getMeasuredWidth();
        }
        // If the data shrank or the view grew, the old offset may lie past the new maximum;
        // clamping moves the children back into range.
        if (scrollOffset > getMaxScroll()) {
            scrollTo(getMaxScroll());
        }
    }

    @Override
    public void computeScroll() {
        // This is true while a fling is running; each frame moves to the scroller's x and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Items see every event too; the row scrolls and reports taps from the same events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The children get the event first. The gesture detector still sees every event, even one
        // a child consumed, and the event counts as handled if either of them took it.
        boolean handled = super.dispatchTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }
}
