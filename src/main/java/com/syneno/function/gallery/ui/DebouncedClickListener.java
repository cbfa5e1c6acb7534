/*
 * Passes a click to onDebouncedClick only when at least 500 ms of wall-clock time separate it from
 * the last accepted click. With clicks at 1000, 1400 and 1500 ms, the 1400 one is dropped, and
 * because it does not move the window, 1500 is accepted.
 */
package com.syneno.function.gallery.ui;

import android.view.View;

/**
 * Ignores clicks that follow the previous one within 500 ms.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public synchronized void onClick(View v) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return;
        } else {
            lastClickTime = time;
        }
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
