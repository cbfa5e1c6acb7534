// Stand-in for the private SDK object com.android.absbase.utils.ToastUtils (also named
// ToastHelper): shows a short toast from the app context on the main thread. Kotlin callers call
// show directly, Java callers through INSTANCE.
package com.android.absbase.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.absbase.AppContext;

public final class ToastUtils {
    public static final ToastUtils INSTANCE = new ToastUtils();

    private ToastUtils() { }

    public static void show(int resId) {
        show(AppContext.getContext().getText(resId));
    }

    public static void show(final CharSequence text) {
        Runnable show = () -> Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
