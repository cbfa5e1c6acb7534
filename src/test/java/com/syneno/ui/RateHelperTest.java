/*
 * Checks when the rating prompt appears and what happens after "rate" is chosen.
 * RateHelper.RateBuilder.show reports whether it showed the prompt, based on ExportCounter's open
 * count. Choosing the positive button opens the app's store page and stops later prompts.
 */
package com.syneno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.syneno.stats.ExportCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateHelperTest {

    @Test
    public void rateDialogWaitsForASecondOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An open count of 1 is too few for the prompt; 2 is enough.
        ExportCounter.setOpenCount(1);
        assertFalse(new RateHelper.RateBuilder().show(activity));
        ExportCounter.setOpenCount(2);
        assertTrue(new RateHelper.RateBuilder().show(activity));
    }

    @Test
    public void rateTapOpensTheStorePageAndEndsTheAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExportCounter.setOpenCount(2);
        assertTrue(new RateHelper.RateBuilder().show(activity));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The store launch happens after the button click's posted work runs, so the looper is
        // drained before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // With the count still 2, show now returns false: once the user has rated, asking stops
        // for good.
        assertFalse(new RateHelper.RateBuilder().show(activity));
    }
}
