// Stand-in for the private SDK class com.android.absbase.helper.log.ErrorLogger (the code also
// names it ExceptionLogger): writes a caught exception to Logcat.
package com.android.absbase.helper.log;

import android.util.Log;

public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
