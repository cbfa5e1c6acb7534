/*
 * Feeds a list of EmojiBean to a grid as EmojiItem cells. Cells are sized by the cell width and
 * height, and each image by the image size passed to the constructor.
 */
package com.syneno.function.sticker.emoji.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.syneno.bean.EmojiBean;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class EmojiAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<EmojiBean> items;

    private int imageHeight;
    private int imageWidth;
    private int cellHeight;
    private int cellWidth;

    public EmojiAdapter(Context context, ArrayList<EmojiBean> datas, int width, int height,
            int imageWidth, int imageHeight) {
        super(context, 0, datas);
        this.context = context;
        this.items = datas;
        this.cellWidth = width;
        this.cellHeight = height;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public EmojiBean getItemAt(int position) {
        // A position at or past the end yields null instead of an exception.
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public boolean isEmpty() {
        // Only this method treats a null list as empty; getCount and getItemAt call items.size()
        // directly.
        return items == null || items.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new cells are built with the image size and the cell-size AbsListView params; a
        // recycled view keeps the sizes it was created with.
        if (convertView == null) {
            convertView = new EmojiItem(context, imageWidth, imageHeight);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(cellWidth, cellHeight);
            convertView.setLayoutParams(params);
        }

        EmojiItem item = (EmojiItem) convertView;
        EmojiBean bean = getItemAt(position);
        // The bean is also stored as the view's tag, so a grid click listener can read it from the
        // clicked view. setItemData then passes the bean to EmojiManager to show its icon.
        item.setTag(bean);
        item.setItemData(bean);
        return convertView;
    }
}
