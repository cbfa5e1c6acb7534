// Stand-in for the private SDK class com.android.absbase.helper.UncaughtExceptionHelper: becomes
// the default uncaught-exception handler; its listener sees each uncaught exception first and,
// by returning true, keeps it from the handler that was there before.
package com.android.absbase.helper;

import android.content.Context;

public class UncaughtExceptionHelper implements Thread.UncaughtExceptionHandler {
    public interface Listener {
        /** True when the exception is handled and the previous handler must not see it. */
        boolean onUncaughtException(Thread t, Throwable ex);

        boolean onCaughtException(Thread t, Throwable e);
    }

    private static UncaughtExceptionHelper instance;

    private Thread.UncaughtExceptionHandler previous;
    private Listener listener;

    public static synchronized UncaughtExceptionHelper get(Context context) {
        if (instance == null) {
            instance = new UncaughtExceptionHelper();
        }
        return instance;
    }

    public void install() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (listener != null && listener.onUncaughtException(t, e)) {
            return;
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
