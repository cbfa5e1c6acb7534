/*
 * Checks the age result screen as the markers' "Next" opens it, with and without a purchase. open
 * waits until loading ends, and the paywall or unlocked state follows from BillingManager's owned
 * products. The age switch picks between results, and a result already made is reused from a
 * cache. The shadows replace native GIF and EGL code that cannot run on the JVM, so images pass
 * through unchanged. Owned products are cleared after each test, so a purchase made in one test
 * does not unlock the next.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.billing.compat.BillingManager;
import com.syneno.R;
import com.syneno.billing.BillingActivity;
import com.syneno.function.billing.BillingConfig;
import com.syneno.function.billing.BillingService;
import com.syneno.function.camera.AgeCameraTest;
import com.syneno.function.di.DynamicEditActivityTest;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.media.BitmapDecoder;
import com.syneno.ui.view.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/** The age result, opened as the markers' "Next" opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AgeResultActivityTest.ShadowGifInfoHandle.class,
        AgeResultActivityTest.ShadowGPUImage.class, DynamicEditActivityTest.ShadowMediaScanner.class})
public class AgeResultActivityTest {

    // Used both to start the activity and to set the device configuration, so both act on the same
    // application.
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetPurchases() {
        // Owned products are static test state, so they would otherwise carry into the next test.
        BillingManager.clearOwnedForTest();
    }

    @Test
    public void withoutAPurchaseTheResultIsLockedAndGetSaveAndSwitchOpenThePaywall() throws Exception {
        AgeResultActivity activity = open();
        // Without a purchase, the lock overlay covers the result.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_lock).getVisibility());

        tapAge(activity, 1);
        // Tapping a locked age opens the paywall instead of switching.
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The switch stays at position 2, the age shown on open, so the refused tap did not move
        // it.
        assertEquals(2, ((SwitchButton) activity.findViewById(R.id.sw_age)).getCurrentPosition());

        // Both "get" and "save" lead to the paywall while the result is locked.
        activity.findViewById(R.id.tv_get).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAPurchaseTheAgedPhotoShowsUnlockedAndSaveWritesItAndShares() throws Exception {
        BillingManager.setOwnedForTest(BillingConfig.instance.getYearSku());
        // Querying purchases after marking the year product as owned lets the billing service see
        // it before the activity opens.
        BillingService.Companion.create().queryPurchases(context, false);
        AgeResultActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_lock).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_result)).getDrawable()).getBitmap();
        // The shown picture differs from the decoded source photo, so the screen shows a processed
        // result rather than the original.
        assertFalse(shown.sameAs(BitmapDecoder.decode(activity.getIntent().getStringExtra("extra_bitmap_path"), -1, -1)));

        // With a purchase, save writes the picture to a non-empty file and hands its Uri to the
        // share screen as share_uri.
        activity.findViewById(R.id.tv_save).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Uri saved = share.getParcelableExtra("share_uri");
        assertTrue(new File(saved.getPath()).length() > 0);
    }

    @Test
    public void withAPurchaseSwitchingShowsTheOtherAgeAndSwitchingBackReusesTheCachedResult() throws Exception {
        BillingManager.setOwnedForTest(BillingConfig.instance.getYearSku());
        BillingService.Companion.create().queryPurchases(context, false);
        AgeResultActivity activity = open();
        ImageView result = activity.findViewById(R.id.iv_result);
        // The picture shown on open is position 2's result.
        Bitmap age70 = ((BitmapDrawable) result.getDrawable()).getBitmap();
        Bitmap age50 = switchTo(activity, 1);
        assertFalse(age50.sameAs(age70));

        // Without the photo no new result can be made: 70 can only come back from the cache.
        assertTrue(new File(activity.getIntent().getStringExtra("extra_bitmap_path")).delete());
        // Position 2 still shows the first picture even though the photo is gone, so its result
        // came from the cache.
        assertTrue(switchTo(activity, 2).sameAs(age70));
    }

    /** Taps the age switch's segment for position. */
    private void tapAge(AgeResultActivity activity, int position) {
        View ageSwitch = activity.findViewById(R.id.sw_age);
        // The switch is treated as four equal segments, and the tap lands in the middle of one: a
        // width of 400 and position 1 give x = 400 * 1.5 / 4 = 150.
        float x = ageSwitch.getWidth() * (position + 0.5f) / 4;
        // Only an ACTION_UP is dispatched, at that x and y = 1; the switch is expected to choose
        // its segment from the release point.
        ageSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** Taps the age at position, and gives the picture shown once it has changed. */
    private Bitmap switchTo(AgeResultActivity activity, int position) throws InterruptedException {
        ImageView result = activity.findViewById(R.id.iv_result);
        Drawable before = result.getDrawable();
        tapAge(activity, position);
        // The result is made off the main thread and posted back, so each round advances looper
        // time by 100 ms and sleeps 50 ms for the worker. The loop stops when the drawable object
        // changes, or after 100 rounds.
        for (int i = 0; i < 100 && result.getDrawable() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // If nothing changed within 100 rounds, the old bitmap is returned, so the caller's
        // assertion fails instead of the test hanging.
        return ((BitmapDrawable) result.getDrawable()).getBitmap();
    }

    /** Gives the engine a face's landmarks, and opens the result for a photo of it. */
    private AgeResultActivity open() throws InterruptedException {
        // Provides the path of a face photo whose landmarks the engine has been given.
        String path = AgeCameraTest.facePhotoWithLandmarks();

        // A device with OpenGL ES 2, which GPUImage requires.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is OpenGL ES
        // 2.0; it must be set before the activity is built.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // Like the other start helpers, start2 queues its intent on the application, which is
        // where it is read from below.
        AgeResultActivity.start2(context, path, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AgeResultActivity activity = Robolectric.buildActivity(AgeResultActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.rl_loading);
        // Waits up to 200 rounds of 100 ms looper time plus 50 ms real sleep for the loading
        // overlay to hide, since processing runs partly off the main thread.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Fails right away if loading never ended, instead of letting later assertions run against
        // a half-built screen.
        assertEquals(View.GONE, loading.getVisibility());
        return activity;
    }

    /**
     * The gif library's native part does not load on the JVM: its loader is skipped and its
     * native calls do nothing, with a 1 x 1 picture.
     */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
    public static class ShadowGifInfoHandle {
        /**
         * An empty replacement for the class's static initializer, so the native load it contains
         * never runs.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static int getWidth(long gifInfoPtr) {
            // Width and height both report 1 for any handle, so code that sizes a GIF gets a valid
            // non-zero size.
            return 1;
        }

        @Implementation
        protected static int getHeight(long gifInfoPtr) {
            return 1;
        }
    }

    /** GPUImage's blur renders through EGL, which does not run here: the picture comes back as it was. */
    @Implements(value = GPUImage.class, isInAndroidSdk = false)
    public static class ShadowGPUImage {
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            // Hands back the very Bitmap it was given, with no filter work done.
            return bitmap;
        }
    }
}
