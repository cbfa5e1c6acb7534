/*
 * Fills a RecyclerView with FilterAdjustItem tags, each shown as an icon and a name taken from the
 * item's resource ids. Clicks, counting and the item list come from BaseItemAdapter.
 */
package com.syneno.ui.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syneno.R;
import com.syneno.function.adjust.FilterAdjustItem;
import com.syneno.ui.adapter.BaseItemAdapter;

public class CollageTagAdapter extends BaseItemAdapter<FilterAdjustItem> {


    private Context context;

    public CollageTagAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the context given to the constructor; RecyclerView attaches them
        // to the parent later.
        View convertView = LayoutInflater.from(context).inflate(R.layout.collage_bottom_tag_item_view, parent, false);
        CollageTagHolder holder = new CollageTagHolder(convertView);
        convertView.setTag(holder);
        return holder;
    }


    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        // getItems never returns null, and binding only happens for positions below the list size.
        FilterAdjustItem item = getItems().get(position);
        CollageTagHolder holder = (CollageTagHolder) vh;
        //--------------itemView view action-----------------
        holder.imageView.setImageResource(item.getIconResId());
        // The name is looked up as a string resource on each bind, so every item needs a valid
        // name id.
        holder.textView.setText(context.getResources().getString(item.getNameResId()));
    }

    @Override
    public long getItemKey(int position) {
        // Ids are positions, so an item's id changes when the list order changes.
        return position;
    }

    private class CollageTagHolder extends RecyclerView.ViewHolder {
        ImageView newFlagView;
        ImageView imageView;
        TextView textView;
        ImageView crownView;

        CollageTagHolder(View itemView) {
            super(itemView);
            newFlagView = (ImageView) itemView.findViewById(R.id.newflag_view);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);
            crownView = (ImageView) itemView.findViewById(R.id.iv_crown);

        }
    }


}
