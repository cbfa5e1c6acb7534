/*
 * onPrepare runs from the constructor. It obtains the package's Resources through
 * ResourceLoader.load, sets visibility and takes the tag from the package's app_name string.
 * Layout values are filled either at once or on a later markReady call, depending on the flag
 * passed in. markReady reads the grid counts, spacing and sizes, the background color, the lock
 * state from EffectStore and the icon drawable id. Any failure during preparation leaves the pack
 * invisible, and an invisible pack gets none of these values.
 */
package com.syneno.function.sticker.emoji;

import android.content.Context;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.EffectStore;
import com.syneno.ui.ResourceLoader;

/**
 * Sticker pack shipped in a downloaded package file. Its layout is read by name from that
 * package's resources.
 */
public class ExternalStickerPack extends StickerBase {

    private String packageName;
    private int order2;

    public ExternalStickerPack(Context context, String tag, String pkg, boolean force, boolean check, int order2) {
        super(tag);
        // selected and order2 are assigned before onPrepare, so they are set even when loading
        // fails.
        selected = check;
        this.order2 = order2;
        onPrepare(context, pkg, force);
    }

    @Override
    public void onPrepare(Context context, String packageName, boolean loadImmediate) {
        try {
            // A null result here, or any Throwable thrown while preparing, leaves visible false,
            // and markReady then skips every resource read.
            resources = ResourceLoader.load(packageName);
            if (resources != null) {
                visible = true;
                this.packageName = packageName;

                // getIdentifier returns 0 for a missing name, and getString(0) then throws
                // Resources.NotFoundException, which the catch turns into visible false.
                int nameId = resources.getIdentifier("app_name", "string", key);
                setTag(resources.getString(nameId));
                // When loadImmediate is false, the layout fields stay unset until markReady is
                // called.
                if (loadImmediate) {
                    markReady();
                }
            } else {
                visible = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            visible = false;
        }
    }

    @Override
    public void markReady() {
        // The body runs only while isReady is false, so a ready pack is not read again.
        if (!isReady()) {
            super.markReady();
            if (isVisible()) {
                // Each name below must exist in the package. A missing one yields id 0, and the
                // getter then throws Resources.NotFoundException, which is not caught in this
                // method.
                int resId = resources.getIdentifier("sticker_name", "array", key);
                setImages(resources.getStringArray(resId));
                setResId(resources.getInteger(resources.getIdentifier("emoji_col_num", "integer", key)));
                setOrder(resources.getInteger(resources.getIdentifier("emoji_page_num", "integer", key)));
                setAngle(resources.getDimensionPixelSize(resources.getIdentifier("vertical_spacing", "dimen", key)));
                setOffsetY(resources.getDimensionPixelSize(resources.getIdentifier("horizontal_spacing", "dimen", key)));
                setWidth(resources.getDimensionPixelSize(resources.getIdentifier("emoji_width", "dimen", key)));
                // Resource names are case-sensitive, so the package must spell emoji_Height with
                // the capital H.
                setOffsetX(resources.getDimensionPixelSize(resources.getIdentifier("emoji_Height", "dimen", key)));
                setDepth(resources.getDimensionPixelSize(resources.getIdentifier("item_width", "dimen", key)));
                setPivotX(resources.getDimensionPixelSize(resources.getIdentifier("item_height", "dimen", key)));
                setPivotY(resources.getDimensionPixelSize(resources.getIdentifier("page_height", "dimen", key)));
                setBorderWidth(resources.getDimensionPixelSize(resources.getIdentifier("edit_emoji_width", "dimen", key)));
                setBorderColor(resources.getDimensionPixelSize(resources.getIdentifier("edit_emoji_height", "dimen", key)));
                // bg_color is optional: id 0 means the package has none, and the app's default
                // panel background color is used instead.
                int bgColorId = resources.getIdentifier("bg_color", "color", key);
                if (bgColorId != 0) {
                    setLayerIndex(resources.getColor(bgColorId));
                } else {
                    setLayerIndex(AppContext.getContext().getResources().getColor(R.color.emoji_pannel_default_background_color));
                }

                // Lock state follows the store entry's isNeedBuy flag; a key with no store entry
                // is unlocked.
                EffectBean bean = (EffectBean) EffectStore.getInstance().getEffects().get(key);
                setLocked(bean != null ? bean.isNeedBuy() : false);
                setEditable(true);

                // The icon is resolved in two steps. A string resource holds a drawable name,
                // which is then looked up as a drawable in the same package and stored through
                // setCount. The stored id is 0 if no drawable has that name.
                int iconId = resources.getIdentifier("sticker_icon_name", "string", key);
                String fileName = resources.getString(iconId);
                setCount(resources.getIdentifier(fileName, "drawable", key));
            }
        }
    }
}
