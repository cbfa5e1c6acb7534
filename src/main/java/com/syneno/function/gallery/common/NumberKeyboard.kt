/*
 * Draws a phone-style keypad with digits 1 to 9, 0 and an X delete key inside white rings.
 * Positions are computed once from the screen's pixel size, not from this view's own bounds.
 * computeLayout fills columnCenters and rowCenters, and locateKey's hit tests use those centers to
 * match the rings drawn in onDraw. On touch-down, locateKey picks the key and stores the highlight
 * point, and onDraw then paints a filled circle there. On touch-up, the key is reported to the
 * OnNumberClickListener and the touch state is cleared.
 */
package com.syneno.function.gallery.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.android.absbase.utils.ScreenUtils

/**
 * [数字键盘]
 */
class NumberKeyboard(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(mContext, attrs, defStyleAttr) {
    private var touchX = 0f
    private var keyStep = 0f
    private var touchY = 0f
    private var originY = 0f
    private var numberListener: OnNumberClickListener? = null
    val paint = Paint()
    private val columnCenters = FloatArray(3)
    private val rowCenters = FloatArray(4)
    /**
     * Holds 0 to 9 for a digit key, -2 for X and -1 when no key is under the finger. resetTouch
     * sets it back to -1 after every up or cancel.
     */
    private var pressedNumber = -1
    /**
     * Holds MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP or -1 when idle. onDraw chooses the
     * highlight style from this value.
     */
    private var touchState = -1
    private val circleRadius = ScreenUtils.dpToPxF(30f)
    // 圆圈相对文字的偏移
    private val offsetY = ScreenUtils.dpToPxInt(7.5f)
    private val offsetX = ScreenUtils.dpToPxInt(5.0f)
    /**
     * locateKey uses this integer radius as the half-width of each key's square hit box. A touch
     * counts if it lies within this many pixels of a center on both axes, even near the box
     * corners outside the ring.
     */
    private val circleRadiusInt = circleRadius.toInt()

    /**
     * This init block runs after the property initializers above it, so offsetX and offsetY
     * already hold their dp values. Moving it above those declarations would leave the offsets at
     * zero in the computed centers.
     */
    init {
        computeLayout(mContext)
    }

    /**
     * Supplies the (Context, AttributeSet) constructor that XML inflation looks up. The primary
     * constructor's default parameters do not create Java overloads.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun getWindowHeight(): Int {
        val dm = mContext.resources.displayMetrics
        return dm.heightPixels
    }

    private fun getWindowWidth(): Int {
        val dm = mContext.resources.displayMetrics
        return dm.widthPixels
    }

    private fun computeLayout(context: Context) {
        // Worked example for a 1080x1920 screen: keyStep = 1080/4 = 270 and originY = (1920 -
        // 640)/2 = 640. The digit baselines then fall at 640, 910, 1180 and 1450, and the columns
        // start at x = 270, 540 and 810.
        keyStep = (getWindowWidth() / 4).toFloat()
        originY = ((getWindowHeight() - getWindowHeight() / 3) / 2).toFloat()
        // Each center is the glyph position shifted right by offsetX and up by offsetY, the same
        // as the ring centers in onDraw. This means touches are tested against the rings, not
        // against the text baseline.
        columnCenters[0] = keyStep + offsetX
        columnCenters[1] = keyStep * 2 + offsetX
        columnCenters[2] = keyStep * 3 + offsetX
        rowCenters[0] = originY - offsetY
        rowCenters[1] = originY + keyStep - offsetY
        rowCenters[2] = originY + keyStep * 2 - offsetY
        rowCenters[3] = originY + keyStep * 3 - offsetY
    }


    fun setOnNumberClick(onNumberClick: OnNumberClickListener) {
        this.numberListener = onNumberClick
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The reset clears the centered alignment and fill style left from the previous highlight.
        // The grid digits are therefore drawn left-aligned, starting at their x position.
        paint.reset()
        paint.color = Color.WHITE
        paint.textSize = ScreenUtils.dpToPxF(20f)
        paint.strokeWidth = 2f
        canvas.drawText("1", keyStep, originY, paint)
        canvas.drawText("2", keyStep * 2, originY, paint)
        canvas.drawText("3", keyStep * 3, originY, paint)
        canvas.drawText("4", keyStep, originY + keyStep, paint)
        canvas.drawText("5", keyStep * 2, originY + keyStep, paint)
        canvas.drawText("6", keyStep * 3, originY + keyStep, paint)
        canvas.drawText("7", keyStep, originY + keyStep * 2, paint)
        canvas.drawText("8", keyStep * 2, originY + keyStep * 2, paint)
        canvas.drawText("9", keyStep * 3, originY + keyStep * 2, paint)
        canvas.drawText("0", keyStep * 2, originY + keyStep * 3, paint)
        canvas.drawText("X", keyStep * 3, originY + keyStep * 3, paint)
        // 绘制白色的圆圈
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(keyStep + offsetX, originY - offsetY, circleRadius, paint)
        canvas.drawCircle(keyStep * 2 + offsetX, originY - offsetY, circleRadius, paint)
        canvas.drawCircle(keyStep * 3 + offsetX, originY - offsetY, circleRadius, paint)
        canvas.drawCircle(keyStep + offsetX, originY + keyStep - offsetY, circleRadius, paint)
        canvas.drawCircle(keyStep * 2 + offsetX, originY + keyStep - offsetY, circleRadius, paint)
        canvas.drawCircle(keyStep * 3 + offsetX, originY + keyStep - offsetY, circleRadius, paint)
        canvas.drawCircle(keyStep + offsetX, originY + keyStep * 2 - offsetY, circleRadius, paint)
        canvas.drawCircle(keyStep * 2 + offsetX, originY + keyStep * 2 - offsetY, circleRadius, paint)
        canvas.drawCircle(keyStep * 3 + offsetX, originY + keyStep * 2 - offsetY, circleRadius, paint)
        canvas.drawCircle(keyStep * 2 + offsetX, originY + keyStep * 3 - offsetY, circleRadius, paint)
        canvas.drawCircle(keyStep * 3 + offsetX, originY + keyStep * 3 - offsetY, circleRadius, paint)
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL_AND_STROKE
        // Both coordinates stay zero when no key was hit. This includes a touch inside a column
        // but between rows, where touchX is set but touchY is not, so no highlight is drawn.
        if (touchX > 0 && touchY > 0) {
            if (touchState == MotionEvent.ACTION_DOWN) {
                paint.color = Color.WHITE
                paint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawCircle(touchX, touchY, circleRadius, paint)
                paint.textAlign = Paint.Align.CENTER
                paint.color = Color.BLACK
                // A pressedNumber of -2 is drawn as X. The label is centered horizontally with its
                // baseline 10dp below the ring center.
                canvas.drawText(if (pressedNumber == -2) "X" else pressedNumber.toString() + "", touchX, touchY + ScreenUtils.dpToPxInt(10f), paint)
            } else if (touchState == MotionEvent.ACTION_UP) {
                // invalidate only schedules a draw, and resetTouch zeroes touchX and touchY before
                // that draw happens. By the time the frame is drawn, the outer check fails and the
                // highlight simply disappears.
                paint.color = Color.WHITE
                paint.style = Paint.Style.STROKE
                canvas.drawCircle(touchX, touchY, circleRadius, paint)
                touchX = 0f
                touchY = 0f
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The listener is read once, so every callback in this event goes to the same listener
        // even if setOnNumberClick is called during a callback.
        val listener = numberListener
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                locateKey(event.x, event.y)
                // onPress fires only when the down lands on a key. Returning true still claims the
                // gesture, so the later up or cancel is delivered here.
                if (listener != null && pressedNumber != -1) {
                    listener.onPress()
                }
                return true
            }
            // The key reported is the one found on down, and movement is not tracked, so lifting
            // the finger elsewhere still reports that key. X leads to onDelete and a digit to
            // onNumberClick, and onRelease follows either way, even when no key was hit.
            MotionEvent.ACTION_UP -> {
                touchState = MotionEvent.ACTION_UP
                invalidate()
                listener?.run {
                    if (-2 == pressedNumber) {
                        onDelete()
                    } else if (pressedNumber != -1) {
                        onNumberClick(pressedNumber)
                    }
                    onRelease()
                }
                resetTouch()
                return true
            }
            // Cancel discards the pressed key without reporting it but still calls onRelease. As a
            // result, every gesture that ends in up or cancel ends with onRelease.
            MotionEvent.ACTION_CANCEL -> {
                resetTouch()
                listener?.run {
                    onRelease()
                }
                return true
            }
        }
        // MOVE and all other actions return false and leave the touch state unchanged.
        return false
    }

    private fun resetTouch() {
        touchX = 0f
        touchY = 0f
        touchState = -1
        pressedNumber = -1
    }

    /**
     * f and f2 are the touch x and y in view coordinates. The column is matched first and the
     * first matching row wins. The first column has no fourth row, so the bottom-left slot is not
     * a key.
     */
    private fun locateKey(f: Float, f2: Float) {
        if (columnCenters[0] - circleRadiusInt <= f && f <= columnCenters[0] + circleRadiusInt) {
            touchX = columnCenters[0].toFloat()
            if (rowCenters[0] - circleRadiusInt <= f2 && rowCenters[0] + circleRadiusInt >= f2) {
                touchY = rowCenters[0].toFloat()
                pressedNumber = 1
            } else if (rowCenters[1] - circleRadiusInt <= f2 && rowCenters[1] + circleRadiusInt >= f2) {
                touchY = rowCenters[1].toFloat()
                pressedNumber = 4
            } else if (rowCenters[2] - circleRadiusInt <= f2 && rowCenters[2] + circleRadiusInt >= f2) {
                touchY = rowCenters[2].toFloat()
                pressedNumber = 7
            }
        } else if (columnCenters[1] - circleRadiusInt <= f && f <= columnCenters[1] + circleRadiusInt) {
            touchX = columnCenters[1].toFloat()
            if (rowCenters[0] - circleRadiusInt <= f2 && rowCenters[0] + circleRadiusInt >= f2) {
                touchY = rowCenters[0].toFloat()
                pressedNumber = 2
            } else if (rowCenters[1] - circleRadiusInt <= f2 && rowCenters[1] + circleRadiusInt >= f2) {
                touchY = rowCenters[1].toFloat()
                pressedNumber = 5
            } else if (rowCenters[2] - circleRadiusInt <= f2 && rowCenters[2] + circleRadiusInt >= f2) {
                touchY = rowCenters[2].toFloat()
                pressedNumber = 8
            } else if (rowCenters[3] - circleRadiusInt <= f2 && rowCenters[3] + circleRadiusInt >= f2) {
                touchY = rowCenters[3].toFloat()
                pressedNumber = 0
            }
        } else if (columnCenters[2] - circleRadiusInt <= f && f <= columnCenters[2] + circleRadiusInt) {
            touchX = columnCenters[2].toFloat()
            if (rowCenters[0] - circleRadiusInt <= f2 && rowCenters[0] + circleRadiusInt >= f2) {
                touchY = rowCenters[0].toFloat()
                pressedNumber = 3
            } else if (rowCenters[1] - circleRadiusInt <= f2 && rowCenters[1] + circleRadiusInt >= f2) {
                touchY = rowCenters[1].toFloat()
                pressedNumber = 6
            } else if (rowCenters[2] - circleRadiusInt <= f2 && rowCenters[2] + circleRadiusInt >= f2) {
                touchY = rowCenters[2].toFloat()
                pressedNumber = 9
            } else if (rowCenters[3] - circleRadiusInt <= f2 && rowCenters[3] + circleRadiusInt >= f2) {
                touchY = rowCenters[3].toFloat()
                pressedNumber = -2
            }
        }
        // This is set even when no key matched, so a miss still triggers a redraw. That redraw
        // shows no highlight because touchY is still zero.
        touchState = MotionEvent.ACTION_DOWN
        invalidate()
    }

    /**
     * Callbacks arrive in this order for each gesture: onPress (only if a key was hit), then on up
     * either onDelete or onNumberClick with the digit, then onRelease.
     */
    interface OnNumberClickListener {
        fun onNumberClick(i: Int)
        fun onDelete()
        fun onPress()
        fun onRelease()
    }
}
