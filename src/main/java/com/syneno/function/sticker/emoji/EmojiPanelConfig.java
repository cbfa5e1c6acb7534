/*
 * Builds a panel configuration for a pack already registered in StickerPacks.packs. It copies the
 * pack's image names, icon and title, plus either its path strings or its color indexes, depending
 * on whether the pack is enabled. It then fills the grid metrics from the app's own dimension
 * resources: one set for the pack key compared in onLoad, and another set for every other key. All
 * of this runs from the constructor, so the object is populated once construction returns.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;
import android.content.res.Resources;

import com.android.absbase.AppContext;
import com.syneno.R;

public class EmojiPanelConfig extends StickerBase {

    private int[] values;
    private String[] names;
    private boolean enabled = true;
    private boolean defaultFlag = false;

    public EmojiPanelConfig(Context context, String key, String tag) {
        super(context.getPackageName(), context.getResources());
        onLoad(context, key, tag);
    }

    @Override
    public void onLoad(Context context, String pker, String tag) {
        visible = true;
        // The key must already be registered in StickerPacks.packs, because the result is used
        // with no check.
        StickerPacks.StickerPack pack = StickerPacks.packs.get(pker);
        images = pack.getNames();
        // Each load sets only one of names and values; the other stays null, so getNames or
        // getIntValues returns null for the branch not taken.
        if (pack.isEnabled()) {
            names = pack.getPaths();
        } else {
            values = pack.getColorIndexes();
        }
        count = pack.getIconRes();
        title = pack.getLogoPath();

        setReady(true);
        setTag(tag);

        locked = false;
        editable = false;
        // The background color is read through the application context's resources, not the
        // context passed in.
        final Resources res = AppContext.getContext().getResources();
        setLayerIndex(res.getColor(R.color.emoji_pannel_default_background_color));

        // Both branches set the same fields. offsetX copies width and pivotX copies depth, and
        // borderWidth and borderColor read the same dimension, so each pair ends up equal.
        if ("com.syneno.plugins.sticker.inside.emoji".equals(pker)) {
            boolean useDefault = defaultFlag;

            // ExternalStickerPack fills resId and order from resources named emoji_col_num and
            // emoji_page_num; here they are fixed numbers.
            resId = 5;
            order = 15;
            angle = 0;
            width = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
            offsetX = width;
            depth = resources.getDimensionPixelSize(R.dimen.default_button_size);
            pivotX = depth;
            pivotY = resources.getDimensionPixelSize(R.dimen.image_edit_grid_height);
            borderWidth = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
            borderColor = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
        } else {
            resId = 4;
            order = 8;
            angle = resources.getDimensionPixelSize(R.dimen.sticker_ar_item_margin);
            width = resources.getDimensionPixelSize(R.dimen.sticker_ar_default_size);
            offsetX = width;
            depth = resources.getDimensionPixelSize(R.dimen.sticker_ar_default_button_size);
            pivotX = depth;
            pivotY = resources.getDimensionPixelSize(R.dimen.sticker_ar_grid_height);
            borderWidth = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size);
            borderColor = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size);
        }
    }

    public int[] getIntValues() {
        return values;
    }

    public String[] getNames() {
        return names;
    }

    /**
     * enabled starts as true and nothing in this class changes it, so this returns true.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
