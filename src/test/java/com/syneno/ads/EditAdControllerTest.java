/*
 * Drives EditAdController's save ad. showIfAllowed comes first, then showSaveAd with a task that
 * sets saveContinued once the save goes on. The ad arrives as a started SuggestActivity, which the
 * test builds from that intent. It checks the texts and icon the binder set, then presses the
 * close button. The task must not have run before the close and must have run once the activity is
 * destroyed.
 */
package com.syneno.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.absbase.ui.activity.SuggestActivity;
import com.android.absbase.utils.DelayedTask;
import com.syneno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditAdControllerTest {
    private boolean saveContinued;

    @Test
    public void saveAdIsLaidOutByTheBinderAndClosingItContinuesTheSave() {
        Application app = RuntimeEnvironment.getApplication();
        EditAdController controller = new EditAdController();
        controller.showIfAllowed();
        controller.showSaveAd(new DelayedTask(DelayedTask.TYPE_MAIN) {
            @Override
            public void run() {
                saveContinued = true;
            }
        }, "collage");
        // Showing the ad holds the save back, so the task has not run yet.
        assertFalse(saveContinued);

        Intent adIntent = shadowOf(app).getNextStartedActivity();
        ActivityController<SuggestActivity> ad = Robolectric.buildActivity(SuggestActivity.class, adIntent).setup();
        // The title is the app's name; the body and call to action carry fixed strings.
        assertEquals(app.getString(R.string.app_name), ((TextView) ad.get().findViewById(R.id.title)).getText().toString());
        assertEquals("image_edit", ((TextView) ad.get().findViewById(R.id.body)).getText().toString());
        assertEquals("Download", ((TextView) ad.get().findViewById(R.id.call_to_action)).getText().toString());
        ViewGroup icon = ad.get().findViewById(R.id.icon_layout);
        assertNotNull(((ImageView) icon.getChildAt(0)).getDrawable());

        ad.get().findViewById(R.id.ad_close).performClick();
        assertTrue(ad.get().isFinishing());
        // The close click only finishes the activity. The save task is checked only after pause,
        // stop and destroy have run.
        ad.pause().stop().destroy();
        assertTrue(saveContinued);
    }
}
