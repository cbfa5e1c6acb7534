/*
 * Tests AdPlacement's gating against a clock the test moves by hand: each test sets Robolectric's
 * wall clock through SystemClock, and advance keeps the field now and that clock in step. The
 * first test walks one placement through loading, the minute between shows, the interval, a daily
 * count and the pss value. The second marks the application debuggable around one show. Both call
 * AdIntervalManager.createInstance to start again from the state they set up.
 */
package com.syneno.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import com.syneno.app.AppConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The ads package reads System.currentTimeMillis: instrumented, it reads Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.syneno.ads")
public class AdPlacementTest {
    private static final long MINUTE = 60 * 1000L;
    private long now;

    @Test
    public void pooledAdShowsAMinuteApartOutsideTheIntervalFiveTimesADayAndNeverForABuyer() {
        Calendar noon = Calendar.getInstance();
        noon.set(2026, Calendar.JANUARY, 15, 12, 0, 0);
        now = noon.getTimeInMillis();
        SystemClock.setCurrentTimeMillis(now);
        AdPlacement placement = new AdPlacement("share", "ad6", 0);
        // Before loadAd, show refuses, even though canShow(0) on the next line already allows a
        // show.
        assertFalse(placement.show(null, "save"));

        assertTrue(placement.canShow(0));
        placement.loadAd();
        assertTrue(placement.show(null, "save"));
        // With the interval cleared, only the minute between two shows holds the next one back.
        AdIntervalManager.createInstance();
        // Thirty seconds after the first show is too soon. Once the full minute has passed, both
        // canShow and show pass.
        advance(MINUTE / 2);
        assertFalse(placement.show(null, "save"));
        advance(MINUTE / 2);
        assertTrue(placement.canShow(0));
        assertTrue(placement.show(null, "save"));
        // The shown ad starts the interval (5 minutes).
        advance(2 * MINUTE);
        // Two minutes after the second show still falls inside that 5-minute interval.
        assertFalse(placement.show(null, "save"));
        // Shows three to five come 5 minutes apart, each one just as the previous interval ends.
        // Five minutes after the fifth, canShow refuses, so five shows fill the day.
        for (int shows = 3; shows <= 5; shows++) {
            advance(5 * MINUTE);
            assertTrue(placement.canShow(0));
            assertTrue(placement.show(null, "save"));
        }
        advance(5 * MINUTE);
        assertFalse(placement.canShow(0));

        // A day later the count no longer holds canShow back. Setting the pss value to 1 then
        // makes show refuse.
        advance(24 * 60 * MINUTE);
        assertTrue(placement.canShow(0));
        AppConfigStore.INSTANCE.setPssValue(1);
        assertFalse(placement.show(null, "save"));
    }

    @Test
    public void aDebugBuildShowsNoAd() {
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AdIntervalManager.createInstance();
        AdPlacement placement = new AdPlacement("share", "ad6", 0);
        placement.loadAd();
        boolean shown = placement.show(null, "save");
        // The flag is cleared and createInstance is called before the assert runs, so the
        // debuggable state is gone even when the assert fails.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        AdIntervalManager.createInstance();
        assertFalse(shown);
    }

    private void advance(long millis) {
        now += millis;
        SystemClock.setCurrentTimeMillis(now);
    }
}
