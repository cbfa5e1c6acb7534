/*
 * Walks the help center from settings. The list first shows 3 entries, and See all expands it to 5
 * and hides itself. The third entry opens a detail screen with its answer. Solved shows a thanks
 * toast and keeps Contact hidden, while Unsolved reveals Contact, which opens the feedback screen.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syneno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

    @Test
    public void listSeeAllDetailSolvedAndUnsolvedContact() throws Exception {
        SettingsActivity settings = SettingsActivityTest.openSettings();
        settings.findViewById(R.id.setting_help_center).performClick();
        HelpCenterActivity help = (HelpCenterActivity) SettingsActivityTest.next(settings);
        RecyclerView list = help.findViewById(R.id.rvHelpCenter);
        assertEquals(3, list.getAdapter().getItemCount());
        help.findViewById(R.id.tvSeeAll).performClick();
        // Idling applies the expanded list before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.GONE, help.findViewById(R.id.tvSeeAll).getVisibility());

        // Child index 2 is the third row, whose answer text is asserted next.
        list.getChildAt(2).performClick();
        HelpCenterDetailActivity detail = (HelpCenterDetailActivity) SettingsActivityTest.next(help);
        assertEquals("Premium removes all ads. Open Settings, then Premium.",
                ((TextView) detail.findViewById(R.id.tvDetail)).getText().toString());
        detail.findViewById(R.id.tvSolved).performClick();
        assertEquals("Glad it helped", ShadowToast.getTextOfLatestToast());
        // Contact stays GONE after Solved; only after Unsolved can the next click reach it.
        assertEquals(View.GONE, detail.findViewById(R.id.btnContact).getVisibility());
        detail.findViewById(R.id.tvUnsolved).performClick();
        detail.findViewById(R.id.btnContact).performClick();
        assertEquals(FeedbackActivity.class, SettingsActivityTest.next(detail).getClass());
    }
}
