// Stand-in for the private SDK class com.android.absbase.helper.log.CrashLogger: reports a
// crash-level throwable; here it goes to Logcat.
package com.android.absbase.helper.log;

import android.util.Log;

public class CrashLogger {
    private static final String TAG = "CrashLogger";

    public static void report(Throwable throwable) {
        Log.e(TAG, "crash report: " + throwable, throwable);
    }
}
