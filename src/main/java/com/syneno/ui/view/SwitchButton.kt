package com.syneno.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.syneno.R

/**
 * A row of equal segments, one of them checked. A tap reports to the item click listener first;
 * the checked segment then moves to the tapped one only while changing is enabled. The change
 * listener hears every move, and once with the starting position on the first layout.
 */
class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    fun interface OnChangeListener {
        fun onChange(position: Int)
    }

    private val items: Array<CharSequence>
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val segmentRect = RectF()
    private var itemClickListener: OnClickListener? = null
    private var changeListener: OnChangeListener? = null
    private var changeEnable = true
    private var laidOut = false

    /** Moves the check without telling the change listener. */
    var currentPosition = 0
        set(value) {
            field = value
            invalidate()
        }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton)
        items = typedArray.getTextArray(R.styleable.SwitchButton_switchItems) ?: arrayOf()
        typedArray.recycle()
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = 14 * resources.displayMetrics.scaledDensity
    }

    fun setItemClickListener(listener: OnClickListener?) {
        itemClickListener = listener
    }

    fun setOnChangeListener(listener: OnChangeListener?) {
        changeListener = listener
    }

    fun setChangeEnable(enable: Boolean) {
        changeEnable = enable
    }

    /** Moves the check and tells the change listener when the position differs. */
    fun setCheckedPosition(position: Int) {
        if (position == currentPosition) {
            return
        }
        currentPosition = position
        changeListener?.onChange(position)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!laidOut) {
            laidOut = true
            changeListener?.onChange(currentPosition)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && items.isNotEmpty() && width > 0) {
            val position = (event.x / (width.toFloat() / items.size)).toInt().coerceIn(0, items.size - 1)
            itemClickListener?.onClick(this)
            if (changeEnable) {
                setCheckedPosition(position)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (items.isEmpty()) {
            return
        }
        val segmentWidth = width.toFloat() / items.size
        val baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f
        for (i in items.indices) {
            segmentRect.set(segmentWidth * i, 0f, segmentWidth * (i + 1), height.toFloat())
            if (i == currentPosition) {
                paint.color = Color.WHITE
                canvas.drawRoundRect(segmentRect, height / 2f, height / 2f, paint)
                paint.color = Color.BLACK
            } else {
                paint.color = Color.WHITE
            }
            canvas.drawText(items[i].toString(), segmentRect.centerX(), baseline, paint)
        }
    }
}
