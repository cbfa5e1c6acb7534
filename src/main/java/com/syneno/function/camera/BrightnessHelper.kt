/*
 * Sets this activity window's brightness override, and reads the system-wide brightness setting.
 */
package com.syneno.function.camera

import android.app.Activity
import android.provider.Settings

object BrightnessHelper {
    fun setScreenBrightness(activity: Activity, brightness: Int) {
        val window = activity.window
        val lp = window.attributes
        if (brightness == -1) {
            lp.screenBrightness = -1f
        } else {
            // Values of 0 or less are raised to 1, so the window is never fully dark. For example,
            // 128 gives about 0.502, and -1 goes back to the system brightness.
            lp.screenBrightness = (if (brightness <= 0) 1 else brightness) / 255f
        }
        window.attributes = lp
    }

    fun getScreenBrightness(activity: Activity): Int {
        var screenBrightness = 0
        try {
            screenBrightness = Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        // Stays 0 if the setting could not be found.
        return screenBrightness
    }
}
