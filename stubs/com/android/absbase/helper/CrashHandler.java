// Stand-in for the private SDK class com.android.absbase.helper.CrashHandler: the shape of a crash
// callback, and the text of one stack frame.
package com.android.absbase.helper;

public class CrashHandler {
    public interface Callback {
        /** True makes the crash be ignored. */
        boolean shouldIgnoreCrash(Thread t, Throwable e);

        void onCrash(Thread t, Throwable e);
    }

    /** Frame {@code index} of {@code e}'s stack trace as text, or "" when there is no such frame. */
    public static String getThrowableStackTrace(Throwable e, int index) {
        StackTraceElement[] trace = e.getStackTrace();
        return index >= 0 && index < trace.length ? trace[index].toString() : "";
    }
}
