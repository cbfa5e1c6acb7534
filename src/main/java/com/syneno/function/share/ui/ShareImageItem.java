/*
 * A RelativeLayout that inflates share_image_layout_item into itself and hands out its icon and
 * label views, plus two nested types the share adapters use: ViewHolder caches those views, and
 * ItemData carries one share target's name, path, icon, label and tint flag. Every constructor
 * calls initView, so the children exist however the view is created.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneno.R;

public class ShareImageItem extends RelativeLayout {

    public static class ViewHolder {
        public ImageView icon;
        public TextView label;
    }

    /**
     * No setters: all values are fixed by the constructors.
     */
    public static class ItemData {
        public Drawable getDrawable() {
            return drawable;
        }

        private Drawable drawable;
        private String name;
        private String path;
        private String label;
        private boolean tinted = false;

        /**
         * Defaults tinted to false.
         */
        public ItemData(String name, String path, Drawable icon, String label) {
            this(name, path, icon, label, false);
        }

        /**
         * When tinted is true, ShareIconAdapter draws the icon with a color filter during binding.
         */
        public ItemData(String name, String path, Drawable icon, String label, boolean tinted) {
            this.name = name;
            this.path = path;
            this.drawable = icon;
            this.label = label;
            this.tinted = tinted;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public String getLabel() {
            return label;
        }

        public boolean isTinted() {
            return tinted;
        }
    }

    /**
     * Only stored here; null until setItemData is called, as ShareImageArrayAdapter does on each
     * getView.
     */
    private ItemData itemData;
    private ImageView icon;
    private TextView label;

    public ShareImageItem(Context context) {
        super(context);
        initView();
    }

    public ShareImageItem(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public ShareImageItem(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
        initView();
    }

    private void initView() {
        // attachToRoot true makes the inflated views children of this layout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(
                R.layout.share_image_layout_item, this, true);
        icon = (ImageView) findViewById(R.id.share_icon);
        label = (TextView) findViewById(R.id.share_label);
    }

    public ItemData getItemData() {
        return itemData;
    }

    public void setItemData(ItemData itemData) {
        this.itemData = itemData;
    }

    public ImageView getmIcon() {
        return icon;
    }

    public TextView getmLabel() {
        return label;
    }
}
