// Stand-in for the analytics SDK (imported as com.analytics, com.stat and com.tracker Analytics,
// and its EventTracker also as com.analytics.EventTracker and
// com.statistics.analytics.EventTracker; the callers now name this one). Nothing is sent: events
// only go to the debug log.
package com.analytics;

import android.util.Log;

import java.util.Arrays;

public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /** params are key/value pairs: key, value, key, value... */
    public static void logEvent(String event, String... params) {
        Log.d(TAG, event + " " + Arrays.toString(params));
    }

    public static final class EventTracker {
        private EventTracker() {
        }

        /** params are key/value pairs: key, value, key, value... */
        public static void track(String event, String... params) {
            logEvent(event, params);
        }
    }
}
