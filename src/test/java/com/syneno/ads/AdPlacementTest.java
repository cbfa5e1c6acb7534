package com.syneno.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.android.absbase.AppContext;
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
    public void loadedAdShowsFiveTimesADayAMinuteApartOutsideTheIntervalAndNeverForABuyer() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Calendar noon = Calendar.getInstance();
        noon.set(2026, Calendar.JANUARY, 15, 12, 0, 0);
        now = noon.getTimeInMillis();
        SystemClock.setCurrentTimeMillis(now);
        AdPlacement placement = new AdPlacement("share", "ad6", 0);
        assertFalse(placement.show(null, "save"));

        for (int i = 0; i < 5; i++) {
            assertTrue(placement.canShow(0));
            placement.loadAd();
            assertTrue(placement.show(null, "save"));
            assertFalse(placement.show(null, "save"));
            advance(MINUTE);
        }
        assertFalse(placement.canShow(0));

        advance(24 * 60 * MINUTE);
        assertTrue(placement.canShow(0));
        AdIntervalManager.getInstance().recordShown(0, "ad6", "share");
        advance(2 * MINUTE);
        assertFalse(placement.show(null, "save"));
        advance(3 * MINUTE);
        assertTrue(placement.show(null, "save"));

        advance(MINUTE);
        AppConfigStore.INSTANCE.setPssValue(1);
        assertFalse(placement.show(null, "save"));
    }

    private void advance(long millis) {
        now += millis;
        SystemClock.setCurrentTimeMillis(now);
    }
}
