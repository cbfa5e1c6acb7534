package com.syneno.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns clicks on a RecyclerView's rows into item clicks with the row's adapter position and item
 * id. Adapters hand it the clicked row view.
 */
public class ItemClickHelper {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View view, int position, long id);
    }

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter<?> adapter;
    private OnItemClickListener onItemClickListener;

    public ItemClickHelper(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void performItemClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemClickListener.onItemClick(recyclerView, view, position, adapter.getItemId(position));
        }
    }

    /** No long-click listener is taken, so a long click is never consumed here. */
    public boolean performItemLongClick(View view) {
        return false;
    }
}
