/*
 * Wraps one CheckableImageView whose checked state callers set directly, and whose image
 * EmojiManager loads for a package name. The constructor is protected, so only this package or
 * subclasses can create instances.
 */
package com.syneno.function.sticker.emoji.ui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.ui.view.CheckableImageView;

public class EmojiCheckableItem extends RelativeLayout {

    private String packageName;
    private CheckableImageView checkImage;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        // The name is stored before the icon request, so getPackageName returns the latest value
        // even while the icon loads.
        this.packageName = packageName;
        EmojiManager.getInstance().loadIconInto(packageName, checkImage);
    }

    public void setChecked(boolean state) {
        checkImage.setChecked(state);
    }

    protected EmojiCheckableItem(Context context) {
        super(context);
        checkImage = new CheckableImageView(context);
        addView(checkImage);
    }
}
