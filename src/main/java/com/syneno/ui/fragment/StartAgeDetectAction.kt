/*
 * A no-argument function that calls the fragment's invokeStartAgeDetect with the stored
 * destination path.
 */
package com.syneno.ui.fragment

internal class StartAgeDetectAction(private val dstPath: String,
                                    private val fragment: CameraFragment) : () -> Unit {
    override fun invoke() {
        fragment.invokeStartAgeDetect(dstPath)
    }
}
