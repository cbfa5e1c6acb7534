package com.syneno.ui.font;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.utils.ScreenUtils;
import com.syneno.function.font.FontManager;
import com.syneno.function.store.EffectBean;
import com.syneno.ui.adapter.BaseItemAdapter;

/**
 * Font list: one FontListItem per font, showing its name in the font once it is installed.
 */
public class FontAdapter extends BaseItemAdapter<EffectBean> {
    private int selectedPosition = -1;

    @Override
    public long getItemKey(int position) {
        return position;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        FontListItem item = new FontListItem(parent.getContext());
        item.setLayoutParams(new RecyclerView.LayoutParams(ScreenUtils.dpToPx(88f), ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        EffectBean bean = items2.get(position);
        FontListItem item = (FontListItem) vh.itemView;
        item.setFont(bean.getName(), FontManager.getTypeface(bean));
        item.setSelected(position == selectedPosition);
    }

    /**
     * itemView is the clicked row, or null when the selection is set from code.
     */
    public void setSelected(int position, View itemView) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
