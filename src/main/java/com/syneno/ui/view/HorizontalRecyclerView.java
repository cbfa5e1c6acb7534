/*
 * Lays out adapter items in one scrolling row by default, with setOrientation able to swap in a
 * vertical LinearLayoutManager. Spacing and padding are item decorations that read the adapter's
 * item count to treat the last item differently. A click listener set before any adapter waits in
 * pendingClickListener until setAdapter hands it over, so listener and adapter can be set in
 * either order; both paths cast the adapter to BaseItemAdapter.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syneno.ui.ItemClickHelper;
import com.syneno.ui.adapter.BaseItemAdapter;

/**
 * A simple recycle view sub class to support horizontal scroll view.
 */
public class HorizontalRecyclerView extends RecyclerView {

    private ItemClickHelper pendingClickListener;

    public HorizontalRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(false);
    }

    /**
     * Each call builds a new LinearLayoutManager and installs it in place of the current one.
     */
    public void setOrientation(boolean vertical) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
    }

    /**
     * Every item except the last gets a right offset of spacing, so gaps appear only between
     * items. With three items and spacing 10, positions 0 and 1 get 10 and position 2 gets 0. Each
     * call adds another decoration on top of earlier ones.
     */
    public void setSpacing(final int spacing) {
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.set(0, 0, position == getAdapter().getItemCount() - 1 ? 0 : spacing, 0);
            }

        });
    }

    /**
     * Every item gets padding on its left, and only the last item also gets it on its right. The
     * row therefore starts and ends with padding.
     */
    public void setPadding(final int padding) {
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                if (parent.getChildAdapterPosition(view) == getAdapter().getItemCount() - 1) {
                    outRect.right = padding;
                }
                outRect.left = padding;
            }
        });
    }

    public void setSelection(int position) {
        smoothScrollToPosition(position);
    }

    public void setSelectionNoAni(int position) {
        scrollToPosition(position);
    }

    public void setOnItemClickListener(ItemClickHelper clickListener) {
        BaseItemAdapter adapter = (BaseItemAdapter) getAdapter();
        if (adapter == null) {
            pendingClickListener = clickListener;
        } else {
            adapter.setItemListener(clickListener);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (pendingClickListener != null) {
            ((BaseItemAdapter) adapter).setItemListener(pendingClickListener);
            pendingClickListener = null;
        }
    }
}
