/*
 * Exercises the home screen built the way the splash opens it. Each feature card starts the
 * gallery or camera with its own action, extras and request code. The camera card waits for
 * storage and camera permissions, but the age camera does not. The settings red dot clears once
 * settings open, guide rows launch features, back needs two presses to exit, and the rate dialog
 * shows once per launch. home() builds the screen, and click() returns the Intent that a tap
 * starts.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syneno.R;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.billing.BillingActivity;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.tutorial.TutorialManager;
import com.syneno.stats.ExportCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order must match the request home makes, since assertArrayEquals compares position by
     * position.
     */
    private static final String[] STORAGE_AND_CAMERA = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Shared by the helpers, so permissions granted on its shadow apply to every later home() in
     * the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home as the splash opens it. */
    private ActivityController<MainActivity> home() {
        // start() launches home from the application, so the next started Intent is home's own;
        // building from it gives home the splash's extras.
        MainActivity.start(app, true);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Returns null when the click starts nothing.
     */
    private static Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void galleryCardsAndAnimateTextOpenTheGalleryInTheirMode() {
        MainActivity activity = home().get();
        Intent edit = click(activity, R.id.btn_fun_edit);
        assertEquals(GalleryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("intent_action_select_image_to_collage", edit.getAction());
        assertEquals("main", edit.getStringExtra("entrance_main"));
        // Plain edit sends no fun_type, while crop, grid and animate send 4, 5 and 9, as asserted
        // below.
        assertFalse(edit.hasExtra("fun_type"));
        assertEquals(4, click(activity, R.id.btn_fun_crop).getIntExtra("fun_type", 0));
        assertEquals(5, click(activity, R.id.btn_fun_grid).getIntExtra("fun_type", 0));
        Intent animate = click(activity, R.id.tv_animate);
        assertEquals("intent_action_select_image_to_animate", animate.getAction());
        assertEquals(9, animate.getIntExtra("fun_type", 0));
    }

    @Test
    public void cameraCardWaitsForStorageAndCameraAgeCameraDoesNot() {
        MainActivity activity = home().get();
        // Home requests the permissions as soon as it is set up, under request code 2.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE_AND_CAMERA, request.requestedPermissions);
        // Drops anything started during setup, so the null check below sees only the camera click.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.btn_fun_camera).performClick();
        // With permissions still missing, the camera card starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.findViewById(R.id.tv_age_camera).performClick();
        ShadowActivity.IntentForResult ageCamera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), ageCamera.intent.getComponent().getClassName());
        // The age camera starts regardless, under request code 5 with enter_age_camera true.
        assertEquals(5, ageCamera.requestCode);
        assertTrue(ageCamera.intent.getBooleanExtra("enter_age_camera", false));

        // Once they are granted, the next home opens the camera.
        shadowOf(app).grantPermissions(STORAGE_AND_CAMERA);
        // A new home is built after the grant, and its camera card now starts the camera under
        // request code 3.
        activity = home().get();
        activity.findViewById(R.id.btn_fun_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(3, camera.requestCode);
        // The default of true means this passes only if the extra is present and false.
        assertFalse(camera.intent.getBooleanExtra("enter_age_camera", true));
    }

    @Test
    public void settingsRedDotShowsUntilSettingsIsOpened() {
        MainActivity activity = home().get();
        View redDot = activity.findViewById(R.id.redDotSetting);
        assertEquals(View.VISIBLE, redDot.getVisibility());
        assertEquals(SettingsActivity.class.getName(), click(activity, R.id.iv_setting).getComponent().getClassName());
        // The dot hides on the same screen right after the click, and a newly built home keeps it
        // hidden, so the seen state persists.
        assertEquals(View.GONE, redDot.getVisibility());
        assertEquals(View.GONE, home().get().findViewById(R.id.redDotSetting).getVisibility());
    }

    @Test
    public void premiumButtonOpensThePaywall() {
        Intent paywall = click(home().get(), R.id.layout_premium);
        assertEquals(BillingActivity.class.getName(), paywall.getComponent().getClassName());
        // Home passes "main" under this extra key, used as it stands.
        assertEquals("main", paywall.getStringExtra("Ie_fgdfgdsjkf"));
    }

    @Test
    public void guideListsTheTutorialsAndTheirButtonsStartTheFeature() {
        MainActivity activity = home().get();
        activity.findViewById(R.id.iv_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_video_view);
        // The tutorial order comes from TutorialManager, so the test searches for id "204" instead
        // of fixing a position.
        List<TutorialLocalDataBean> tutorials = TutorialManager.INSTANCE.getTutorials();
        assertEquals(8, list.getAdapter().getItemCount());
        int vault = 0;
        // If id "204" were absent, get() would throw IndexOutOfBoundsException once the index
        // passed the end.
        while (!tutorials.get(vault).getId().equals("204")) {
            vault++;
        }
        // Scrolling and then idling lets RecyclerView lay out and bind the row; otherwise
        // findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(vault);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(vault).itemView;
        assertEquals(activity.getString(R.string.guide_private_album_title),
                ((TextView) item.findViewById(R.id.title_type)).getText().toString());
        // A finger's tap on the row's "Try it now" reaches its button.
        View button = item.findViewById(R.id.btn_layout);
        assertEquals(activity.getString(R.string.guide_text_try_it_now),
                ((TextView) item.findViewById(R.id.guide_try_it_now)).getText().toString());
        // Takes the middle of the button's bounds from getLeft/getTop plus half its size. Both
        // events go to the whole row, so the row's touch routing must deliver them to the button.
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = button.getTop() + button.getHeight() / 2f;
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The row for id 204 opens the gallery with toPrivateAlbum true.
        assertTrue(gallery.getBooleanExtra("toPrivateAlbum", false));

        // Back closes the guide first; it does not count toward leaving.
        activity.onBackPressed();
        // The first back only hides the guide list and shows no exit toast.
        assertFalse(list.isShown());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity activity = home().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The first press only shows the exit toast; the second finishes.
        assertEquals(activity.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogShowsOncePerLaunch() {
        // An open count of 2 makes setup show the rate dialog, as asserted.
        ExportCounter.setOpenCount(2);
        ActivityController<MainActivity> home = home();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Pausing and resuming keeps the count at one, so the dialog is not shown again on resume.
        home.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateDialogIsNotShownAgainWhenHomeIsRecreated() {
        ExportCounter.setOpenCount(2);
        ActivityController<MainActivity> home = home();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // recreate() makes a new activity instance; the count staying at one shows the
        // once-per-launch state outlives it.
        home.recreate();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
