// Stand-in for the private SDK class com.android.absbase.utils.AdUtils: isDebug tells whether the
// app runs as a debuggable build.
package com.android.absbase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.android.absbase.AppContext;

public class AdUtils {
    public static boolean isDebug() {
        Context context = AppContext.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
