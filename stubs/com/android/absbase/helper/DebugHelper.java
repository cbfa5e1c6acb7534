// Stand-in for the private SDK class com.android.absbase.helper.DebugHelper: in debug runs, has
// StrictMode log slow disk and network work on the main thread.
package com.android.absbase.helper;

import android.app.Application;
import android.os.StrictMode;

public class DebugHelper {
    private static final DebugHelper INSTANCE = new DebugHelper();

    public static DebugHelper getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
    }
}
