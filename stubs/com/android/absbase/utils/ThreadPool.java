// Stand-in for the private SDK class com.android.absbase.utils.ThreadPool: MAIN posts to the main
// thread.
package com.android.absbase.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadPool {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
}
