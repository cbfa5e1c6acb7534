package com.syneno.ui.view.camera

/**
 * A preview frame ratio (width / height) with the label shown for it. A value of -1 means the
 * full preview, drawn as square.
 */
class AspectRatio(val value: Float, val label: String?)
