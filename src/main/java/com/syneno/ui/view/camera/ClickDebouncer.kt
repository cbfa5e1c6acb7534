/*
 * Installs a click listener on a view that, by default, drops any click arriving within the
 * double-tap timeout of the last accepted one.
 */
package com.syneno.ui.view.camera

import android.view.View
import android.view.ViewConfiguration

/**
 * 防止连续多次点击
 */
object ClickDebouncer {
    fun setDebouncedClickListener(view: View, onClickListener: View.OnClickListener, debounce: Boolean = true, interval: Int = ViewConfiguration.getDoubleTapTimeout()) {
        view.setOnClickListener(DebouncedClickListener(debounce, interval, onClickListener))
    }
}
