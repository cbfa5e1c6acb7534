/*
 * A smaller variant of ShareImageItem that inflates share_image_little_item into itself, applies
 * the ViewUtils typeface to its label and stores a ShareImageItem.ItemData for later reading. It
 * offers only the constructors that take an AttributeSet, as used when inflating from XML.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.utils.ViewUtils;

public class ShareImageLittleItem extends RelativeLayout {

    private ShareImageItem.ItemData itemData;
    private ImageView icon;
    private TextView label;

    public ShareImageLittleItem(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public ShareImageLittleItem(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
        initView();
    }

    private void initView() {
        // Attached to this view so the lookups below find the inflated share_icon and share_label
        // children.
        LayoutInflater.from(getContext()).inflate(
                R.layout.share_image_little_item, this, true);
        icon = (ImageView) findViewById(R.id.share_icon);
        label = (TextView) findViewById(R.id.share_label);
        ViewUtils.applyTypeface(label);
    }

    public ShareImageItem.ItemData getItemData() {
        return itemData;
    }

    public void setItemData(ShareImageItem.ItemData itemData) {
        this.itemData = itemData;
    }

    public ImageView getmIcon() {
        return icon;
    }

    public TextView getmLabel() {
        return label;
    }
}
