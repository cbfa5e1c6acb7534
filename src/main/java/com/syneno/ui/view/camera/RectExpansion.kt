package com.syneno.ui.view.camera

import android.graphics.Rect
import android.graphics.RectF

/**
 * the operation is continuous And then can expand new rect
 */
internal fun RectF.expand(expandSize: Float): RectF {
    // Mutates this rect in place and returns it, so calls can be chained.
    this.left -= expandSize
    this.right += expandSize
    this.top -= expandSize
    this.bottom += expandSize
    return this
}

/**
 * A negative size shrinks the rect instead.
 */
internal fun Rect.expand(expandSize: Int): Rect {
    this.left -= expandSize
    this.right += expandSize
    this.top -= expandSize
    this.bottom += expandSize
    return this
}
