package com.syneno.utils

import android.view.DisplayCutout
import android.view.View

// Pads the view by the safe insets of the display cutout
private class CutoutInsetsListener (private val view: View) : (DisplayCutout) -> Unit {
    override fun invoke(displayCutout: DisplayCutout) {
        view.setPadding (displayCutout.safeInsetLeft, displayCutout.safeInsetTop, displayCutout.safeInsetRight, displayCutout.safeInsetBottom)
    }
}
