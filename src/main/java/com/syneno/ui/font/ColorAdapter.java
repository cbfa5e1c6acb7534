/*
 * Binds a list of colour ints to round swatch views, and redraws every row when the selection
 * changes so the old ring goes and the new one appears.
 */
package com.syneno.ui.font;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.utils.ScreenUtils;
import com.syneno.ui.adapter.BaseItemAdapter;

/**
 * Text colour list: one round swatch per colour, the selected one drawn with a white ring.
 */
public class ColorAdapter extends BaseItemAdapter<Integer> {
    private final int size = ScreenUtils.dpToPx(30f);
    private final int ring = ScreenUtils.dpToPx(2f);
    /**
     * -1 matches no position, so no swatch has a ring until one is chosen.
     */
    private int selectedPosition = -1;

    @Override
    public long getItemKey(int position) {
        return position;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(parent.getContext());
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        // A new drawable is made on each bind, so a recycled view that held the ring loses it
        // unless this position is the selected one.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(items2.get(position));
        if (position == selectedPosition) {
            swatch.setStroke(ring, 0xFFFFFFFF);
        }
        vh.itemView.setBackground(swatch);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The whole list rebinds, since the row that held the ring before is not tracked.
        notifyDataSetChanged();
    }

    /**
     * itemView is the clicked row, or null when the selection is set from code.
     */
    public void setSelected(int position, View itemView) {
        // itemView is ignored; only the position counts.
        setSelectedPosition(position);
    }
}
