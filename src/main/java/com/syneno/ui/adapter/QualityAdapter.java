/*
 * Backs a list of quality options. Each row shows the option's text and a lock icon when the bean
 * is locked, and the row at selectedIndex shows the selected state on its text.
 */
package com.syneno.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.bean.QualityAdapterBean;

import java.util.List;

public class QualityAdapter extends BaseAdapter {
    private List<QualityAdapterBean> items;
    /**
     * Defaults to 0, so the first row shows as selected until setSelectedIndex is called.
     */
    private int selectedIndex;
    private Context context;

    public QualityAdapter(Context context, List<QualityAdapterBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        QualityHolder holder = null;
        // Rows are reused: a new row is inflated and its views are stored in a QualityHolder tag,
        // while an old row returns its holder from the tag.
        if (convertView == null) {
            holder = new QualityHolder();
            convertView = View.inflate(context, R.layout.item_quality, null);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.lockView = (ImageView) convertView.findViewById(R.id.iv_lock);

            convertView.setTag(holder);
        } else {
            holder = (QualityHolder) convertView.getTag();
        }

        holder.contentView.setText(items.get(i).getText());
        holder.contentView.setSelected(i == selectedIndex);
        holder.lockView.setVisibility(items.get(i).getLock() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws the list so the old row loses the selected state and the new row gets it.
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 该index的item是否有锁
     */
    public boolean isLocked(int index) {
        return items.get(index).getLock();
    }

    public class QualityHolder {
        TextView contentView;
        ImageView lockView;
    }
}
