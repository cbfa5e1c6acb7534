// Stand-in for the private SDK class com.android.absbase.helper.log.EventLogger: keeps logged
// events until flush writes them to Logcat.
package com.android.absbase.helper.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventLogger {
    private static final String TAG = "EventLogger";
    private static final List<Object[]> pending = new ArrayList<>();

    public static synchronized void log(String event, String message, Throwable throwable) {
        pending.add(new Object[]{event, message, throwable});
    }

    public static synchronized void flush() {
        for (Object[] entry : pending) {
            Log.i(TAG, entry[0] + ": " + entry[1], (Throwable) entry[2]);
        }
        pending.clear();
    }
}
