// Stand-in for the private SDK class com.android.absbase.helper.log.Logger (the code also names
// it LogUtils and helper.LogHelper): writes to Logcat; the debug lines only while
// LogConfig's debug switch is on, exceptions always.
package com.android.absbase.helper.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void d(String tag, String msg) {
        if (LogConfig.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LogConfig.isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
