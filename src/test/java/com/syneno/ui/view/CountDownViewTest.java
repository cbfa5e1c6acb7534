/*
 * Checks that the countdown view formats the remaining time as days:hours:minutes:seconds.
 */
package com.syneno.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.syneno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {

    @Test
    public void showsDaysHoursMinutesSecondsLeft() {
        CountDownView view = new CountDownView(RuntimeEnvironment.getApplication());
        // 90061000 ms is 86400000 (one day) + 3600000 + 60000 + 1000, so every field reads 01;
        // ticks come every 1000 ms.
        view.createTimer(90061000L, 1000L);
        view.start();
        // Idling delivers the first tick.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:01:01:01", ((TextView) view.findViewById(R.id.time)).getText().toString());
    }
}
