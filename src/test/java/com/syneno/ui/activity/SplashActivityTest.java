/*
 * Checks where the splash leads and when. A first launch waits 5000 ms, then opens the paywall and
 * finishes. A later launch of the day goes home within 3 s. Agreeing to privacy stores a
 * preference flag and goes home, and the agree button is absent once agreed. Back followed by
 * destroy starts nothing. Billing is switched back on after each test because
 * BillingConfig.instance is shared.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.billing.BillingActivity;
import com.syneno.function.billing.BillingConfig;
import com.syneno.stats.ExportCounter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void restoreBilling() {
        // Tests that turn billing off would otherwise leave it off for the tests after them.
        BillingConfig.instance.setBillingEnabled(true);
    }

    private static String nextScreen(SplashActivity activity) {
        // Throws NullPointerException when nothing was started, so checks that expect nothing call
        // getNextStartedActivity directly.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsSplashThenPaywall() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 4900 ms nothing has started; the next 100 ms reaches 5000 ms and the paywall starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(BillingActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchOfTheDayGoesHomeAfterSplash() {
        // An open count of 1 plus a recorded launch make this a later launch, so home follows
        // within 3 s instead of the paywall.
        ExportCounter.setOpenCount(1);
        AppConfigStore.INSTANCE.recordLaunch();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void agreeingToPrivacyIsRememberedAndGoesHome() {
        ExportCounter.setOpenCount(1);
        // With billing off, agreeing leads home rather than to the paywall.
        BillingConfig.instance.setBillingEnabled(false);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.findViewById(R.id.btn_agree).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        // The flag lives under "privacy_accepted" in the "export_counter" preferences.
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("export_counter", Context.MODE_PRIVATE)
                .getBoolean("privacy_accepted", false));
    }

    @Test
    public void privacyIsAskedOnTheFirstLaunchAndNotAgainOnceAgreed() {
        BillingConfig.instance.setBillingEnabled(false);
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        first.findViewById(R.id.btn_agree).performClick();
        // Billing is switched off again before the second splash is built.
        BillingConfig.instance.setBillingEnabled(false);
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The later splash's layout has no agree button at all.
        assertNull(later.findViewById(R.id.btn_agree));
    }

    @Test
    public void backDuringTheSplashStartsNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        // Destroying the splash before the delay and then idling past 5 s shows the pending
        // transition was cancelled.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
