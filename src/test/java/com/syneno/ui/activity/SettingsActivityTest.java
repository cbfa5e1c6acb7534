/*
 * Holds the navigation helpers other activity tests share, and checks that each settings row and
 * the gallery's settings button open their screens. next() turns the last Intent an activity
 * started into a built activity, so a test follows the app screen by screen by calling it after
 * each click.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syneno.R;
import com.syneno.billing.BillingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Builds the screen that {@code from} started last, from the Intent it built. */
    public static Activity next(Activity from) throws Exception {
        // Lets ButterKnife's debounced click listeners take clicks again.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call pops one started Intent; if from started nothing, getComponent() throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // asSubclass throws ClassCastException if the Intent targets a class that is not an
        // Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Home's settings icon opens the settings screen. */
    public static SettingsActivity openSettings() throws Exception {
        // Built without the splash Intent, unlike home() in MainActivityTest.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_setting).performClick();
        return (SettingsActivity) next(home);
    }

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        SettingsActivity settings = openSettings();
        int[] items = {R.id.setting_feedback, R.id.setting_about, R.id.setting_secret_vault,
                R.id.setting_premium, R.id.setting_help_center};
        Class<?>[] screens = {FeedbackActivity.class, AboutActivity.class, SecretVaultSettingActivity.class,
                BillingActivity.class, HelpCenterActivity.class};
        // items and screens are parallel arrays, so entry i of one must match entry i of the
        // other. The same settings instance takes every click, which is why next() idles first.
        for (int i = 0; i < items.length; i++) {
            settings.findViewById(items[i]).performClick();
            Activity screen = next(settings);
            assertEquals(screens[i], screen.getClass());
        }
    }

    @Test
    public void theGallerySettingsButtonOpensSettings() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_fun_edit).performClick();
        // The edit card opens the gallery, whose settings button is tapped next.
        Activity gallery = next(home);
        gallery.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class, next(gallery).getClass());
    }
}
