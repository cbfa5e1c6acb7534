/*
 * Feeds a RecyclerView with a mix of share entries, ShareItemWrapper objects around
 * ShareImageItem.ItemData, and ad entries, FlowAdItem objects. getItemViewType sorts each position
 * into type 0 or 1, and both holder creation and binding switch on that value: type 0 gets an
 * icon-and-label cell, type 1 an InAppAdView that turns the ad item into ad data. Item storage
 * comes from BaseItemAdapter.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ad.sdk.core.AdDataFactory;
import com.android.absbase.ui.view.AdBackgroundView;
import com.android.absbase.ui.view.AdViewHolder;
import com.syneno.R;
import com.syneno.ui.adapter.BaseItemAdapter;
import com.syneno.ui.flow.ad.FlowAdItem;
import com.syneno.ui.flow.item.FlowItem;
import com.syneno.utils.ViewUtils;

public class ShareRecyclerAdapter extends BaseItemAdapter<FlowItem> {

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than 0 or 1; getItemViewType here yields only those
        // two.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_image_item, null, false);
                holder = new ImageViewHolder(root);
                break;
            case 1:
                holder = new InAppAdView(parent.getContext());
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // For items [share, share, ad] the types are 0, 0, 1.
        return getItems().get(position) instanceof FlowAdItem ? 1 : 0;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        FlowItem item = items2.get(position);
        switch (viewType) {
            case 0:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // Assumes every non-ad item is a ShareItemWrapper; other types fail this cast.
                ShareImageItem.ItemData itemData = ((ShareItemWrapper) item).getItemData();
                imageViewHolder.icon.setImageDrawable(itemData.getDrawable());
                imageViewHolder.label.setText(itemData.getLabel());
                // Labels appear only when getItemCount is above 8: with 8 items they are gone,
                // with 9 every share cell shows its label. Both branches set visibility because a
                // recycled holder keeps its last state.
                if (getItemCount() > 8) {
                    imageViewHolder.label.setVisibility(View.VISIBLE);
                } else {
                    imageViewHolder.label.setVisibility(View.GONE);
                }
                break;
            case 1:
                ((InAppAdView) holder).bindAd((FlowAdItem) item);
                break;
        }
    }

    @Override
    public long getItemKey(int position) {
        return position;
    }

    /**
     * Adapts ItemData to FlowItem; binding reads getItemData without a null check, so it must be
     * set before the item is bound.
     */
    public static class ShareItemWrapper implements FlowItem<ShareImageItem.ItemData> {

        public ShareImageItem.ItemData getItemData() {
            return itemData;
        }

        public void setItemData(ShareImageItem.ItemData itemData) {
            this.itemData = itemData;
        }

        private ShareImageItem.ItemData itemData;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public ImageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon);
            label = itemView.findViewById(R.id.share_label);
            ViewUtils.applyTypeface(label);
        }
    }

    public class InAppAdView extends AdViewHolder {

        public InAppAdView(Context context) {
            super(context, R.layout.sc_layout_style_inapp2);
        }

        public void bindAd(FlowAdItem adItem) {
            // AdDataFactory combines the ad with the item's data into the object the base holder
            // displays.
            setAdData(AdDataFactory.create(adItem.getAd(), adItem.getItemData()));
        }

        @Override
        protected void updateViews() {
            // The base update runs first, then the background view, if present, gets the
            // store_ad_bg drawable.
            super.updateViews();
            AdBackgroundView adBackground = getBackgroundView();
            if (adBackground != null) {
                adBackground.setBackgroundRes(R.drawable.store_ad_bg);
            }
        }
    }
}
