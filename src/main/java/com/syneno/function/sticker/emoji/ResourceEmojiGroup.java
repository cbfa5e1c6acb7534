/*
 * Fills a pack's display settings from resources looked up by name in the package given by key. It
 * does this once, when the group is marked ready while visible.
 */
package com.syneno.function.sticker.emoji;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.EffectStore;

public class ResourceEmojiGroup extends StickerBase {

    @Override
    public void markReady() {
        // Only a call made while the group is not ready loads anything, and a hidden group loads
        // nothing.
        if (!isReady()) {
            super.markReady();
            if (isVisible()) {
                // getIdentifier returns 0 for a name the package lacks, and the getter then throws
                // Resources.NotFoundException, so a visible pack must define each of these
                // resources.
                int resid = resources.getIdentifier("sticker_name", "array", key);
                setImages(resources.getStringArray(resid));
                setResId(resources.getInteger(resources.getIdentifier("emoji_col_num", "integer", key)));
                setOrder(resources.getInteger(resources.getIdentifier("emoji_page_num", "integer", key)));
                setAngle(resources.getDimensionPixelSize(resources.getIdentifier("vertical_spacing", "dimen", key)));
                setOffsetY(resources.getDimensionPixelSize(resources.getIdentifier("horizontal_spacing", "dimen", key)));
                setWidth(resources.getDimensionPixelSize(resources.getIdentifier("emoji_width", "dimen", key)));
                setOffsetX(resources.getDimensionPixelSize(resources.getIdentifier("emoji_Height", "dimen", key)));
                setDepth(resources.getDimensionPixelSize(resources.getIdentifier("item_width", "dimen", key)));
                setPivotX(resources.getDimensionPixelSize(resources.getIdentifier("item_height", "dimen", key)));
                setPivotY(resources.getDimensionPixelSize(resources.getIdentifier("page_height", "dimen", key)));
                setBorderWidth(resources.getDimensionPixelSize(resources.getIdentifier("edit_emoji_width", "dimen", key)));
                setBorderColor(resources.getDimensionPixelSize(resources.getIdentifier("edit_emoji_height", "dimen", key)));
                int colorId = resources.getIdentifier("bg_color", "color", key);
                // Without a bg_color resource, the app's default panel background color is used.
                if (colorId != 0) {
                    setLayerIndex(resources.getColor(colorId));
                } else {
                     setLayerIndex(AppContext.getContext().getResources().getColor(R.color.emoji_pannel_default_background_color));
                }
                EffectBean store_effect = EffectStore.getInstance().getEffects().get(key);
                // Locked only when EffectStore has an entry for this key that needs buying.
                setLocked(store_effect != null ? store_effect.isNeedBuy() : false);
                setEditable(true);
                // sticker_icon_name holds a drawable name. Its id in the pack is stored through
                // setCount, which EmojiManager's icon methods read back as a drawable id.
                String iconNamePath = resources.getString(resources.getIdentifier("sticker_icon_name", "string", key));
                int icon_resid = resources.getIdentifier(iconNamePath, "drawable", key);
                setCount(icon_resid);
            }
        }
    }

    /**
     * Protected, so only classes in this package and subclasses can create it.
     */
    protected ResourceEmojiGroup() {
        super(null);
    }


}
