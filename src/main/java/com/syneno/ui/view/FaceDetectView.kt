/*
 * Draws a full-screen shade with an oval hole and a face outline bitmap in it, over a Lottie scan
 * animation and a tip text. onFinishInflate must run before startDetect or stopDetect, because it
 * binds the lateinit child views and sets the shade color. startDetect plays the scan once, and
 * ScanAnimationListener then restarts it looping while the overlay is not GONE. stopDetect
 * detaches that listener, cancels and hides the animation, and restores the placement tip.
 */
package com.syneno.ui.view

import android.animation.Animator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.syneno.R
import com.syneno.function.camera.DisplayHelper

class FaceDetectView : FrameLayout, View.OnTouchListener {

    private lateinit var animView: LottieAnimationView
    private lateinit var tipView: TextView

    private var scanWidth = DimenUtils.getDimension(R.dimen.age_camera_scan_width)
    private var scanHeight = DimenUtils.getDimension(R.dimen.age_camera_scan_height)
    private var scanStore = DimenUtils.getDimension(R.dimen.age_camera_scan_store)
    private var scanTop = DimenUtils.getDimension(R.dimen.age_camera_scan_top)
    private var shadowColor: Int = DimenUtils.getColor(R.color.detect_ellipse_shadow)

    private lateinit var drawFilter: PaintFlagsDrawFilter

    private var paint: Paint = Paint()

    private var faceSetDrawable: Drawable = resources.getDrawable(R.drawable.time_machine_face_set)
    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    /**
     * The left edge centers the face bitmap by its own pixel width; for example, a 1080 px screen
     * and a 600 px bitmap give 240. The right edge adds scanWidth, and the oval spans scanTop to
     * scanTop + scanHeight vertically.
     */
    private var ellipseRect: RectF = RectF((ScreenUtils.getScreenWidth() - (faceSetDrawable as BitmapDrawable).bitmap.width) / 2f, scanTop,
            (ScreenUtils.getScreenWidth() - (faceSetDrawable as BitmapDrawable).bitmap.width) / 2f + scanWidth, scanTop + scanHeight)
    /**
     * Sized to the full screen rather than the view's measured size, so the shade and the layer
     * bounds follow the display.
     */
    private var canvasRect: RectF = RectF(0f, 0f, ScreenUtils.getScreenWidth().toFloat(), DisplayHelper.getScreenHeight().toFloat())

    private val scanListener: ScanAnimationListener = ScanAnimationListener(this)

    init {
        // A layout without a background skips onDraw unless told it draws itself.
        setWillNotDraw(false)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (canvas != null) {
            // Shade the whole view, clear an oval hole and draw the face outline inside it
            val recordFlag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The saveLayer overload that takes only bounds and paint exists from Lollipop on,
                // so older versions use the flags variant. Drawing into a separate layer confines
                // the CLEAR oval to the shade, so after restore whatever lies beneath this view
                // shows through the oval.
                canvas.saveLayer(canvasRect, paint)
            } else {
                canvas.saveLayer(canvasRect, paint, Canvas.ALL_SAVE_FLAG)
            }
            canvas.drawRect(canvasRect, paint)
            paint.xfermode = clearXfermode
            canvas.drawOval(ellipseRect, paint)
            // Reset before the bitmap draw, otherwise the outline and the next frame's shade would
            // be cleared too.
            paint.xfermode = null
            canvas.drawBitmap((faceSetDrawable as BitmapDrawable).bitmap, null, ellipseRect, paint)

            canvas.restoreToCount(recordFlag)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        animView = findViewById(R.id.anim_view)
        tipView = findViewById(R.id.face_detect_tip)
        tipView.text = DimenUtils.getString(R.string.camera_age_place_tip)
        setOnTouchListener(this)
        with(paint) {
            isAntiAlias = true
            isFilterBitmap = true
            drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)
            strokeWidth = scanStore
            // This fill color is what the shade rectangle in onDraw is painted with.
            color = shadowColor
        }
    }

    fun startDetect() {
        // Stops first, so the shared listener is never attached twice and a running scan restarts
        // from the beginning.
        stopDetect()
        this.animView.visibility = View.VISIBLE
        animView.addAnimatorListener(scanListener)
        with(animView) {
            setImageAssetsFolder("images/")
            setAnimation("face_scan.json")
            // The first pass runs once, and its end callback switches to looping playback.
            loop(false)
            playAnimation()
        }
        this.tipView.text = DimenUtils.getString(R.string.camera_age_detect_tip)
    }

    fun stopDetect() {
        // The listener is removed before cancelling, so an end callback raised during cancellation
        // cannot restart the scan.
        animView.removeAnimatorListener(scanListener)
        animView.cancelAnimation()
        animView.refreshDrawableState()
        tipView.text = DimenUtils.getString(R.string.camera_age_place_tip)
        animView.visibility = View.GONE
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returning true consumes every touch, so touches don't reach views behind this overlay.
        return true
    }

    class ScanAnimationListener(private val view: FaceDetectView) : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            // Checks the whole overlay's visibility, not the animation view's, so hiding the
            // overlay ends the restart chain.
            if (view.visibility == View.GONE) {
                return
            }
            view.animView.setImageAssetsFolder("images/")
            view.animView.setAnimation("face_scan.json")
            view.animView.loop(true)
            view.animView.playAnimation()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }

    }
}
