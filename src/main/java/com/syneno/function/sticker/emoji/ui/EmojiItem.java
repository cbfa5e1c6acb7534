/*
 * Grid cell inflated from R.layout.emoji_item with a selector background. Its ImageView is resized
 * to the width and height given to the constructor. setItemData passes this view and the bean to
 * EmojiManager.showIcon, and setIconBitmap sets the image directly.
 */
package com.syneno.function.sticker.emoji.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syneno.R;
import com.syneno.bean.EmojiBean;
import com.syneno.function.sticker.emoji.EmojiManager;

public class EmojiItem extends RelativeLayout {

    private EmojiBean itemData;
    public ImageView emojiImage;

    public EmojiItem(Context context, int width, int height) {
        super(context);
        initView(width, height);
    }

    private void initView(int width, int height) {
        LayoutInflater.from(getContext()).inflate(R.layout.emoji_item, this, true);
        setBackgroundResource(R.drawable.emoji_item_selector);

        emojiImage = (ImageView) findViewById(R.id.emoji);

        // LayoutParams here means RelativeLayout.LayoutParams, so the emoji view's parent must be
        // a RelativeLayout or this cast fails.
        LayoutParams params = (LayoutParams) emojiImage.getLayoutParams();
        params.width = width;
        params.height = height;
        emojiImage.setLayoutParams(params);
    }

    public EmojiBean getItemData() {
        return itemData;
    }

    public void setItemData(EmojiBean itemData) {
        this.itemData = itemData;
        EmojiManager.getInstance().showIcon(this, itemData);
    }

    public void setIconBitmap(Bitmap bitmap) {
        emojiImage.setImageBitmap(bitmap);
    }
}
