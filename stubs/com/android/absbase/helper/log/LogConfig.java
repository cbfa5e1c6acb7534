// Stand-in for the private SDK class com.android.absbase.helper.log.LogConfig: the SDK's debug
// switch; Logger writes its debug lines only while it is on.
package com.android.absbase.helper.log;

public class LogConfig {
    private static volatile boolean debug;

    public static void setDebug(boolean debug) {
        LogConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
