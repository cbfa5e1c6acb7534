/*
 * Completes media scans with a listener that ignores every result it receives.
 */
package com.syneno.function.camera

import android.media.MediaScannerConnection
import android.net.Uri

internal object NoOpScanListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) { }
}
