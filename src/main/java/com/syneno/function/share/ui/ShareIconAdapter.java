/*
 * Shows share targets as icon-only RecyclerView cells by reusing ShareRecyclerAdapter's item list
 * and view-type rules, but with its own holder and layout. Every created holder is an
 * IconViewHolder whatever the view type, and binding fills it only for type 0, the share entries.
 */
package com.syneno.function.share.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.ui.flow.item.FlowItem;
import com.syneno.utils.ViewUtils;

public class ShareIconAdapter extends ShareRecyclerAdapter {
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the view itself; parent is still passed
        // so the layout's root size attributes resolve against it.
        return new IconViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_icon_item, parent, false));
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        FlowItem item = items2.get(position);
        if (viewType == 0) {
            // Type 0 items are expected to be ShareItemWrapper; any other non-ad FlowItem would
            // fail this cast.
            ShareImageItem.ItemData itemData = ((ShareItemWrapper) item).getItemData();
            IconViewHolder iconViewHolder = (IconViewHolder) holder;
            iconViewHolder.icon.setImageDrawable(itemData.getDrawable());
            iconViewHolder.label.setText(itemData.getLabel());
            // Hidden again on every bind, so this grid stays icon-only even though the text is
            // filled in.
            iconViewHolder.label.setVisibility(View.GONE);
            // Clearing the filter in the else branch matters because holders are recycled: without
            // it, an untinted item could keep the filter of a tinted one shown earlier.
            if (itemData.isTinted()) {
                iconViewHolder.icon.setColorFilter(AppContext.getInstance().getResources().getColor(R.color.share_more_btn_color_filter));
            } else {
                iconViewHolder.icon.setColorFilter(null);
            }
        }
    }

    private class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon_iv);
            label = itemView.findViewById(R.id.share_label);
            label.setVisibility(View.GONE);
            ViewUtils.applyTypeface(label);
        }
    }
}
