package com.syneno.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syneno.stats.ExportCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class RateHelperTest {

    @Test
    public void rateDialogWaitsForASecondOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExportCounter.setOpenCount(1);
        assertFalse(new RateHelper.RateBuilder().show(activity));
        ExportCounter.setOpenCount(2);
        assertTrue(new RateHelper.RateBuilder().show(activity));
    }
}
