// Stand-in for the private SDK class com.android.absbase.utils.ThreadUtils (the code also names
// it utils.thread.ThreadUtils and utils.task.TaskScheduler): runs work on the main thread, now or
// after a delay.
package com.android.absbase.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, int delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
