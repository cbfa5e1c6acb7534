/*
 * Reads metrics from the default display of the application context: the full screen height,
 * whether a navigation bar seems present, and that bar's height in pixels.
 */
package com.syneno.function.camera

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import com.android.absbase.AppContext

object DisplayHelper {

    fun getScreenHeight(): Int {
        val dm = DisplayMetrics()
        val wm = AppContext.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getRealMetrics counts system decorations, so the height includes the status and
        // navigation bars.
        wm.defaultDisplay.getRealMetrics(dm)
        return dm.heightPixels
    }

    fun hasNavigationBar(): Boolean {
        var hasNavigationBar = false
        if (Build.VERSION.SDK_INT >= 17) {
            val windowManager = AppContext.get().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val d = windowManager.defaultDisplay
            val realDisplayMetrics = Point()
            val displayMetrics = Point()
            d.getSize(realDisplayMetrics)
            d.getRealSize(displayMetrics)
            // The names are swapped: realDisplayMetrics holds the usable size and displayMetrics
            // the real size. The bar is reported only when the heights differ, for example 2340
            // real against 2214 usable, so a bar beside the content in landscape does not count.
            hasNavigationBar = displayMetrics.y != realDisplayMetrics.y
        } else {
            val hasMenuKey = ViewConfiguration.get(AppContext.get()).hasPermanentMenuKey()
            val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            // Before API 17, having neither a menu key nor a back key is taken to mean an
            // on-screen bar.
            if (!hasMenuKey && !hasBackKey) {
                hasNavigationBar = true
            }
        }
        return hasNavigationBar
    }

    fun getNavigationBarHeight(): Int {
        val hasNavigationBar = hasNavigationBar()
        if (!hasNavigationBar) return 0
        val resources = AppContext.get().resources ?: return 0
        // Reads the platform's own navigation_bar_height dimension from the "android" package.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }
}
