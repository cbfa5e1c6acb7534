package com.syneno.bean;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

/**
 * One emoji or sticker image of a pack. Type 1 images belong to a built-in pack and come from the
 * app's own drawables or assets; types 2 to 4 are drawables of the pack's own Resources.
 */
public class EmojiBean {
    private String packId;
    private String name;
    private String assetPath;
    private int resId;
    private int type;
    private int borderWidth;
    private int borderColor;
    private boolean selected;
    private boolean locked;
    private String tag;
    private BitmapDrawable icon;

    /**
     * A built-in image read from the app's drawable resId.
     */
    public EmojiBean(String packId, int resId, String name, int borderWidth, int borderColor, String tag) {
        this.packId = packId;
        this.resId = resId;
        this.name = name;
        this.type = 1;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.tag = tag;
    }

    /**
     * A built-in image read from the asset at assetPath.
     */
    public EmojiBean(String packId, String assetPath, String name, int borderWidth, int borderColor, String tag) {
        this(packId, 0, name, borderWidth, borderColor, tag);
        this.assetPath = assetPath;
    }

    /**
     * An image of a pack's Resources, found there as the drawable called name.
     */
    public EmojiBean(Resources res, String name, String packId, int type, int borderWidth, int borderColor,
                     boolean selected, String tag) {
        this.packId = packId;
        this.name = name;
        this.type = type;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.selected = selected;
        this.tag = tag;
        if (res != null) {
            resId = res.getIdentifier(name, "drawable", packId);
        }
    }

    public String getPackId() {
        return packId;
    }

    public String getName() {
        return name;
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    public boolean isAsset() {
        return !TextUtils.isEmpty(assetPath);
    }

    public String getAssetPath() {
        return assetPath;
    }

    public int getResId() {
        return resId;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isIconLoaded() {
        return icon != null;
    }

    public BitmapDrawable getIcon() {
        return icon;
    }
}
