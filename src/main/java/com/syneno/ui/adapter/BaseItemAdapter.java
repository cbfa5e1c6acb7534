/*
 * Gives RecyclerView adapters a shared base. Subclasses create and bind holders and supply a key
 * for each position. This class keeps the item list, counts it and forwards row clicks and long
 * clicks to an ItemClickHelper. Ids come from getItemKey, and view types from getViewType, which
 * returns 0 unless overridden.
 */
package com.syneno.ui.adapter;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items2;
    protected com.syneno.ui.ItemClickHelper itemListener;
    /**
     * One listener serves all rows and passes the clicked row view to the helper; clicks are
     * ignored while no helper is set.
     */
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (itemListener != null)
                itemListener.performItemClick(view);

        }


    };
    private android.view.View.OnLongClickListener longClickListener = new android.view.View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            if (itemListener != null)
                return itemListener.performItemLongClick(view);


            return false;
        }


    };

    public int size2() {
        // A null list counts as empty, so getItemCount is 0 before setItems.
        return items2 != null ? items2.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return getItemKey(position);
    }

    public abstract long getItemKey(int position);

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    protected int getViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return size2();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = createItemViewHolder(parent, viewType);
        // Listeners are attached only if the helper is already set when the holder is created, so
        // setItemListener must be called before rows are built.
        if (itemListener != null) {
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setOnLongClickListener(longClickListener);
        }
        return holder;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        try {
            bindItemViewHolder(vh, position);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder vh, int position) throws PackageManager.NameNotFoundException;

    public void setItems(List<T> data) {
        // The list is kept by reference, so clearItems also empties the caller's list.
        items2 = data;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items2 == null ? Collections.<T>emptyList() : items2;
    }

    public void clearItems() {
        if (items2 != null) {
            items2.clear();
            notifyDataSetChanged();
        }
    }

    public void setItemListener(com.syneno.ui.ItemClickHelper listener) {
        itemListener = listener;
    }
}
