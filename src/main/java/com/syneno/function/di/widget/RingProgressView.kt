/*
 * Draws a circular progress ring: a full circle in the track color, then an arc in the progress
 * color that starts at the top and sweeps the current progress divided by maxProgress, times 360
 * degrees. init reads the colors, stroke width and both progress values from styled attributes.
 * start runs a background thread that adds 1 to the progress every 60 ms and wraps it back to 0
 * once it reaches 100. stop resets the progress to 0 and interrupts that thread. The thread and
 * stop both lock on the view itself, and setCurrentProgress uses postInvalidate so it can be
 * called off the UI thread.
 */
package com.syneno.function.di.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.android.absbase.utils.ScreenUtils
import com.syneno.R

/**
 * 环形进度条
 */
class RingProgressView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(mContext, attrs, defStyleAttr) {
    private var progressThread: Thread? = null
    private val paint: Paint
    private var trackColor = -0xff0100
    private var progressColor = -0x10000
    private var strokeWidth = 10
    var mCurrentProgress = 60
    var maxProgress = 100
    /**
     * Only the measured width is kept and it is used for both axes, so the ring is a circle of
     * that width anchored at the top-left.
     */
    private var measuredWidth = 0

    fun getCurrentProgress(): Int {
        return mCurrentProgress
    }

    fun setCurrentProgress(currentProgress: Int) {
        this.mCurrentProgress = currentProgress
        postInvalidate()
    }

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth = getMeasuredWidth()
    }

    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (measuredWidth / 2).toFloat()
        val h = (measuredWidth / 2).toFloat()
        // The radius is inset by half the stroke so the stroke stays inside the view: a width of
        // 200 and a stroke of 10 give center 100 and radius 95.
        val radiuscirbe = (measuredWidth / 2 - strokeWidth / 2).toFloat()
        paint.setAntiAlias(true)
        paint.style = Paint.Style.STROKE
        paint.setStrokeWidth(strokeWidth.toFloat())
        //画出圆形区域
        paint.color = trackColor
        canvas.drawCircle(w, h, radiuscirbe, paint)
        // The arc bounds use the same inset, so the arc lies on the track circle: for width 200
        // and stroke 10 the box spans 5 to 195.
        val oval = RectF(
            (strokeWidth / 2).toFloat(),
            (strokeWidth / 2).toFloat(),
            (measuredWidth - strokeWidth / 2).toFloat(),
            (measuredWidth - strokeWidth / 2).toFloat()
        )
        // The sweep is computed in integer math before the float conversion: progress 60 of max
        // 100 gives 216 degrees, while 1 of 720 gives 0.
        paint.color = progressColor
        //画圆弧，-90 表示从顶部开始
        canvas.drawArc(
            oval, -90f,
            (mCurrentProgress * 360 / maxProgress).toFloat(), false, paint
        )

        paint.setStrokeWidth(0f)
    }

    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Any earlier updater is interrupted before the new thread is created, so repeated calls
     * replace the loop instead of adding another.
     */
    fun start(time: Int?) {
        progressThread?.interrupt()
        progressThread = Thread(Runnable {
            try {
                while (!Thread.currentThread().isInterrupted) {
                    var progress = getCurrentProgress()
                    // The wrap compares against 100, not maxProgress.
                    if (progress >= 100) {
                        progress = 0
                    }

                    // An interrupt during the sleep throws InterruptedException, which ends the
                    // loop through the catch.
                    Thread.sleep(60)
                    progress += 1

                    // stop() resets and interrupts while holding this same lock. Rechecking the
                    // flag inside the lock keeps an interrupted thread from writing over the reset
                    // 0.
                    synchronized(this@RingProgressView) {
                        if (!Thread.currentThread().isInterrupted) setCurrentProgress(progress)
                    }
                    postInvalidate() //在非UI线程刷新视图
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        })

        //开启线程
        progressThread!!.start()
    }

    fun stop() {
        synchronized(this) {
            setCurrentProgress(0)

            //中断线程
            if (progressThread != null) progressThread!!.interrupt()
            progressThread = null
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The animation restarts only if a thread field is still set. onDetachedFromWindow
        // interrupts the thread but leaves the field in place, while stop() clears it, so a
        // stopped view stays still after reattaching.
        if (progressThread != null) start(null)
    }

    override fun onDetachedFromWindow() {
        progressThread?.interrupt()
        super.onDetachedFromWindow()
    }

    /**
     * Attributes are read by index 0 to 4 of R.styleable.RingProgressView. The stroke width
     * defaults to 10 dp converted to pixels and truncated to Int.
     */
    init {
        //获取自定义属性
        val typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.RingProgressView)
        trackColor = typedArray.getColor(2, trackColor)
        progressColor =
            typedArray.getColor(3, progressColor)
        strokeWidth = typedArray.getDimension(
            4,
            ScreenUtils.dpToPx(10f).toFloat()
        ).toInt()
        mCurrentProgress =
            typedArray.getInt(0, mCurrentProgress)
        maxProgress = typedArray.getColor(1, maxProgress)
        typedArray.recycle()
        paint = Paint()
        paint.setAntiAlias(true)
    }
}
