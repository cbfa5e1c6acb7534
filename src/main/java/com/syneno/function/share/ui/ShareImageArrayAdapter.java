/*
 * Supplies ShareImageItem rows for an AdapterView from a list of ItemData, caching each row's icon
 * and label views in a ViewHolder kept as the view tag. getCount, getItemData and getView all read
 * the adapter's own items field, which setItems replaces.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ShareImageArrayAdapter extends ArrayAdapter {
    private Context context;
    private List<ShareImageItem.ItemData> items;

    @Override
    public Object getItem(int i) {
        return getItemData(i);
    }

    /**
     * Layout resource 0 is passed because getView is overridden and builds every row itself.
     */
    public ShareImageArrayAdapter(Context context, List<ShareImageItem.ItemData> objects) {
        super(context, 0, objects);
        this.context = context;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Positions at or past the end give null, e.g. 3 items and position 3; a negative position
     * still reaches List.get.
     */
    public ShareImageItem.ItemData getItemData(int position) {
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareImageItem.ViewHolder holder = null;
        // A new row is built only when no recycled view is offered; a recycled one already carries
        // its ViewHolder in the tag, which saves the child lookups.
        if (convertView == null) {
            holder = new ShareImageItem.ViewHolder();
            convertView = new ShareImageItem(context);
            holder.icon = ((ShareImageItem) convertView).getmIcon();
            holder.label = ((ShareImageItem) convertView).getmLabel();
            convertView.setTag(holder);
        } else {
            holder = (ShareImageItem.ViewHolder) convertView.getTag();
        }
        ShareImageItem.ItemData item = items.get(position);
        ((ShareImageItem) convertView).setItemData(item);
        holder.icon.setImageDrawable(item.getDrawable());
        holder.label.setText(item.getLabel());
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public void setItems(List<ShareImageItem.ItemData> items) {
        this.items = items;
    }
}
