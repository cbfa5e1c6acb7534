/*
 * Drives the real path from the home screen into the gallery and checks which first-run guides the
 * gallery shows. The guides are the animate tutorial dialog, the video guide placed in
 * guide_layout, and the vault guide shown when GalleryActivity.start is called with true.
 * galleryFromHome replays a home-control tap so the gallery gets the same intent a user's tap
 * would give. Once a guide is dismissed, a later opening in the same test shows nothing, so each
 * test's steps must run in the order written.
 */
package com.syneno.function.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.ui.GuideVideoDialog;
import com.syneno.ui.activity.MainActivity;
import com.syneno.ui.view.SecretVaultGuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryGuidesTest {

    /**
     * The shared application: MainActivity.start and GalleryActivity.start queue their intents on
     * it, and its shadow hands them back one at a time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The gallery as the home control with this id opens it. */
    private GalleryActivity galleryFromHome(int id) {
        MainActivity.start(app, false);
        // The intent queued by MainActivity.start is popped from the application and built through
        // setup, so the home views exist and can be clicked.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        home.findViewById(id).performClick();
        // The home control starts the gallery from the home activity, so the intent is read from
        // that activity's shadow, not the application's.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Building the gallery from that exact intent keeps whatever extras mark which home
        // control opened it.
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    @Test
    public void animateGalleryShowsTheAnimateTutorialUntilItIsClosed() {
        galleryFromHome(R.id.tv_animate);
        // getLatestDialog gives the most recently created dialog, which should be the tutorial the
        // gallery just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GuideVideoDialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.guide_animate_title),
                ((TextView) dialog.findViewById(R.id.title_type)).getText().toString());
        // Tapping btn_layout is the closing action; the dialog must no longer be showing
        // afterwards.
        dialog.findViewById(R.id.btn_layout).performClick();
        assertFalse(dialog.isShowing());

        galleryFromHome(R.id.tv_animate);
        // Opening the gallery again leaves the same dialog as the latest one, which proves no new
        // tutorial was created after it was closed.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoGuideShowsOnceAndTheVaultGuideOnEntryFromTheVault() {
        ViewGroup guideLayout = galleryFromHome(R.id.btn_fun_edit).findViewById(R.id.guide_layout);
        // On the first opening from btn_fun_edit, guide_layout holds exactly one child, and that
        // child is identified as the video guide by containing a tips view.
        assertEquals(1, guideLayout.getChildCount());
        assertTrue(guideLayout.getChildAt(0).findViewById(R.id.tips) != null);
        guideLayout.getChildAt(0).findViewById(R.id.btn_get).performClick();
        // btn_get removes the guide view from guide_layout rather than just hiding it, so the
        // count drops to 0.
        assertEquals(0, guideLayout.getChildCount());
        guideLayout = galleryFromHome(R.id.btn_fun_edit).findViewById(R.id.guide_layout);
        // The second opening adds no guide, so the dismissal is remembered beyond the first
        // activity.
        assertEquals(0, guideLayout.getChildCount());

        // The vault guide's animation loops for ever: frames come only when the test moves time.
        ShadowChoreographer.setPaused(true);
        // This start call queues its intent on the application, so it is popped from there instead
        // of from an activity.
        GalleryActivity.start(app, "main", true);
        guideLayout = Robolectric.buildActivity(GalleryActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().findViewById(R.id.guide_layout);
        // The vault guide is the first child, checked by type rather than by an inner view.
        assertTrue(guideLayout.getChildAt(0) instanceof SecretVaultGuideView);
        guideLayout.getChildAt(0).findViewById(R.id.btn_get).performClick();
        assertEquals(0, guideLayout.getChildCount());
    }
}
