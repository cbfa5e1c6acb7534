/*
 * Frame layout that lets one optional listener paint on its canvas while it draws, passing along
 * its current size and the layout itself.
 */
package com.syneno.ui.view.camera

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

class EffectContainerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    interface OnAssistDrawListener {
        fun onAssistDispatchDraw(canvas: Canvas?, canvasWidth: Int, canvasHeight: Int, target: Any)
        fun onAssistDraw(canvas: Canvas?, canvasWidth: Int, canvasHeight: Int, target: Any)
    }

    var onAssistDrawListener: OnAssistDrawListener? = null

    /**
     * Runs after the children are drawn, so anything the listener paints here lands on top of
     * them.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        if (onAssistDrawListener != null) {
            onAssistDrawListener!!.onAssistDispatchDraw(canvas, width, height, this)
        }
    }

    /**
     * Runs before the children are drawn; a ViewGroup with no background may skip onDraw entirely.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (onAssistDrawListener != null) {
            onAssistDrawListener!!.onAssistDraw(canvas, width, height, this)
        }
    }
}
