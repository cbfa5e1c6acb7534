/*
 * Checks that a language code with no help-center asset of its own falls back to the English asset
 * and parses it into HelpCenterItem entries.
 */
package com.syneno.function.helpcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syneno.bean.HelpCenterItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterLoaderTest {

    @Test
    public void unknownLanguageFallsBackToEnglishAsset() {
        final List<Object> result = new ArrayList<>();
        // The callback's two arguments are stored in order in one list, so index 0 is the count
        // and index 1 is the item list.
        HelpCenterLoader.INSTANCE.load("xx", (count, items) -> {
            result.add(count);
            result.add(items);
        });
        // The result is only read after the main looper is drained, so delivery through a posted
        // task is covered as well as a direct call.
        shadowOf(Looper.getMainLooper()).idle();
        // The count passed to the callback is 3 while the list holds 5 items, so the two are
        // separate values and must not be swapped.
        assertEquals(3, result.get(0));
        List<HelpCenterItem> items = (List<HelpCenterItem>) result.get(1);
        assertEquals(5, items.size());
        assertEquals("4", items.get(3).getId());
        assertEquals("I paid but I am not premium", items.get(3).getTitle());
        assertFalse(items.get(3).isShowSolve());
    }
}
