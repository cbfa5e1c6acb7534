/*
 * Forwards clicks to a wrapped listener, dropping any within interval milliseconds of the last
 * forwarded one when debounce is true.
 */
package com.syneno.ui.view.camera

import android.view.View

internal class DebouncedClickListener(private val debounce: Boolean, private val interval: Int, private val listener: View.OnClickListener) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        if (debounce) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime < interval) return
            lastClickTime = currentTime
        }
        listener.onClick(v)
    }
}
