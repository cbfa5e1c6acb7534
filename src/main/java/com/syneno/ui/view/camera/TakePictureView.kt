/*
 * Round shutter button that takes a photo on a single tap and, when allowed, records while
 * long-pressed, reporting each action to a TakePictureActionListener. A gesture controller turns
 * raw touches into tap, long-press and release callbacks, which drive startRecording and
 * stopRecording. While recording, a main-thread handler reposts a tick about every frame that
 * stores the elapsed time and redraws, and draw turns that time into a gradient arc around the
 * filled circle. Recording ends on release, on cancel or once maxDuration passes, and the button
 * grows while recording and shrinks back afterwards.
 */
package com.syneno.ui.view.camera

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.Settings
import com.alexvasilkov.gestures.State
import com.alexvasilkov.gestures.views.interfaces.GestureView
import com.android.absbase.utils.DimenUtils
import com.syneno.R

class TakePictureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr), GestureView {
    var mTakePictureActionListener: TakePictureActionListener? = null
    private val context: Context
    private var strokePaint: Paint? = null
    private var fillPaint: Paint? = null
    private var startColor = 0
    private var endColor = 0
    private var circleWidth = 0f
    private var circleHeight = 0f
    private var strokeWidth = 0f
    private var shutterStartColor = 0
    private var shutterEndColor = 0
    /**
     * Scale the view animates to when recording starts and back from when it stops; init sets it
     * to 1.5.
     */
    private var scaleFactor = 0f
    private var animDuration: Long = 0
    private var modePhoto = 0
    private val modeVideo = 1
    /**
     * Chooses how draw renders progress: in photo mode the arc grows, in video mode it shrinks.
     */
    private var captureMode = modePhoto
    private var maxDuration: Long = 0
    private var pressStartTime: Long = 0
    private var recording = false
    /**
     * Milliseconds elapsed since pressStartTime, read by draw to size the arc.
     */
    private var progressTime: Long = 0
    private var handler: Handler? = null
    /**
     * Arc inset: the progress ring's bounds sit radius/2 inside the circle on each side.
     */
    private var radius = 0
    private var frameDelay: Long = 0
    var canRecordVideo = true
    /**
     * Copy of the last down event, given to onScroll as the drag origin.
     */
    private var lastMotionEvent: MotionEvent? = null
    private var controller: GestureController? = null
    private var bitmap: Bitmap? = null
    private var arcRect: RectF? = null
    private var drawFilter: PaintFlagsDrawFilter? = null

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (canvas == null) return
        val saveCount = canvas.save()
        // Filled shutter circle centred on the pivot, which defaults to the view centre.
        canvas.drawCircle(pivotX, pivotY, circleWidth / 2, fillPaint!!)
        if (bitmap != null) {
            // Optional icon from the layout attribute, centred on the same point.
            canvas.drawBitmap(bitmap!!, pivotX - bitmap!!.width / 2, pivotY - bitmap!!.height / 2, strokePaint)
        }
        if (recording && arcRect != null) {
            if (captureMode == modePhoto) {
                // Photo mode: the arc sweeps clockwise from 12 o'clock in proportion to elapsed
                // time, e.g. 7500 of 30000 ms gives a 90° arc.
                canvas.drawArc(arcRect!!, -90f, 360 * (progressTime / maxDuration.toFloat()), false, strokePaint!!)
            } else if (captureMode == modeVideo) {
                // Video mode: the start angle advances while the sweep shrinks, so only the
                // remaining part shows, e.g. at 7500 ms the arc starts at 0° and sweeps 270°.
                canvas.drawArc(arcRect!!, -90 + 360 * (progressTime / maxDuration.toFloat()), 360 * ((maxDuration - progressTime) / maxDuration.toFloat()), false, strokePaint!!)
            }
        }
        canvas.restoreToCount(saveCount)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Uses the measured size if it is known, otherwise falls back to the same dimension
        // resource that init uses.
        circleWidth = getWidth().toFloat()
        circleHeight = getHeight().toFloat()
        if (circleWidth == 0f) circleWidth = DimenUtils.getDimension(R.dimen.camera_effect_edit_bottom_take_picture_width)
        if (circleHeight == 0f) circleHeight = DimenUtils.getDimension(R.dimen.camera_effect_edit_bottom_take_picture_width)
    }

    private fun setProgress(progress: Long) {
        progressTime = progress
        invalidate()
    }

    private fun setupGestures() {
        isLongClickable = true
        // Gesture controller that interprets every touch handed to it from onTouchEvent.
        controller = GestureController(this)
        controller!!.settings
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setFitMethod(Settings.Fit.INSIDE)
                .setBoundsType(Settings.Bounds.INSIDE)
                .setMinZoom(0.5f)
                .setMaxZoom(0f)
                .setImage(1, 1)
                .enableGestures()
        controller!!.setOnGesturesListener(object : GestureController.SimpleOnGestureListener() {
            override fun onDown(event: MotionEvent) {
                super.onDown(event)
                // Copied with obtain because the framework reuses the original event after
                // dispatch.
                lastMotionEvent = MotionEvent.obtain(event)
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (mTakePictureActionListener != null) {
                    // A confirmed single tap, one not followed by a second tap, means take a
                    // photo.
                    mTakePictureActionListener!!.onTakePicture()
                }
                return super.onSingleTapConfirmed(e)
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return super.onSingleTapUp(e)
            }

            override fun onUpOrCancel(e: MotionEvent) {
                // Any release or cancel ends a recording in progress; stopRecording ignores it
                // otherwise.
                stopRecording()
                super.onUpOrCancel(e)
            }

            override fun onLongPress(e: MotionEvent) {
                // Holding the button starts video recording unless canRecordVideo is false.
                if (canRecordVideo) startRecording(e)
                super.onLongPress(e)
            }
        })

        controller!!.addOnStateChangeListener(object : GestureController.OnStateChangeListener {
            override fun onStateChanged(state: State) {
                invalidate()
            }

            override fun onStateReset(oldState: State, newState: State) {
                invalidate()
            }
        })
    }

    override fun getController(): GestureController {
        return controller!!
    }

    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            val curTime = System.currentTimeMillis()
            // Elapsed time since the press; past maxDuration the recording stops itself, e.g.
            // 30016 ms ends it, while 29990 ms redraws and schedules the next tick frameDelay (16
            // ms) later.
            val progress = curTime - pressStartTime
            if (progress > maxDuration) {
                stopRecording()
            } else {
                setProgress(progress)
                if (handler != null) handler!!.postDelayed(this, frameDelay)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes the ticks that onDetachedFromWindow removed if a recording is still on.
        if (recording && handler != null) handler!!.post(progressRunnable)
    }

    override fun onDetachedFromWindow() {
        // Removes pending ticks so the runnable stops reposting itself while the view is detached.
        if (handler != null) handler!!.removeCallbacks(progressRunnable)
        super.onDetachedFromWindow()
    }

    private fun stopRecording() {
        // Guarded by recording, so repeated release events call onStopRecord only once.
        if (recording) {
            if (mTakePictureActionListener != null) {
                mTakePictureActionListener!!.onStopRecord()
            }
            // Clears every pending tick and message on this handler, which ends the progress loop.
            if (handler != null) handler!!.removeCallbacksAndMessages(null)
            ObjectAnimator.ofFloat(this, "scaleX", scaleFactor, 1f).setDuration(animDuration).start()
            ObjectAnimator.ofFloat(this, "scaleY", scaleFactor, 1f).setDuration(animDuration).start()
            // With recording false, the next draw no longer shows the arc.
            recording = false
            invalidate()
        }
    }

    private fun startRecording(e: MotionEvent) {
        if (!recording) {
            pressStartTime = System.currentTimeMillis()
            if (mTakePictureActionListener != null) {
                mTakePictureActionListener!!.onStartRecord()
            }
            recording = true
            ObjectAnimator.ofFloat(this, "scaleX", 1f, scaleFactor).setDuration(animDuration).start()
            ObjectAnimator.ofFloat(this, "scaleY", 1f, scaleFactor).setDuration(animDuration).start()
            setProgress(0)
            // Starts the tick loop; each tick reposts itself until stopRecording runs or the time
            // limit passes.
            if (handler != null) handler!!.post(progressRunnable)
        }
    }

    private fun isViewAllowed(currEvent: View): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE) {
            // Drags during a recording are reported with the copied down event as origin and zero
            // distances.
            if (recording && mTakePictureActionListener != null) {
                mTakePictureActionListener!!.onScroll(lastMotionEvent, event, 0f, 0f)
            }
        }
        // Every event, moves included, goes to the controller, whose result becomes this method's
        // return value.
        return controller!!.onTouch(this, event)
    }

    init {
        this.context = context
        strokePaint = Paint()
        fillPaint = Paint()
        startColor = DimenUtils.getColor(R.color.camera_take_picture_circle_start)
        endColor = DimenUtils.getColor(R.color.camera_take_picture_circle_end)
        circleWidth = DimenUtils.getDimension(R.dimen.camera_effect_edit_bottom_take_picture_width)
        circleHeight = DimenUtils.getDimension(R.dimen.camera_effect_edit_bottom_take_picture_width)
        strokeWidth = DimenUtils.getDimension(R.dimen.camera_effect_edit_bottom_take_picture_stroke)
        shutterStartColor = DimenUtils.getColor(R.color.shutter_start_color)
        shutterEndColor = DimenUtils.getColor(R.color.shutter_end_color)
        scaleFactor = 1.5f
        animDuration = 200
        captureMode = modePhoto
        maxDuration = 30000
        radius = DimenUtils.getDimension(R.dimen.camera_effect_edit_take_picture_radius).toInt()
        frameDelay = 16.toLong()
        canRecordVideo = true
        // Handler on the main looper, so ticks run on the UI thread where invalidate is allowed.
        handler = Handler(getContext().getMainLooper())
        if (attrs != null) {
            val ta = getResources().obtainAttributes(attrs, R.styleable.TakePictureView)
            // Index 0 of the styleable gives the icon resource id, with -1 when the attribute is
            // absent.
            val res = ta.getResourceId(0, -1)
            bitmap = BitmapFactory.decodeResource(getResources(), res)
            ta.recycle()
        }
        arcRect = RectF()
        // Bounds depend on the size fields set above, e.g. circleWidth 200 and radius 20 give (10,
        // 10, 190, 190).
        arcRect!!.set(radius / 2f, radius / 2f, circleWidth - radius / 2f, circleHeight - radius / 2f)
        // Both gradients run diagonally from the top-left corner to (circleWidth, circleHeight).
        strokePaint!!.shader = LinearGradient(0f, 0f, circleWidth, circleHeight, startColor, endColor, Shader.TileMode.CLAMP)
        strokePaint!!.isAntiAlias = true
        strokePaint!!.isFilterBitmap = true
        drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
        strokePaint!!.style = Paint.Style.STROKE
        strokePaint!!.strokeWidth = strokeWidth
        fillPaint!!.shader = LinearGradient(0f, 0f, circleWidth, circleHeight, shutterStartColor, shutterEndColor, Shader.TileMode.CLAMP)
        fillPaint!!.isAntiAlias = true
        fillPaint!!.isFilterBitmap = true
        drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
        fillPaint!!.style = Paint.Style.FILL
        // Runs last; getController and onTouchEvent need controller to be set.
        setupGestures()
    }
}
