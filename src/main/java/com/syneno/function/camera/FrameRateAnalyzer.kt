package com.syneno.function.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit

/**
 * Tracks recent frame times for fps and reports plane 0's average byte value to listeners, at most
 * once a second.
 */
class FrameRateAnalyzer : ImageAnalysis.Analyzer{

    private val maxFrames = 8

    private val frameTimestamps = ArrayDeque<Long>(5)
    private val listeners = ArrayList<(luma: Double) -> Unit>()
    private var lastReportTime: Long = 0

    /**
     * Gets the frame rate per second
     */
    var fps: Double = -1.0
        private set

    fun addListener(listener: (luma: Double) -> Unit) = listeners.add(listener)

    private fun ByteBuffer.toByteArray(): ByteArray {
        rewind()
        val byteArray = ByteArray(remaining())
        get(byteArray)
        return byteArray
    }

    override fun analyze(imageProxy: ImageProxy, degrees: Int) {
        // With no listeners, frames are skipped entirely and fps is not updated.
        if (listeners.isEmpty()) return

        // Calculate frame rate
        frameTimestamps.push(System.currentTimeMillis())
        // push adds at the head, so removeLast drops the oldest. At most 7 timestamps are kept.
        while ( frameTimestamps.size >= maxFrames) frameTimestamps.removeLast()

        val firstFrame = frameTimestamps.peekFirst()
        val lastFrame = frameTimestamps.peekLast()
        // First is newest. Example: 7 stamps spanning 210 ms give 35, so fps is about 28.6. A
        // single stamp gives 0 / 0 and fps becomes NaN.
        val fps = (firstFrame - lastFrame) / (frameTimestamps.size - 1).toDouble()
        this.fps = 1.0 / fps * 1000

        // Report the average luminance of the first plane at most once per second
        if (frameTimestamps.first - lastReportTime >= TimeUnit.SECONDS.toMillis(1)) {
            val buffer = imageProxy.planes[0].buffer
            val data = buffer.toByteArray()
            // Bytes are signed, and masking maps them to 0..255.
            val pixels = data.map { it.toInt() and 0xFF }
            val luma = pixels.average()

            listeners.forEach { it.invoke(luma) }

            lastReportTime = frameTimestamps.first
        }
    }

}
