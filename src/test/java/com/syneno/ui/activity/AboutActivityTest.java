/*
 * Checks the About screen reached from settings: the version label, and the privacy and ad-info
 * entries that open web pages through ACTION_VIEW intents.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.syneno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsVersionAndOpensPrivacyAndAdInfoInTheBrowser() throws Exception {
        // Reaches About the way a user does, through the settings screen.
        SettingsActivity settings = SettingsActivityTest.openSettings();
        settings.findViewById(R.id.setting_about).performClick();
        AboutActivity about = (AboutActivity) SettingsActivityTest.next(settings);
        // The version is shown with a "V" prefix.
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.about_privacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the scheme is checked, so the privacy address can change without breaking this
        // test.
        assertEquals("https", privacy.getData().getScheme());
        // Drains any work posted by the privacy tap before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        about.findViewById(R.id.about_ad).performClick();
        // The ad-info page is opened from posted work, so the looper is drained before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent adInfo = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, adInfo.getAction());
        assertEquals("m.facebook.com", adInfo.getData().getHost());
    }
}
