package com.syneno.ui.fragment

import android.util.Log
import com.syneno.function.camera.FrameRateAnalyzer

/**
 * Logs the measured luminosity together with the analyzer's frame rate.
 */
internal class FrameRateLogger(val analyzer: FrameRateAnalyzer) : (Double) -> Unit {
    /**
     * "%.01f" prints fps with one decimal, e.g. 29.97 becomes "30.0".
     */
    override fun invoke(luminosity: Double) {
        Log.d(CameraFragment.tag, "Average luminosity: " + luminosity + ". " +
                "Frames per second: " + ("%.01f").format(analyzer.fps))
    }
}
