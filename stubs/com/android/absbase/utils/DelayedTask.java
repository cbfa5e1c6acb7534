// Stand-in for the private SDK class com.android.absbase.utils.DelayedTask: a Runnable that runs
// after a delay on a thread chosen by its type: TYPE_MAIN (1) on the main thread, any other type
// on the SDK's one background thread.
package com.android.absbase.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public abstract class DelayedTask implements Runnable {
    public static final int TYPE_MAIN = 1;

    private static Handler mainHandler;
    private static Handler backgroundHandler;

    private final long delay;
    private final int type;

    public DelayedTask(int type) {
        this(0L, type);
    }

    public DelayedTask(long delay, int type) {
        this.delay = delay;
        this.type = type;
    }

    /** Runs this task on its thread after its delay. */
    public void start() {
        handler(type).postDelayed(this, delay);
    }

    /** Runs this task on its thread now, without the delay. */
    public void execute() {
        handler(type).post(this);
    }

    /** Runs {@code runnable} on the thread of {@code type} after {@code delay} ms. */
    public static void post(Runnable runnable, long delay, int type) {
        handler(type).postDelayed(runnable, delay);
    }

    public static void schedule(Runnable runnable, long delay, int type) {
        post(runnable, delay, type);
    }

    private static synchronized Handler handler(int type) {
        if (type == TYPE_MAIN) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("DelayedTask");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }
}
