/*
 * Checks the built-in emoji pack and the checkable pack item. EmojiPanelConfig, given the built-in
 * pack's package name and the "emoji" folder, exposes the sticker_emojis names, asset paths and
 * the pack's icon. EmojiManager can decode an emoji bitmap once the pack has been built.
 * EmojiCheckableItem shows the pack icon in a CheckableImageView and passes its checked state on
 * to it.
 */
package com.syneno.function.sticker.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.function.emoji.EmojiManager;
import com.syneno.function.sticker.emoji.ui.EmojiCheckableItem;
import com.syneno.ui.view.CheckableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiPanelConfigTest {

    @Test
    public void builtInEmojiPackListsEachEmojiWithItsAsset() {
        Context context = RuntimeEnvironment.getApplication();
        // Each test initialises AppContext itself, so neither depends on the other having run
        // first.
        AppContext.init(context);
        String[] names = context.getResources().getStringArray(R.array.sticker_emojis);

        // The built-in pack is named by package and folder, not loaded from an installed plugin.
        EmojiPanelConfig pack = new EmojiPanelConfig(context, "com.syneno.plugins.sticker.inside.emoji", "emoji");

        // getImages returns the sticker_emojis array as it stands, in the same order.
        assertArrayEquals(names, pack.getImages());
        // getNames pairs each entry with its asset path inside the "emoji" folder, smile.png
        // first.
        assertEquals("emoji/smile.png", pack.getNames()[0]);
        // getCount carries the pack's icon drawable id for the built-in pack.
        assertEquals(R.drawable.gird_icon_emoji, pack.getCount());
        // The "SMILE" key resolves to a decodable bitmap, so the asset behind the first entry is
        // readable.
        assertNotNull(EmojiManager.getEmojiBitmap("SMILE"));
    }

    @Test
    public void checkableItemShowsItsPackIconAndItsCheck() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        // The empty body makes an anonymous subclass, so the item can be created even if
        // EmojiCheckableItem is abstract.
        EmojiCheckableItem item = new EmojiCheckableItem(context) {};

        // Setting the built-in pack's package name makes the item load that pack's icon.
        item.setPackageName("com.syneno.plugins.sticker.inside.emoji");
        item.setChecked(true);

        // The item's first child is the image view that shows both the icon and the check.
        CheckableImageView image = (CheckableImageView) item.getChildAt(0);
        // getCreatedFromResId proves the drawable was loaded from the pack icon resource, not a
        // generic placeholder.
        assertEquals(R.drawable.gird_icon_emoji, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(image.isChecked());
    }
}
