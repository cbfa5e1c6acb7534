/*
 * Holds a stack of stickers (emoji, text, image and frame-sequence beans) on top of an edited
 * picture, draws them rotated and clipped to a bound rectangle, and turns touches into selection,
 * moving, pinching, corner rotate-and-scale and edge-handle adjustments. The list `beans` is both
 * the draw order and the hit-test order; the selection is tracked by `selectIndex` into that list
 * and by `selectedBean`. onTouchEvent sets `touchState` on a down, applies changes on each move
 * and settles pending delete, edit and listener callbacks on release, while onDraw reads the same
 * state to choose clipping and which handle icons to show. Bean rects live in raw screen
 * coordinates and are shifted by `viewRect` for drawing, so the first layout must finish before
 * touches or clipping work. Every redraw request funnels through one queued handler message.
 */
package com.syneno.function.edit.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.android.absbase.AppContext
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.DensityUtils
import com.android.absbase.utils.DimenUtils
import com.syneno.R
import com.syneno.bean.EditEmojiBean
import com.syneno.bean.EmojiBean
import com.syneno.bean.ImageCropBean
import com.syneno.function.adjust.FilterAdjustItem
import com.syneno.function.camera.filter.GPUImageFilterTools
import com.syneno.function.edit.ImageBean
import com.syneno.function.edit.Sticker
import com.syneno.function.edit.TextSticker
import com.syneno.function.sticker.StickerEditController
import com.syneno.function.sticker.emoji.ui.EmojiPanelCallbacks
import com.syneno.log.Logger
import com.syneno.utils.TouchConfig
import com.syneno.utils.ViewUtils
import java.lang.ref.WeakReference
import java.util.LinkedList
import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Acts as the StickerEditController for the emoji panel: those overrides forward to the current
 * bean only when its type is 1. As an ImageCropBean.Callback it just schedules a redraw.
 */
class MediaContainerView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        FrameLayout(context, attrs, defStyleAttr), ImageCropBean.Callback, StickerEditController {

    /**
     * The companion values are resolved once, when the class is first loaded, and are then shared
     * by every instance.
     */
    companion object {
        /**
         * The only message code RefreshHandler reacts to. requestRedraw checks hasMessages with
         * it, so at most one redraw message is ever queued.
         */
        private const val REFRESH_VIEW = 257
        private var dragToDeleteText: String = DimenUtils.getString(R.string.drag_to_delete)
    }

    /**
     * Delegates to the two-argument constructor, so it also gets setWillNotDraw(false) and the
     * hardware layer. Calling the three-argument primary constructor directly skips both, and
     * onDraw may then not run.
     */
    constructor(context: Context) : this(context, null)

    /**
     * Receives gesture results and list changes. onBeanTouched gets the selected sticker plus
     * `textTouch`, which is true only when the tap landed on the body of the bean that was already
     * selected.
     */
    interface ContainerListener {
        fun onLongPress()

        fun onBeanTouched(sticker: Sticker?, touchedBody: Boolean)

        fun onBeanSelected(sticker: Sticker)

        fun onTouchDown()

        fun onDragEnd()

        fun onBeanAdded(sticker: Sticker)

        fun onBeanRemoved(index: Int, sticker: Sticker?)

        fun onTransformStart()
    }

    interface ItemSelectedListener {
        fun onItemSelected()
    }

    /**
     * Index of the selected bean in `beans`, or -1. findBeanIndex moves a newly hit bean to the
     * end, so a new selection always gets the last index. Every removal path resets this to -1
     * because indices shift.
     */
    var selectIndex: Int = -1
        private set
    /**
     * Set on ACTION_DOWN over the top-left corner handle and acted on at release by deleting the
     * selected bean. A move past the threshold clears it, so a drag that starts on the handle does
     * not delete.
     */
    private var pendingLeft: Boolean = false
    /**
     * Set on ACTION_DOWN over the bottom-left corner handle, which is only checked while the
     * setting icon is shown. At release it switches an emoji bean into edit mode; a move past the
     * threshold cancels it.
     */
    private var pendingRight: Boolean = false
    /**
     * When true, onDraw paints a filled and stroked circle at the centre of boundRect, with a
     * radius the selected bean supplies.
     */
    private var drawPaintWidthCircle: Boolean = false
    /**
     * True only while a paint drag in edit mode has moved. It draws a circle of the same radius at
     * the finger.
     */
    private var drawCircleOnTouch: Boolean = false
    /**
     * Angle between the two pointers, in degrees, and their distance at the previous pinch step.
     * ACTION_POINTER_DOWN seeds both; starting the distance at 1 keeps the first ratio away from a
     * division by zero.
     */
    private var lastAngle: Float = 0.toFloat()
    private var lastDistance: Float = 1.0f
    /**
     * Last touch point in raw screen coordinates, minus translationY. After each applied move it
     * is replaced by the current point, so every move works on an incremental delta.
     */
    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var textMode: Boolean = false
    // -1: nothing, 2: dragging the body, 3: pinch, 4: released, 5: moving back, 6: corner handle, 7-10: edge handles
    private var touchState: Int = -1
    /**
     * Set when a down or second finger lands on a bean and cleared by the first real move or pinch
     * step. If it is still true at release, the gesture counts as a tap and onBeanTouched fires.
     */
    private var touchHandled: Boolean = false
    /**
     * True while a touch inside the edited bean is painting or deforming it (edit mode with
     * canPaint set).
     */
    private var dragging: Boolean = false
    /**
     * Edit mode for an emoji bean, entered by releasing on the bottom-left handle. It stays on
     * until refresh() or hide() clears it, and while it is on touches paint instead of moving
     * beans.
     */
    private var editing: Boolean = false
    /**
     * Set after each body drag step when the bean's rect lies wholly outside the bounds. At
     * release it starts the return animation.
     */
    private var needReturn: Boolean = false
    private var touchable = true
    private var stickerEditListener: EmojiPanelCallbacks.SimpleCallback? = null
    private var stickerSettingListener: EmojiPanelCallbacks.EditCallback? = null

    /**
     * Kept next to selectIndex by the touch code. Removal paths reset only selectIndex, so code
     * that reads this field should not assume the sticker is still in `beans`.
     */
    private var selectedBean: Sticker? = null
    /**
     * `moved` records whether a paint drag actually changed the bean, so that release commits it.
     * `moveStarted` becomes true once the finger passes the move threshold and stays true until
     * release.
     */
    private var moved: Boolean = false
    private var moveStarted: Boolean = false
    private var animator: ValueAnimator? = null

    private var itemSelectedListener: ItemSelectedListener? = null

    /**
     * Stickers added through addBean, addImageBean or addEmoji, in the order they were added. Its
     * positions give currentSelectSrcIndex, and clearAddedBeans uses it to remove user additions.
     */
    private val addedBeans = LinkedList<Sticker>()

    /**
     * Only cancelled and cleared in releaseAnimators.
     */
    private var animatorTwo: ValueAnimator? = null

    /**
     * Return animation started by animateBack. releaseAnimators cancels it, which snaps the bean
     * to its end position.
     */
    private var reBackAnim: ValueAnimator? = null

    /**
     * Set when ACTION_DOWN hits no bean; no timer is involved. In text mode, a release with this
     * set places a placeholder text at the down point.
     */
    private var longPressed: Boolean = false
    /**
     * When true, the selected bean is drawn unrotated into bitmapRect, and a bean dragged out of
     * bounds is not animated back.
     */
    private var bitmapMode: Boolean = false

    private var containerListener: ContainerListener? = null
    /**
     * Replacing the whole list invalidates directly instead of going through requestRedraw. It
     * does not touch selectIndex or addedBeans.
     */
    var beans = LinkedList<Sticker>()
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The area stickers must stay in, in raw coordinates. Setting it rebuilds clipRect only after
     * layout, because viewRect is unknown before then, and then removes beans lying wholly outside
     * it. Example: bounds (100,200,500,600) with viewRect top-left (0,150) give clipRect
     * (100,50,500,450).
     */
    var boundRect: RectF = RectF()
        set(value) {
            field = value
            if (layoutDone) {
                clipRect.set(boundRect.left - viewRect.left, boundRect.top - viewRect.top,
                        boundRect.right - viewRect.left, boundRect.bottom - viewRect.top)
            }
            removeOutOfBounds()
            requestRedraw()
        }

    internal var m: Matrix = Matrix()

    private var defaultTextColor = Color.WHITE

    /**
     * Rect of this view in the same raw coordinates as the beans, captured once on the first
     * layout.
     */
    private var viewRect: RectF = RectF()
    /**
     * boundRect in view-local coordinates. onDraw clips to it only while touchState is -1, so
     * stickers can show outside the bounds during a gesture.
     */
    private var clipRect = RectF()
    private var bottomDeleteHeight: Float = 0.toFloat()

    /**
     * One paint shared by all beans in onDraw. Its shader and color filter are replaced for every
     * bean, so nothing carries over from one bean to the next.
     */
    private val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
    }
    private val textPaint: Paint

    /**
     * When true, the selected bean gets only a solid highlight outline, with no dashed border and
     * no handle icons.
     */
    private var showBorder = false
    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // -0x1 is 0xFFFFFFFF, opaque white.
        color = -0x1
        strokeWidth = DensityUtils.dp2px(AppContext.getContext(), 2f)
    }
    private val circleFillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#33000000")
    }
    /**
     * Starts with a 16/8 dash. The edit-mode branch of onDraw replaces its pathEffect and
     * afterwards sets it to null, so borders drawn after that are solid.
     */
    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = resources.getColor(R.color.image_edit_text_bound_color)
        isAntiAlias = true
        strokeWidth = DensityUtils.dp2px(AppContext.getContext(), 1f)
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(16f, 8f), 1f)
    }

    private val highlightPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = resources.getColor(R.color.main_color_tone)
        isAntiAlias = true
        strokeWidth = DensityUtils.dp2px(AppContext.getContext(), 1f)
        style = Paint.Style.STROKE
    }
    /**
     * Turned off when a down hits empty space or misses every bean in edit mode, which hides the
     * selected bean's border and handles until the next hit.
     */
    private var drawSelectedBorder = true

    /**
     * Scratch rect reused for each bean in onDraw. After a draw it holds the view-local rect of
     * the last bean drawn, which is the selected one when one exists; setSettingSource reads it.
     */
    private var drawRect: RectF = RectF()
    private val bitmapRect: RectF = RectF()
    private var canPaint: Boolean = true
    private val operationIconSize: Float = DensityUtils.dp2px(AppContext.getContext(), 20f)
    /**
     * The handle drawables load lazily on first use, that is, on the first draw of a selected
     * bean.
     */
    private val mOperationDrawable: Drawable by lazy {
        resources.getDrawable(R.drawable.gird_icon_sticker_rotate)
    }
    /**
     * Evaluated only once. If showSettingIcon is false at the first access this stays null, even
     * after a later setHaveSetting(true).
     */
    private val mSettingDrawable: Drawable? by lazy {
        if (showSettingIcon)
            resources.getDrawable(R.drawable.gird_icon_sticker_edit)
        else
            null
    }
    private val settingIconSize = DensityUtils.dp2px(AppContext.getContext(), 14f)
    private val mDeleteDrawable: Drawable by lazy {
        resources.getDrawable(R.drawable.gird_icon_sticker_close)
    }
    private val mTouchLeftDrawable: Drawable by lazy {
        resources.getDrawable(R.drawable.gird_icon_sticker_drag_rotate)
    }
    private val mTouchRightDrawable: Drawable by lazy {
        resources.getDrawable(R.drawable.gird_icon_sticker_drag_rotate)
    }
    private val mTouchTopDrawable: Drawable by lazy {
        resources.getDrawable(R.drawable.gird_icon_sticker_drag)
    }
    private val mTouchBottomDrawable: Drawable by lazy {
        resources.getDrawable(R.drawable.gird_icon_sticker_drag)
    }
    private val vibrator: Vibrator

    /**
     * The value onTouchEvent returns when no bean claims the event. It decides whether touches on
     * empty space are consumed, and so whether this view keeps receiving the rest of that gesture.
     */
    private var fullTouchable: Boolean = false
    private var selectedRect = RectF()
    private val mDrawableDash: Float = DensityUtils.dp2px(AppContext.getContext(), 2f)
    private val mDashEffect = DashPathEffect(floatArrayOf(mDrawableDash, mDrawableDash), 1f)
    /**
     * Holds the view weakly. It is created on the constructing thread, so its messages run there.
     */
    private val refreshHandler = RefreshHandler(this)
    /**
     * Child view created by setSettingSource(true) over the selected bean. captureView and
     * setSettingSource(false) remove it.
     */
    private var gpuImageView: GPUImageView? = null
    private var filterTools: GPUImageFilterTools.FilterAdjuster? = null
    /**
     * Guards everything that needs viewRect. Touch handling ignores stickers until the first
     * layout has run.
     */
    private var layoutDone = false
    private var showSettingIcon: Boolean = true
    /**
     * True only when the down landed on the body of the already selected bean; it is passed to
     * onBeanTouched.
     */
    private var textTouch = false

    val rect: RectF
        get() = viewRect

    /**
     * Takes the largest frameCount among type-5 beans and doubles it until it reaches 1000.
     * Example: 300 becomes 600 and then 1200. The result is 0 when no type-5 bean exists or none
     * has frames.
     */
    val duration: Int
        get() {
            var max = 0
            for (bean in beans) {
                if (bean.type == 5) {
                    val c = (bean as ImageCropBean).frameCount
                    if (c > max) {
                        max = c
                    }
                }
            }
            if (max == 0) {
                return max
            }
            while (max < 1000) {
                max *= 2
            }
            return max
        }

    /**
     * Largest currentProgress among type-5 beans, or 0 when there are none.
     */
    val frame: Float
        get() {
            var max = 0f
            for (bean in beans) {
                if (bean.type == 5) {
                    val c = (bean as ImageCropBean).currentProgress
                    if (c > max) {
                        max = c
                    }
                }
            }
            return max
        }

    /**
     * Position of the selected sticker in addedBeans. It is -1 when nothing is selected or the
     * sticker was not added through this view.
     */
    val currentSelectSrcIndex: Int
        get() = addedBeans.indexOf(selectedBean)

    val beanSize: Int
        get() = beans.size

    /**
     * Runs after init. Without setWillNotDraw(false) a FrameLayout skips onDraw, and the stickers
     * would not be drawn.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        setWillNotDraw(false)
        if (isHardwareAccelerated) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    /**
     * Runs before the secondary constructor body, so textPaint and vibrator are ready before any
     * drawing or touch can happen.
     */
    init {
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = DensityUtils.sp2px(AppContext.getContext(), 15f)
        textPaint.textAlign = Paint.Align.CENTER
        this.vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Every call that does not both turn text mode on and ask for a default removes all
     * placeholder texts. Turning the mode on with addDefault adds one placeholder at the centre.
     */
    fun setTextMode(textMode: Boolean, addDefault: Boolean) {
        this.textMode = textMode
        if (addDefault && this.textMode) {
            addCenterDefaultText()
        } else {
            removeDefaultTexts()
        }
    }

    /**
     * The new placeholder goes through addBean, so it becomes selected, gets a border and fires
     * onBeanAdded.
     */
    private fun addCenterDefaultText() {
        addTextBean(TextSticker(resources.getString(R.string.default_string),
                boundRect.centerX(), boundRect.centerY(), defaultTextColor))
    }

    fun setContainerListener(listener: ContainerListener?) {
        containerListener = listener
    }

    fun setItemSelectedListener(listener: ItemSelectedListener?) {
        itemSelectedListener = listener
    }

    override fun onUpdate() {
        requestRedraw()
    }

    /**
     * viewRect and clipRect are captured on the first layout only. If the view moves on screen
     * later, hit tests and drawing keep the old offset.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!layoutDone) {
            viewRect = ViewUtils.getViewRect(this)
            clipRect.set(boundRect.left - viewRect.left, boundRect.top - viewRect.top,
                    boundRect.right - viewRect.left, boundRect.bottom - viewRect.top)
            layoutDone = true
        }
    }

    /** Finds the topmost bean under the point, moves it to the end of the list and returns its new index. */
    private fun findBeanIndex(x: Float, y: Float, emojiOnly: Boolean): Int {
        // The point is mapped through each bean's rotation matrix, so the test runs against the
        // unrotated rect. The loop goes from the top of the stack down; emojiOnly limits the
        // search to type-1 beans. Example: beans [A,B,C] with a touch on B become [A,C,B] and the
        // result is 2.
        val lastIndex = beans.size - 1
        for (i in lastIndex downTo 0) {
            val bean = beans[i]
            if (!emojiOnly || bean.type == 1) {
                val points = FloatArray(2)
                bean.getRotateMatrix().mapPoints(points, floatArrayOf(x, y))
                if (bean.rect.contains(points[0], points[1])) {
                    beans.removeAt(i)
                    beans.addLast(bean)
                    return lastIndex
                }
            }
        }
        return -1
    }

    /**
     * This and the following controller overrides act only when the current bean has type 1.
     * setPaintWidth redraws even when no emoji is selected, while setPaintMode and setPaintStyle
     * never redraw.
     */
    override fun setShowSrc(show: Boolean) {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 1) {
            val emojiBean = bean as EditEmojiBean
            emojiBean.setShowSource(show)
            requestRedraw()
        }
    }

    override fun undo() {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 1) {
            val emojiBean = bean as EditEmojiBean
            emojiBean.undo()
            requestRedraw()
        }
    }

    override fun redo() {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 1) {
            val emojiBean = bean as EditEmojiBean
            emojiBean.redo()
            requestRedraw()
        }
    }

    override fun setPaintWidth(width: Float) {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 1) {
            val emojiBean = bean as EditEmojiBean
            emojiBean.setPaintWidth(width)
        }
        requestRedraw()
    }

    override fun setScale(scale: Float) {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 1) {
            val emojiBean = bean as EditEmojiBean
            emojiBean.setScale(scale)
            requestRedraw()
        }
    }

    override fun setPaintMode(mode: Int) {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 1) {
            val emojiBean = bean as EditEmojiBean
            emojiBean.setPaintMode(mode)
        }
    }

    override fun setPaintStyle(style: Int) {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 1) {
            val emojiBean = bean as EditEmojiBean
            emojiBean.setPaintStyle(style)
        }
    }

    override fun save() {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 1) {
            val emojiBean = bean as EditEmojiBean
            emojiBean.clearHistory()
            requestRedraw()
        }
    }

    override fun clear() {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 1) {
            val emojiBean = bean as EditEmojiBean
            emojiBean.clear()
            requestRedraw()
        }
    }

    override fun deselect() {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 1) {
            val emojiBean = bean as EditEmojiBean
            emojiBean.deselect()
            requestRedraw()
        }
    }

    /**
     * The placeholder flag is cleared even when `text` is null, so the sticker stops counting as a
     * default text without its content changing.
     */
    fun setTextContent(text: String?) {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 2) {
            val textBean = bean as TextSticker
            textBean.setPlaceholder(false)
            if (text != null) {
                textBean.setText(text)
            }
            requestRedraw()
        }
    }

    /**
     * styleIndex goes to setLayerIndex and style to setStyle; align and color are set together
     * through setColors.
     */
    fun setTextLayout(align: Int, color: Int, styleIndex: Int, style: Int) {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 2) {
            val textBean = bean as TextSticker
            textBean.setColors(align, color)
            textBean.setStyle(style)
            textBean.setLayerIndex(styleIndex)
            requestRedraw()
        }
    }

    fun setTypeface(typeface: Typeface, font: String) {
        val bean = getCurrentBean()
        if (bean != null && bean.type == 2) {
            val textBean = bean as TextSticker
            textBean.setFont(typeface, font)
            requestRedraw()
        }
    }

    /**
     * The range check covers a selectIndex left stale after the list was replaced or shrunk
     * outside the removal methods.
     */
    override fun getCurrentBean(): Sticker? {
        return if (selectIndex != -1 && selectIndex < beans.size) {
            beans[selectIndex]
        } else null
    }

    override fun setCanPaint(canPaint: Boolean) {
        this.canPaint = canPaint
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false here lets the parent handle the whole gesture.
        if (!touchable) {
            return false
        }
        // Fires before the stickers are checked, so listeners hear about every down, even on an
        // empty view.
        if (event.action == MotionEvent.ACTION_DOWN) {
            containerListener?.onTouchDown()
        }
        // Handles stickers once layout is done. Without stickers, touches fall through to the
        // text-mode code at the end, which creates the first placeholder text.
        if (layoutDone && beans.size != 0) {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Only a single-finger down can select or pick a handle. Second fingers are
                    // handled under ACTION_POINTER_DOWN.
                    if (event.pointerCount == 1) {
                        downX = event.rawX
                        // Subtracting translationY keeps the touch point aligned with the raw bean
                        // rects while this view is shifted vertically.
                        downY = event.rawY - translationY

                        drawSelectedBorder = true
                        moveStarted = false
                        textTouch = false
                        // A bean is already selected, so its handles are tested before any other
                        // bean can be picked.
                        if (selectIndex >= 0 && selectIndex < beans.size) {
                            val beanTemp = beans[selectIndex]
                            selectedBean = beanTemp
                            // The down point is mapped into the bean's unrotated space, so the
                            // rect and handle tests below work on axis-aligned rects.
                            val rotatePoints = FloatArray(2)
                            beanTemp.getRotateMatrix().mapPoints(rotatePoints, floatArrayOf(downX, downY))
                            val rect: RectF = beanTemp.rect
                            val leftHandle: RectF = beanTemp.getHitRect()
                            val rightHandle: RectF = beanTemp.getCropRect()
                            val topHandle: RectF = beanTemp.getBorderRect()
                            val bottomHandle: RectF = beanTemp.getPaddedRect()
                            // d1 is the distance to the bottom-right corner (rotate and scale), d2
                            // to the top-left corner (delete) and d3 to the bottom-left corner
                            // (setting). A handle is hit within HANDLE_SIZE +
                            // HANDLE_TOUCH_PADDING. Example: right 300, bottom 400 and a mapped
                            // touch at (290,395) give d1 = √125 ≈ 11.2.
                            val d1 = Math.sqrt(((rotatePoints[0] - rect.right) * (rotatePoints[0] - rect.right)
                                    + (rotatePoints[1] - rect.bottom) * (rotatePoints[1] - rect.bottom)).toDouble())
                                    .toFloat()

                            val d2 = Math.sqrt(((rotatePoints[0] - rect.left) * (rotatePoints[0] - rect.left)
                                    + (rotatePoints[1] - rect.top) * (rotatePoints[1] - rect.top)).toDouble()).toFloat()

                            val d3 = Math.sqrt(((rotatePoints[0] - rect.left) * (rotatePoints[0] - rect.left)
                                    + (rotatePoints[1] - rect.bottom) * (rotatePoints[1] - rect.bottom)).toDouble()).toFloat()
                            // In edit mode a touch inside the bean starts painting. A touch on
                            // another emoji switches the edit target and calls onEdit. Anything
                            // else hides the border and returns fullTouchable.
                            if (editing) {
                                if (rect.contains(rotatePoints[0], rotatePoints[1])) {
                                    if (canPaint) {
                                        dragging = true
                                        moved = false
                                        drawCircleOnTouch = false
                                        if (beanTemp is EditEmojiBean) {
                                            // Drag coordinates are given relative to the rect's
                                            // top-left; transformByPoints on move uses the same
                                            // origin.
                                            beanTemp.beginDrag(downX - rect.left, downY - rect.top)
                                        } else if (beanTemp is ImageBean) {
                                            beanTemp.beginDrag(downX - rect.left, downY - rect.top)
                                        }
                                    }
                                    beanTemp.setHidden(true)
                                    touchState = -1
                                    requestRedraw()
                                    return true
                                }
                                val emojiIndex = findBeanIndex(downX, downY, true)
                                if (emojiIndex != -1) {
                                    selectIndex = emojiIndex
                                    val bean = beans[selectIndex]
                                    selectedBean = bean
                                    bean.setHidden(true)
                                    requestRedraw()
                                    touchState = -1
                                    stickerSettingListener?.onEdit(bean)
                                    return true
                                }
                                touchState = -1
                                drawSelectedBorder = false
                                return fullTouchable
                            }
                            // Inside the selected rect the checks run in priority order: the
                            // corner handles beat the edge handles, and the edge handles beat the
                            // body. Only a body hit counts as a tap candidate and notifies
                            // onItemSelected.
                            if (rect.contains(rotatePoints[0], rotatePoints[1])) {
                                if (d1 <= EditEmojiBean.HANDLE_SIZE + TouchConfig.HANDLE_TOUCH_PADDING) {
                                    touchState = 6
                                } else if (d2 <= EditEmojiBean.HANDLE_SIZE + TouchConfig.HANDLE_TOUCH_PADDING) {
                                    pendingLeft = true
                                } else if (showSettingIcon && d3 <= EditEmojiBean.HANDLE_SIZE + TouchConfig.HANDLE_TOUCH_PADDING) {
                                    pendingRight = true
                                } else if (leftHandle.contains(rotatePoints[0], rotatePoints[1])) {
                                    touchState = 7
                                } else if (rightHandle.contains(rotatePoints[0], rotatePoints[1])) {
                                    touchState = 8
                                } else if (topHandle.contains(rotatePoints[0], rotatePoints[1])) {
                                    touchState = 9
                                } else if (bottomHandle.contains(rotatePoints[0], rotatePoints[1])) {
                                    touchState = 10
                                } else {
                                    touchState = 2
                                    touchHandled = true
                                    textTouch = true
                                    itemSelectedListener?.onItemSelected()
                                }
                                requestRedraw()
                                beanTemp.setHidden(true)
                                // The rect at the down is recorded so that animateBack can return
                                // the bean there.
                                selectedRect.set(beanTemp.rect)
                                containerListener?.onBeanSelected(beanTemp)
                                return true
                            }
                            // Corner handles extend past the rect, so they are tested again
                            // outside it. Here the bottom-left handle is checked before the
                            // top-left, the reverse of the order inside the rect.
                            if (d1 <= EditEmojiBean.HANDLE_SIZE + TouchConfig.HANDLE_TOUCH_PADDING) {
                                beanTemp.setHidden(true)
                                requestRedraw()
                                touchState = 6
                                return true
                            }
                            if (showSettingIcon && d3 <= EditEmojiBean.HANDLE_SIZE + TouchConfig.HANDLE_TOUCH_PADDING) {
                                beanTemp.setHidden(true)
                                requestRedraw()
                                pendingRight = true
                                return true
                            }
                            if (d2 <= EditEmojiBean.HANDLE_SIZE + TouchConfig.HANDLE_TOUCH_PADDING) {
                                beanTemp.setHidden(true)
                                requestRedraw()
                                pendingLeft = true
                                return true
                            }
                            if (leftHandle.contains(rotatePoints[0], rotatePoints[1])) {
                                beanTemp.setHidden(true)
                                requestRedraw()
                                touchState = 7
                                return true
                            }
                            if (rightHandle.contains(rotatePoints[0], rotatePoints[1])) {
                                beanTemp.setHidden(true)
                                requestRedraw()
                                touchState = 8
                                return true
                            }
                            if (topHandle.contains(rotatePoints[0], rotatePoints[1])) {
                                beanTemp.setHidden(true)
                                requestRedraw()
                                touchState = 9
                                return true
                            }
                            if (bottomHandle.contains(rotatePoints[0], rotatePoints[1])) {
                                beanTemp.setHidden(true)
                                requestRedraw()
                                touchState = 10
                                return true
                            }

                            // No handle of the selected bean was hit, so the topmost bean under
                            // the finger, if any, becomes the new selection and a body drag
                            // starts.
                            val index = findBeanIndex(downX, downY, false)
                            if (index != -1) {
                                touchHandled = true
                                touchState = 2
                                selectIndex = index
                                val bean = beans[selectIndex]
                                selectedBean = bean
                                bean.setHidden(true)
                                selectedRect.set(bean.rect)
                                requestRedraw()
                                itemSelectedListener?.onItemSelected()
                                containerListener?.onBeanSelected(bean)
                                return true
                            }
                            // Empty space: the border is hidden, longPressed is armed for text
                            // mode and onLongPress fires. The event then falls through to return
                            // fullTouchable.
                            touchState = -1
                            drawSelectedBorder = false
                            longPressed = true
                            containerListener?.onLongPress()
                        } else {
                            // No valid selection yet, so only a body hit on some bean is possible.
                            val index = findBeanIndex(downX, downY, false)
                            if (index != -1) {
                                touchHandled = true
                                touchState = 2
                                selectIndex = index
                                val bean = beans[selectIndex]
                                selectedBean = bean
                                bean.setHidden(true)
                                selectedRect.set(bean.rect)
                                requestRedraw()
                                itemSelectedListener?.onItemSelected()
                                containerListener?.onBeanSelected(bean)
                                return true
                            }
                            touchState = -1
                            drawSelectedBorder = false
                            longPressed = true
                            containerListener?.onLongPress()
                        }
                    }
                }

                // Lifting one finger of a pinch (ACTION_POINTER_UP) runs the same release logic
                // and ends the gesture state.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP -> {
                    // A gesture that moved or pinched a bean always reports the event as handled;
                    // otherwise fullTouchable decides.
                    var handled = fullTouchable
                    if (touchState == 2 || touchState == 6 || touchState == 7 || touchState == 8 || touchState == 9 || touchState == 10 || touchState == 3) {
                        handled = true
                    }
                    selectedBean?.setHidden(false)
                    // removeBean fires onBeanRemoved and, in text mode, may add a new placeholder
                    // first.
                    if (pendingLeft) {
                        pendingLeft = false
                        removeBean(selectIndex)
                    }
                    // Only an emoji bean enters edit mode; for other types the pending flag is
                    // simply dropped.
                    if (pendingRight) {
                        pendingRight = false
                        val bean = selectedBean
                        if (bean != null && bean.type == 1) {
                            editing = true
                            stickerEditListener?.onComplete()
                        }
                    }
                    // A tap on a bean. In text mode, tapping a text whose content is no longer the
                    // default removes the other placeholders, and tapping a non-text sticker
                    // removes them all. The state then becomes 4 until it is reset below.
                    if (event.pointerCount == 1 && touchHandled) {
                        if (textMode) {
                            if (getCurrentBean() != null && getCurrentBean() is TextSticker) {
                                if (resources.getString(R.string.default_string) != (selectedBean as TextSticker).text) {
                                    removeDefaultTexts()
                                }
                            } else {
                                removeDefaultTexts()
                            }
                        }
                        containerListener?.onBeanTouched(selectedBean, textTouch)
                        touchState = 4
                    }
                    // A tap on empty space inside the bounds in text mode moves the placeholder to
                    // the tap. A selected placeholder is removed by index; otherwise all
                    // placeholders are removed. Either way at most one placeholder remains.
                    if (textMode && event.pointerCount == 1 && longPressed && boundRect.contains(downX, downY)) {
                        if (getCurrentBean() != null && getCurrentBean() is TextSticker
                                && resources.getString(R.string.default_string) == (selectedBean as TextSticker).text) {
                            beans.removeAt(selectIndex)
                            addTextBean(TextSticker(resources.getString(R.string.default_string), downX, downY, defaultTextColor))
                        } else {
                            removeDefaultTexts()
                            addTextBean(TextSticker(resources.getString(R.string.default_string), downX, downY, defaultTextColor))
                        }
                    }
                    if (handled) {
                        containerListener?.onDragEnd()
                    }
                    // needReturn reflects only the last drag step, so a bean dragged out and back
                    // in does not animate.
                    if (!bitmapMode && needReturn) {
                        val bean = selectedBean
                        if (bean != null) {
                            animateBack(bean.rect)
                        }
                    }
                    needReturn = false
                    moveStarted = false
                    touchHandled = false
                    longPressed = false
                    // Outside edit mode the gesture state always resets. In edit mode it is kept,
                    // and a paint drag that moved is committed through finishEdit, followed by
                    // onDismiss.
                    if (!editing) {
                        touchState = -1
                    } else if (dragging && moved) {
                        drawCircleOnTouch = false
                        val bean = selectedBean
                        if (bean is EditEmojiBean) {
                            bean.finishEdit()
                        } else if (bean is ImageBean) {
                            bean.finishEdit()
                        }
                        stickerSettingListener?.onDismiss()
                    }

                    dragging = false
                    requestRedraw()
                    return handled
                }

                MotionEvent.ACTION_MOVE -> {
                    // Two-finger transform, only after ACTION_POINTER_DOWN set state 3. The first
                    // distance change within touch slop is swallowed while touchHandled is set;
                    // once exceeded, every step applies. Example: a distance going from 200 to 220
                    // scales by 1.1.
                    if (!editing && event.pointerCount > 1 && touchState == 3) {
                        val currentDistance = pointerDistance(event)
                        if (touchHandled && Math.abs(currentDistance - lastDistance) <= ViewConfiguration.getTouchSlop()) {
                            return true
                        }

                        containerListener?.onTransformStart()
                        touchHandled = false
                        val dAngle = pointerAngle(event) - lastAngle
                        val dScale = currentDistance / lastDistance
                        selectedBean?.rotate(dAngle)
                        selectedBean?.scale(dScale)
                        // The angle and distance are stored after applying, so each step rotates
                        // and scales only by the change since the last step.
                        lastAngle = pointerAngle(event)
                        lastDistance = currentDistance
                        requestRedraw()
                        return true
                    }
                    val x = event.rawX
                    val y = event.rawY - translationY

                    val dx = x - downX
                    val dy = y - downY
                    // Nothing moves until the finger travels MOVE_THRESHOLD from the down point on
                    // either axis. After that, moveStarted stays set, so later small steps apply
                    // too.
                    if (!moveStarted && Math.abs(dx) < TouchConfig.MOVE_THRESHOLD && Math.abs(dy) < TouchConfig.MOVE_THRESHOLD) {
                        return fullTouchable
                    }
                    moveStarted = true
                    // A paint drag passes the previous and current points, both relative to the
                    // rect's top-left, then advances the down point.
                    if (editing && dragging) {
                        moved = true
                        drawCircleOnTouch = true
                        val bean = selectedBean
                        if (bean != null) {
                            val rect: RectF = bean.rect
                            if (bean is EditEmojiBean) {
                                bean.transformByPoints(downX - rect.left, downY - rect.top, x - rect.left, y - rect.top)
                            } else if (bean is ImageBean) {
                                bean.transformByPoints(downX - rect.left, downY - rect.top, x - rect.left, y - rect.top)
                            }
                        }
                        downX = x
                        downY = y
                        requestRedraw()
                        return fullTouchable
                    }
                    // Any real move cancels a pending delete or edit from a corner tap.
                    pendingLeft = false
                    pendingRight = false
                    when (touchState) {
                        // Body drag: moves by the delta since the last step and rechecks whether
                        // the bean is now wholly out of bounds.
                        2 -> {
                            containerListener?.onTransformStart()
                            touchHandled = false
                            longPressed = false
                            val bean = selectedBean
                            if (bean != null) {
                                bean.translate(dx, dy)
                                needReturn = isOutOfBounds(bean.rect)
                            }
                            downX = x
                            downY = y
                            requestRedraw()
                        }
                        // Corner drag: the bean derives its rotation and scale from the previous
                        // and current raw points.
                        6 -> {
                            containerListener?.onTransformStart()
                            touchHandled = false
                            longPressed = false
                            selectedBean?.rotateAndScale(downX, downY, x, y)
                            downX = x
                            downY = y
                            requestRedraw()
                        }
                        // Edge handles map both points into the bean's own frame, so the drag is
                        // measured along the bean's axes even when it is rotated. States 7 and 8
                        // use the x difference, states 9 and 10 the y difference.
                        7 -> {
                            containerListener?.onTransformStart()
                            touchHandled = false
                            longPressed = false
                            val bean = selectedBean
                            if (bean != null) {
                                val dotDown = FloatArray(2)
                                bean.getRotateMatrix().mapPoints(dotDown, floatArrayOf(downX, downY))
                                val dotUp = FloatArray(2)
                                bean.getRotateMatrix().mapPoints(dotUp, floatArrayOf(x, y))
                                bean.setOpacity(dotUp[0] - dotDown[0])
                            }
                            downX = x
                            downY = y
                            requestRedraw()
                        }
                        8 -> {
                            containerListener?.onTransformStart()
                            touchHandled = false
                            longPressed = false
                            val bean = selectedBean
                            if (bean != null) {
                                val dotDown = FloatArray(2)
                                bean.getRotateMatrix().mapPoints(dotDown, floatArrayOf(downX, downY))
                                val dotUp = FloatArray(2)
                                bean.getRotateMatrix().mapPoints(dotUp, floatArrayOf(x, y))
                                bean.setAlpha(dotUp[0] - dotDown[0])
                            }
                            downX = x
                            downY = y
                            requestRedraw()
                        }
                        9 -> {
                            containerListener?.onTransformStart()
                            touchHandled = false
                            longPressed = false
                            val bean = selectedBean
                            if (bean != null) {
                                val dotDown = FloatArray(2)
                                bean.getRotateMatrix().mapPoints(dotDown, floatArrayOf(downX, downY))
                                val dotUp = FloatArray(2)
                                bean.getRotateMatrix().mapPoints(dotUp, floatArrayOf(x, y))
                                bean.setShear(dotUp[1] - dotDown[1])
                            }
                            downX = x
                            downY = y
                            requestRedraw()
                        }
                        10 -> {
                            containerListener?.onTransformStart()
                            touchHandled = false
                            longPressed = false
                            val bean = selectedBean
                            if (bean != null) {
                                val dotDown = FloatArray(2)
                                bean.getRotateMatrix().mapPoints(dotDown, floatArrayOf(downX, downY))
                                val dotUp = FloatArray(2)
                                bean.getRotateMatrix().mapPoints(dotUp, floatArrayOf(x, y))
                                bean.setSpacing(dotUp[1] - dotDown[1])
                            }
                            downX = x
                            downY = y
                            requestRedraw()
                        }
                    }
                }

                MotionEvent.ACTION_POINTER_DOWN -> {
                    // The distance and angle are seeded before the hit test, so the first pinch
                    // move measures from this moment.
                    lastDistance = pointerDistance(event)
                    lastAngle = pointerAngle(event)

                    // getX(0) is view-local, so viewRect's offset is added to compare it with the
                    // raw bean rects. Only the first pointer chooses the bean.
                    val pointIndex = findBeanIndex(event.getX(0) + viewRect.left, event.getY(0) + viewRect.top, false)
                    if (pointIndex != -1) {
                        touchState = 3
                        touchHandled = true
                        selectIndex = pointIndex
                        val bean = beans[selectIndex]
                        selectedBean = bean
                        bean.setHidden(true)
                        selectedRect.set(bean.rect)
                        requestRedraw()
                        return true
                    }
                    // A second finger that lands off every bean hides the border and leaves no
                    // gesture running.
                    touchState = -1
                    drawSelectedBorder = false
                    requestRedraw()
                }
            }
            return fullTouchable
        }

        // Only reached with no stickers (or before layout). In text mode, a release without
        // movement past the threshold adds a placeholder at the down point, and later events then
        // take the sticker path above.
        if (textMode) {
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    val x = event.rawX
                    val y = event.rawY - translationY

                    val dx = x - downX
                    val dy = y - downY
                    if (Math.abs(dx) >= TouchConfig.MOVE_THRESHOLD || Math.abs(dy) >= TouchConfig.MOVE_THRESHOLD) {
                        longPressed = false
                    }
                }
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY - translationY
                    longPressed = true
                }
                else -> if (longPressed) {
                    addTextBean(TextSticker(resources.getString(R.string.default_string), downX, downY, defaultTextColor))
                }
            }
        }
        return fullTouchable
    }

    fun setTouchable(touchable: Boolean) {
        this.touchable = touchable
    }

    fun setFullTouchable(fullTouchable: Boolean) {
        this.fullTouchable = fullTouchable
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
    }

    /**
     * A rect counts as out only when it lies wholly outside; touching an edge counts as outside.
     * Example: bounds (0,0,100,100) and rect (100,10,150,50) give 100 <= 100, so true. An empty
     * boundRect falls back to viewRect.
     */
    private fun isOutOfBounds(rect: RectF): Boolean {
        val src = if (!boundRect.isEmpty) boundRect else viewRect
        return src.top >= rect.bottom || src.bottom <= rect.top || src.left >= rect.right || src.right <= rect.left
    }

    /**
     * Removed beans are recycled but stay in addedBeans. The selection is cleared whenever the
     * list is non-empty, even if nothing was removed.
     */
    private fun removeOutOfBounds() {
        if (!beans.isEmpty()) {
            val it = beans.iterator()
            var first: Sticker
            var rect: RectF
            while (it.hasNext()) {
                first = it.next()
                rect = first.rect
                if (isOutOfBounds(rect)) {
                    it.remove()
                    first.recycle()
                }
            }
            selectIndex = -1
        }
    }

    /** 将图片放回之前的位置 */
    private fun animateBack(startRect: RectF) {
        val bean = selectedBean
        if (bean != null) {
            // dx and dy point from the current centre back to the centre recorded at the down. The
            // animator runs from 1 to 0 over 100 ms, and fitToRect receives dx·v and dy·v; dx 80
            // gives 80 at the start, 40 halfway and 0 at the end.
            val dx = selectedRect.centerX() - startRect.centerX()
            val dy = selectedRect.centerY() - startRect.centerY()
            // Each step moves the same share of dx along x and of dy along y, so the bean returns
            // on a straight line.
            bean.getSelectionRect().offset(dx, dy)
            reBackAnim = ValueAnimator.ofFloat(1f, 0f)
            reBackAnim!!.duration = 100
            reBackAnim!!.addUpdateListener { animation ->
                touchState = 5
                val d = dx * (animation.animatedValue as Float)
                bean.fitToRect(selectedRect, d, dy * (animation.animatedValue as Float))
                requestRedraw()
            }
            reBackAnim!!.addListener(object : AnimatorListenerAdapter() {
                // A cancel jumps straight to the full offsets, and both end paths restore state -1
                // so clipping resumes.
                override fun onAnimationCancel(animation: Animator) {
                    touchState = -1
                    bean.fitToRect(selectedRect, dx, dy)
                }

                override fun onAnimationEnd(animation: Animator) {
                    touchState = -1
                }
            })
            reBackAnim!!.start()
        }
    }

    /**
     * Unselected beans are drawn first in list order and the selected bean last with its
     * decorations, so the selected bean is always on top wherever it sits in the list.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val size = beans.size
        if (size == 0) {
            return
        }
        for (i in 0 until size) {
            if (i == selectIndex) {
                continue
            }
            val bean = beans[i]
            // Beans reporting isSelected are not drawn by this pass.
            if (bean.isSelected) {
                continue
            }
            // The raw rect is shifted into view-local coordinates for drawing.
            val beanRect = bean.rect
            drawRect.left = beanRect.left - viewRect.left
            drawRect.top = beanRect.top - viewRect.top
            drawRect.right = beanRect.right - viewRect.left
            drawRect.bottom = beanRect.bottom - viewRect.top
            val save = canvas.save()
            // Clipping applies only while no gesture or return animation is running.
            if (touchState == -1) {
                canvas.clipRect(clipRect)
            }
            canvas.rotate(bean.getRotation(), drawRect.centerX(), drawRect.centerY())
            if (bean.type == 1) {
                bitmapPaint.colorFilter = buildColorFilter(bean as EditEmojiBean)
            } else {
                bitmapPaint.colorFilter = null
            }
            val bitmap = bean.getBitmap()
            if (bitmap != null && !bitmap.isRecycled) {
                // The shader stretches the bitmap to fill drawRect, without keeping its aspect
                // ratio. Example: a 200x100 bitmap in a 100x100 rect is scaled by 0.5 on x and 1
                // on y.
                val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                val matrix = Matrix()
                matrix.postScale(drawRect.width() / bitmap.width, drawRect.height() / bitmap.height)
                matrix.postTranslate(drawRect.left, drawRect.top)
                bitmapShader.setLocalMatrix(matrix)
                bitmapPaint.shader = bitmapShader
                canvas.drawRect(drawRect, bitmapPaint)
            }
            canvas.restoreToCount(save)
        }

        if (selectIndex >= 0 && size > selectIndex) {
            val bean = beans[selectIndex]
            // A selected bean reporting isSelected is skipped entirely, including its border and
            // circles.
            if (bean.isSelected) {
                return
            }
            val rect = bean.rect
            val resizeRect = bean.getResizeHandle()
            val settingRect = bean.getCoverRect()
            val deleteRect = bean.getDeleteHandle()
            val leftHandle = bean.getHitRect()
            val rightHandle = bean.getCropRect()
            val topHandle = bean.getBorderRect()
            val bottomHandle = bean.getPaddedRect()
            drawRect.left = rect.left - viewRect.left
            drawRect.top = rect.top - viewRect.top
            drawRect.right = rect.right - viewRect.left
            drawRect.bottom = rect.bottom - viewRect.top
            val save = canvas.save()
            if (touchState == -1) {
                canvas.clipRect(clipRect)
            }
            if (bitmapMode) {
                val bitmap = bean.getBitmap()
                if (bitmap != null && !bitmap.isRecycled) {
                    canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint)
                }
            } else {
                canvas.rotate(bean.getRotation(), drawRect.centerX(), drawRect.centerY())
                if (bean.type == 1) {
                    bitmapPaint.colorFilter = buildColorFilter(bean as EditEmojiBean)
                } else {
                    bitmapPaint.colorFilter = null
                }
                val bitmap = bean.getBitmap()
                if (bitmap != null && !bitmap.isRecycled) {
                    val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    val matrix = Matrix()
                    matrix.postScale(drawRect.width() / bitmap.width, drawRect.height() / bitmap.height)
                    matrix.postTranslate(drawRect.left, drawRect.top)
                    bitmapShader.setLocalMatrix(matrix)
                    bitmapPaint.shader = bitmapShader
                    canvas.drawRect(drawRect, bitmapPaint)
                }
            }
            canvas.restoreToCount(save)
            // In edit mode only a type-1 bean gets a fine dashed outline, and no handles are
            // drawn.
            if (editing) {
                // Draw dashed border
                if (bean.type == 1) {
                    val borderSave = canvas.save()
                    canvas.rotate(bean.getRotation(), drawRect.centerX(), drawRect.centerY())
                    borderPaint.pathEffect = mDashEffect
                    canvas.drawRect(drawRect, borderPaint)
                    borderPaint.pathEffect = null
                    canvas.restoreToCount(borderSave)
                }
            } else if (drawSelectedBorder && touchState != 3) {
                val borderSave = canvas.save()
                canvas.rotate(bean.getRotation(), drawRect.centerX(), drawRect.centerY())
                if (showBorder) {
                    canvas.drawRect(drawRect, highlightPaint)
                }
                if (!showBorder) {
                    canvas.drawRect(drawRect, borderPaint)
                    // During a handle drag only the handle in use is shown: states 7 and 8 show
                    // the left and right pair, states 9 and 10 the top and bottom pair. Adding 0.5
                    // before toInt rounds non-negative coordinates to the nearest pixel.
                    if (touchState == 6) {
                        mOperationDrawable.setBounds((resizeRect.left - viewRect.left + 0.5f).toInt(), (resizeRect.top - viewRect.top + 0.5f).toInt(), (resizeRect.right - viewRect.left + 0.5f).toInt(), (resizeRect.bottom - viewRect.top + 0.5f).toInt())
                        mOperationDrawable.draw(canvas)
                    } else if (touchState == 7 || touchState == 8) {
                        mTouchLeftDrawable.setBounds((leftHandle.left - viewRect.left + 0.5f).toInt(), (leftHandle.top - viewRect.top + 0.5f).toInt(), (leftHandle.right - viewRect.left + 0.5f).toInt(), (leftHandle.bottom - viewRect.top + 0.5f).toInt())
                        mTouchLeftDrawable.draw(canvas)
                        mTouchRightDrawable.setBounds((rightHandle.left - viewRect.left + 0.5f).toInt(), (rightHandle.top - viewRect.top + 0.5f).toInt(), (rightHandle.right - viewRect.left + 0.5f).toInt(), (rightHandle.bottom - viewRect.top + 0.5f).toInt())
                        mTouchRightDrawable.draw(canvas)
                    } else if (touchState == 9 || touchState == 10) {
                        mTouchTopDrawable.setBounds((topHandle.left - viewRect.left + 0.5f).toInt(), (topHandle.top - viewRect.top + 0.5f).toInt(), (topHandle.right - viewRect.left + 0.5f).toInt(), (topHandle.bottom - viewRect.top + 0.5f).toInt())
                        mTouchTopDrawable.draw(canvas)
                        mTouchBottomDrawable.setBounds((bottomHandle.left - viewRect.left + 0.5f).toInt(), (bottomHandle.top - viewRect.top + 0.5f).toInt(), (bottomHandle.right - viewRect.left + 0.5f).toInt(), (bottomHandle.bottom - viewRect.top + 0.5f).toInt())
                        mTouchBottomDrawable.draw(canvas)
                    } else {
                        mOperationDrawable.setBounds((resizeRect.left - viewRect.left + 0.5f).toInt(), (resizeRect.top - viewRect.top + 0.5f).toInt(), (resizeRect.right - viewRect.left + 0.5f).toInt(), (resizeRect.bottom - viewRect.top + 0.5f).toInt())
                        mOperationDrawable.draw(canvas)
                        val settingDrawable = if (showSettingIcon) mSettingDrawable else null
                        if (showSettingIcon && bean.type == 1 && settingDrawable != null) {
                            settingDrawable.setBounds((settingRect.left - viewRect.left + 0.5f).toInt(), (settingRect.top - viewRect.top + 0.5f).toInt(), (settingRect.right - viewRect.left + 0.5f).toInt(), (settingRect.bottom - viewRect.top + 0.5f).toInt())
                            settingDrawable.draw(canvas)
                        }
                        mDeleteDrawable.setBounds((deleteRect.left - viewRect.left + 0.5f).toInt(), (deleteRect.top - viewRect.top + 0.5f).toInt(), (deleteRect.right - viewRect.left + 0.5f).toInt(), (deleteRect.bottom - viewRect.top + 0.5f).toInt())
                        mDeleteDrawable.draw(canvas)

                        if (bean.type != 2) {
                            mTouchLeftDrawable.setBounds((leftHandle.left - viewRect.left + 0.5f).toInt(), (leftHandle.top - viewRect.top + 0.5f).toInt(), (leftHandle.right - viewRect.left + 0.5f).toInt(), (leftHandle.bottom - viewRect.top + 0.5f).toInt())
                            mTouchLeftDrawable.draw(canvas)

                            mTouchRightDrawable.setBounds((rightHandle.left - viewRect.left + 0.5f).toInt(), (rightHandle.top - viewRect.top + 0.5f).toInt(), (rightHandle.right - viewRect.left + 0.5f).toInt(), (rightHandle.bottom - viewRect.top + 0.5f).toInt())
                            mTouchRightDrawable.draw(canvas)

                            mTouchTopDrawable.setBounds((topHandle.left - viewRect.left + 0.5f).toInt(), (topHandle.top - viewRect.top + 0.5f).toInt(), (topHandle.right - viewRect.left + 0.5f).toInt(), (topHandle.bottom - viewRect.top + 0.5f).toInt())
                            mTouchTopDrawable.draw(canvas)

                            mTouchBottomDrawable.setBounds((bottomHandle.left - viewRect.left + 0.5f).toInt(), (bottomHandle.top - viewRect.top + 0.5f).toInt(), (bottomHandle.right - viewRect.left + 0.5f).toInt(), (bottomHandle.bottom - viewRect.top + 0.5f).toInt())
                            mTouchBottomDrawable.draw(canvas)
                        }
                    }
                }
                canvas.restoreToCount(borderSave)
            }

            // The brush-size circles are drawn unrotated and are not clipped.
            if (bean is EditEmojiBean) {
                drawCircleBg(canvas, bean.getCircleRadius())
                drawTouchCircle(canvas, bean.getCircleRadius())
            } else if (bean is ImageBean) {
                drawCircleBg(canvas, bean.getCircleRadius())
                drawTouchCircle(canvas, bean.getCircleRadius())
            }
        }
        // The clip stays on the canvas after onDraw, so children such as the GPU preview that are
        // drawn afterwards are limited to clipRect while idle.
        if (childCount > 0 && touchState == -1) {
            canvas.clipRect(clipRect)
        }
    }

    fun setShowBorder(showBorder: Boolean) {
        this.showBorder = showBorder
    }

    /**
     * Builds hue rotation about each color axis by adjust.hue degrees, then saturation, then a
     * scale of RGB by adjust.scale with alpha by 1 - offset, concatenated in that order. Example:
     * offset 0.3 multiplies alpha by 0.7. In the isColorFiltered branch every part is identity, so
     * colors pass unchanged.
     */
    fun buildColorFilter(bean: EditEmojiBean): ColorMatrixColorFilter {
        if (bean.isColorFiltered()) {
            bean.getColorAdjust()

            val hueMatrix = ColorMatrix()
            hueMatrix.setRotate(0, 0f)
            hueMatrix.setRotate(1, 0f)
            hueMatrix.setRotate(2, 0f)

            val saturationMatrix = ColorMatrix()
            saturationMatrix.setSaturation(1f)

            val scaleAndAlphaMatrix = ColorMatrix()
            scaleAndAlphaMatrix.setScale(1f, 1f, 1f, 1f)

            val aggregateMatrix = ColorMatrix()
            aggregateMatrix.postConcat(hueMatrix)
            aggregateMatrix.postConcat(saturationMatrix)
            aggregateMatrix.postConcat(scaleAndAlphaMatrix)
            return ColorMatrixColorFilter(aggregateMatrix)
        } else {
            val adjust = bean.getColorAdjust()

            val hueMatrix = ColorMatrix()
            hueMatrix.setRotate(0, adjust.hue)
            hueMatrix.setRotate(1, adjust.hue)
            hueMatrix.setRotate(2, adjust.hue)

            val saturationMatrix = ColorMatrix()
            saturationMatrix.setSaturation(adjust.saturation)

            val scaleAndAlphaMatrix = ColorMatrix()
            scaleAndAlphaMatrix.setScale(adjust.scale, adjust.scale, adjust.scale, 1 - adjust.offset)

            val aggregateMatrix = ColorMatrix()
            aggregateMatrix.postConcat(hueMatrix)
            aggregateMatrix.postConcat(saturationMatrix)
            aggregateMatrix.postConcat(scaleAndAlphaMatrix)
            return ColorMatrixColorFilter(aggregateMatrix)
        }
    }

    /**
     * Centred on boundRect rather than the bean, converted to view coordinates.
     */
    private fun drawCircleBg(canvas: Canvas, radius: Float) {
        if (drawPaintWidthCircle) {
            val activeRect = boundRect
            canvas.drawCircle(activeRect.centerX() - viewRect.left, activeRect.centerY() - viewRect.top, radius, circleFillPaint)
            canvas.drawCircle(activeRect.centerX() - viewRect.left, activeRect.centerY() - viewRect.top, radius, circlePaint)
        }
    }

    /**
     * Follows downX and downY, which the paint drag advances on every move.
     */
    private fun drawTouchCircle(canvas: Canvas, radius: Float) {
        if (drawCircleOnTouch) {
            canvas.drawCircle(downX - viewRect.left, downY - viewRect.top, radius, circlePaint)
        }
    }

    /**
     * Many calls within one event produce a single queued message, and that message calls
     * postInvalidate once.
     */
    fun requestRedraw() {
        if (!refreshHandler.hasMessages(REFRESH_VIEW)) {
            refreshHandler.sendEmptyMessage(REFRESH_VIEW)
        }
    }

    /**
     * Rotates by a delta, not to an absolute angle.
     */
    fun adjustSelectedBy(angle: Float) {
        val bean = selectedBean
        if (bean != null) {
            bean.rotate(angle)
            requestRedraw()
        }
    }

    /**
     * Always passes 1.0 as the second setGlow argument.
     */
    fun setSelectedAlpha(on: Boolean) {
        val bean = selectedBean
        if (bean != null) {
            bean.setGlow(on, 1.0f)
            requestRedraw()
        }
    }

    /**
     * Returns the sticker's position in addedBeans, or -1 when the selection is not an ImageBean.
     */
    fun replaceSelectedBitmap(bitmap: Bitmap): Int {
        val bean = selectedBean
        var replaceIndex = -1
        if (bean is ImageBean) {
            bean.setBitmap(bitmap)
            requestRedraw()
            replaceIndex = currentSelectSrcIndex
        }
        return replaceIndex
    }

    fun setHaveSetting(show: Boolean) {
        showSettingIcon = show
    }

    fun addImage(bm: Bitmap, selectedRect: RectF) {
        addImageBean(bm, selectedRect)
    }

    /**
     * The new bean is added on top, selected and bordered; `flag` goes to setFrame.
     */
    fun addImageBean(bm: Bitmap, selectedRect: RectF, rotate: Float = 0f, scale: Float = 1.0f, flag: Int = 6) {
        val bean = ImageBean(selectedRect, bm, rotate, scale)
        bean.setFrame(flag)
        beans.addLast(bean)
        addedBeans.addLast(bean)
        drawSelectedBorder = true
        selectIndex = beans.size - 1
        requestRedraw()
        containerListener?.onBeanAdded(bean)
    }

    /**
     * The emoji bean is built against the current boundRect, then added on top and selected.
     */
    fun addEmoji(addEmojiBean: EmojiBean) {
        val emojiBean = EditEmojiBean(boundRect, addEmojiBean)
        beans.addLast(emojiBean)
        addedBeans.addLast(emojiBean)
        drawSelectedBorder = true
        selectIndex = beans.size - 1
        requestRedraw()
        containerListener?.onBeanAdded(emojiBean)
    }

    /**
     * In text mode, a removal that leaves no text re-adds a centre placeholder, which fires
     * onBeanAdded before onBeanRemoved. An index out of range still fires onBeanRemoved, with
     * null.
     */
    fun removeBean(index: Int) {
        var removed: Sticker? = null
        if (index < beans.size && index >= 0) {
            val bean = beans.removeAt(index)
            removed = bean
            addedBeans.remove(bean)
            bean.recycle()
            selectIndex = -1
            if (textMode) {
                var hasTxt = false
                for (sticker in beans) {
                    if (sticker.type == 2) {
                        hasTxt = true
                        break
                    }
                }
                if (!hasTxt) {
                    addCenterDefaultText()
                }
                requestRedraw()
            } else {
                requestRedraw()
            }
        }
        containerListener?.onBeanRemoved(index, removed)
    }

    /**
     * Recycles before removing. The sticker stays in addedBeans, which lets clearAddedBeans call
     * this while iterating that list.
     */
    fun removeSticker(sticker: Sticker) {
        if (beans.contains(sticker)) {
            sticker.recycle()
            beans.remove(sticker)
            selectIndex = -1
            requestRedraw()
        }
    }

    /**
     * A placeholder is any TextSticker whose text equals the localized default string, so a user text
     * with the same words is removed too.
     */
    private fun removeDefaultTexts() {
        // The selection is cleared only when a placeholder is actually removed; the redraw happens
        // whenever the list is non-empty.
        if (beans.size > 0) {
            val iterator = beans.iterator()
            while (iterator.hasNext()) {
                val sticker = iterator.next()
                if (sticker is TextSticker && resources.getString(R.string.default_string) == sticker.text) {
                    iterator.remove()
                    sticker.recycle()
                    selectIndex = -1
                }
            }
            requestRedraw()
        }
    }

    /**
     * selectedBean is left as it was, even though every bean is recycled.
     */
    fun clearBeans() {
        if (beans.size > 0) {
            for (bean in beans) {
                bean.recycle()
            }
            beans.clear()
            addedBeans.clear()
            selectIndex = -1
            requestRedraw()
        }
    }

    fun clearSelection() {
        if (selectIndex == -1) {
            return
        }
        selectIndex = -1
        requestRedraw()
    }

    /**
     * After a removal, size shrinks and i stays put, because the next bean shifts into slot i.
     * Example: [E(p),E(p),T] with pkg p removes both emoji and leaves selectIndex 0. Unlike
     * removeBean, these beans are not recycled and stay in addedBeans.
     */
    fun removeEmojiByPackage(pkg: String) {
        var size = beans.size
        var i = 0
        while (i < size) {
            val bean = beans[i]
            if (bean is EditEmojiBean) {
                if (bean.emojiBean != null) {
                    val info = bean.emojiBean
                    val pack = info.packId
                    if (pack != null && pack == pkg) {
                        beans.removeAt(i)
                        size--
                        continue
                    }
                }
            }
            i++
        }
        // Selects the top bean, or -1 when the list is now empty.
        selectIndex = beans.size - 1
        requestRedraw()
    }

    fun addTextBean(textBean: TextSticker) {
        addBean(textBean)
    }

    /**
     * The stack order decides hit priority, so a new sticker goes on top and wins future
     * overlapping touches.
     */
    fun addBean(sticker: Sticker) {
        beans.addLast(sticker)
        addedBeans.addLast(sticker)
        selectIndex = beans.size - 1
        drawSelectedBorder = true
        requestRedraw()
        containerListener?.onBeanAdded(sticker)
    }

    /**
     * Applies to every ImageBean, not just the selected one, and does not redraw by itself.
     */
    fun setRoundProgress(progress: Int) {
        val size = beans.size
        var i = 0
        while (i < size) {
            val bean = beans[i]
            if (bean is ImageBean) {
                bean.setRound(progress)
            }
            i++
        }
    }

    fun setDistanceProgress(progress: Int) {
        val size = beans.size
        var i = 0
        while (i < size) {
            val bean = beans[i]
            if (bean is ImageBean) {
                bean.setDistance(progress)
            }
            i++
        }
    }

    /**
     * Renders all beans into an output canvas. Point p maps to (p − boundRect.topLeft) ·
     * previewRatio; with left 100, ratio 2 and a bean at x 150, it lands at x 100. A type-5 bean
     * shows frame `frame % frameCount`, so frame 25 of 10 gives 5.
     */
    fun drawBeansPreview(canvas: Canvas, previewRatio: Float, frame: Int) {
        if (beans.size > 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.isAntiAlias = true
            paint.isFilterBitmap = true
            val cloneRect = RectF()
            for (bean in beans) {
                val beanRect = bean.rect
                cloneRect.left = beanRect.left
                cloneRect.top = beanRect.top
                cloneRect.right = beanRect.right
                cloneRect.bottom = beanRect.bottom
                canvas.save()
                canvas.scale(previewRatio, previewRatio)
                canvas.translate(-boundRect.left, -boundRect.top)
                canvas.rotate(bean.getRotation(), cloneRect.centerX(), cloneRect.centerY())
                // An exception is logged per bean, so one failing bean does not stop the rest, and
                // the restore below keeps save and restore balanced.
                try {
                    when (bean.type) {
                        5 -> {
                            canvas.drawBitmap(
                                (bean as ImageCropBean).getFrame(
                                    frame % bean.frameCount
                                ), null, cloneRect, paint
                            )
                        }
                        6 -> {
                            val bitmap = bean.getBitmap()
                            val bitmapShader =
                                BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                            val matrix = Matrix()
                            matrix.postScale(cloneRect.width() / bitmap.width, cloneRect.height() / bitmap.height)
                            matrix.postTranslate(cloneRect.left, cloneRect.top)
                            bitmapShader.setLocalMatrix(matrix)
                            paint.shader = bitmapShader
                            canvas.drawRect(cloneRect, paint)
                        }
                        else -> {
                            canvas.drawBitmap(bean.getBitmap(), null, cloneRect, paint)
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                }

                canvas.restore()
            }
        }
    }

    /**
     * Calls onRelease on every bean and redraws at once with invalidate.
     */
    fun refreshBeans() {
        for (sticker in beans) {
            sticker.onRelease()
        }
        invalidate()
    }

    fun setBitmapOnImage(bitmap: Bitmap, animate: Boolean) {
        val bean = selectedBean
        if (bean is ImageBean) {
            bean.setBitmap(bitmap, animate)
        }
    }

    /**
     * The weak reference keeps a queued message from holding the view alive.
     */
    private class RefreshHandler(view: View) : Handler() {
        private val viewRef = WeakReference<View>(view)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == REFRESH_VIEW) {
                val view = viewRef.get()
                if (view != null) {
                    view.postInvalidate()
                }
            }
        }
    }

    /**
     * Removes the stickers that were added by the user.
     */
    fun clearAddedBeans() {
        // removeSticker leaves addedBeans untouched, so iterating it here does not modify the list
        // being walked.
        for (bean in addedBeans) {
            removeSticker(bean)
        }
        addedBeans.clear()
    }

    /**
     * Forgets which stickers were user additions, so clearAddedBeans will no longer remove them.
     */
    fun clearHistory() {
        addedBeans.clear()
    }

    /**
     * Falls back to the first bean when nothing is selected. With isOriginal set, a GPUImageView
     * child is created once, replacing all children and loaded with the bean's preview bitmap,
     * then sized, moved and rotated to match drawRect from the last draw. Otherwise any such child
     * is removed.
     */
    fun setSettingSource(isOriginal: Boolean) {
        selectedBean = if (selectedBean == null && beans.size > 0) beans[0] else selectedBean
        val bean = selectedBean
        if (bean != null) {
            val w = drawRect.width().toInt()
            val h = drawRect.height().toInt()
            bean.getBitmap()
            if (isOriginal) {
                var editGPUImageView = gpuImageView
                if (editGPUImageView == null) {
                    removeAllViews()
                    editGPUImageView = GPUImageView(context, null)
                    gpuImageView = editGPUImageView
                    addView(editGPUImageView)
                    val imageBean = bean as? ImageBean
                    val previewBitmap = imageBean?.getPreviewBitmap(false, true)
                    if (previewBitmap != null && !previewBitmap.isRecycled) {
                        editGPUImageView.setImage(previewBitmap)
                    }
                }

                val gpuImageViewParams = editGPUImageView.layoutParams ?: FrameLayout.LayoutParams(w, h)
                gpuImageViewParams.width = w
                gpuImageViewParams.height = h
                editGPUImageView.layoutParams = gpuImageViewParams
                editGPUImageView.translationX = drawRect.left
                editGPUImageView.translationY = drawRect.top
                editGPUImageView.rotation = bean.getRotation()
            } else if (gpuImageView != null) {
                try {
                    removeAllViews()
                    gpuImageView = null
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Capture runs on the surface child's message queue. A successful capture replaces the
     * selected image bean's bitmap, with animation, and then removes the GPU view.
     */
    fun captureView() {
        val view = gpuImageView
        if (view != null) {
            val surfaceView = view.getChildAt(0)
            if (surfaceView != null) {
                surfaceView.post(object : Runnable {
                    override fun run() {
                        try {
                            val bitmap = view.capture()
                            if (bitmap != null) {
                                setBitmapOnImage(bitmap, true)
                                removeAllViews()
                                gpuImageView = null
                            }
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
    }

    fun applyFilters(adjustItem: List<FilterAdjustItem>, item: FilterAdjustItem) {
        setFilter(GPUImageFilterTools.buildFilter(adjustItem, item))
        gpuImageView?.requestRender()
    }

    /**
     * Only the first filter is installed; while the GPU view already has a filter, later calls
     * change nothing. Nothing happens without a GPU view.
     */
    fun setFilter(filter: GPUImageFilter) {
        val view = gpuImageView
        if (view != null) {
            if (view.filter == null) {
                filterTools = GPUImageFilterTools.FilterAdjuster(filter)
                filterTools?.apply()
                view.filter = filter
            }
        }
    }

    /**
     * Changes the installed filter through its adjuster and asks for a re-render.
     */
    fun setFilterValue(value: Int) {
        filterTools?.adjust(value)
        gpuImageView?.requestRender()
    }

    fun logTexts() {
        val size = beans.size
        var bean: Sticker
        for (i in 0 until size) {
            bean = beans[i]
            if (bean is TextSticker) {
                Logger.logTaggedDetail("", "", bean.getFontName())
            }
        }
    }

    /**
     * -0x1000000 is opaque black and -0x1 opaque white. Only placeholders created afterwards use
     * it.
     */
    fun setDefaultTextColor(isColorBlack: Boolean) {
        defaultTextColor = if (isColorBlack) -0x1000000 else -0x1
    }

    /**
     * Cancels the running animations, drops queued redraws and detaches the listener before
     * clearing, so no further container callbacks fire until a new listener is set.
     */
    fun releaseAnimators() {
        if (animatorTwo != null && animatorTwo!!.isRunning) {
            animatorTwo!!.cancel()
        }
        animatorTwo = null
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
        animator = null
        if (reBackAnim != null && reBackAnim!!.isRunning) {
            reBackAnim!!.cancel()
        }
        reBackAnim = null
        refreshHandler.removeCallbacksAndMessages(null)
        selectedBean = null
        containerListener = null
        clearBeans()
    }

    fun setStickerEditListener(listener: EmojiPanelCallbacks.SimpleCallback?) {
        this.stickerEditListener = listener
    }

    override fun setStickerEditSettingListener(simpleCallback: EmojiPanelCallbacks.EditCallback?) {
        this.stickerSettingListener = simpleCallback
    }

    /**
     * Clamps selectIndex into [0, size−1], so it selects a bean even when none was selected.
     * Example: -1 with 3 beans becomes 0, and 5 becomes 2.
     */
    override fun setPaintAlpha(alpha: Int) {
        val size = beans.size
        if (size == 0) {
            return
        }
        selectIndex = Math.min(size - 1, Math.max(selectIndex, 0))
        val bean = beans[selectIndex]
        if (bean != null && bean.type == 1) {
            (bean as EditEmojiBean).setPaintAlpha(alpha)
            requestRedraw()
        }
    }

    /**
     * Leaves edit mode for every emoji bean, not only the selected one.
     */
    override fun refresh() {
        editing = false
        for (bean in beans) {
            if (bean is EditEmojiBean) {
                bean.refreshState()
            }
        }
        requestRedraw()
    }

    /**
     * Leaves edit mode like refresh, but hides each emoji bean's overlay instead.
     */
    override fun hide() {
        editing = false
        for (bean in beans) {
            if (bean is EditEmojiBean) {
                bean.hideOverlay()
            }
        }
        requestRedraw()
    }

    override fun setDrawPaintWidthCircle(drawPaintWidthCircle: Boolean) {
        this.drawPaintWidthCircle = drawPaintWidthCircle
    }

    fun setBottomDeleteHeight(height: Int) {
        this.bottomDeleteHeight = height.toFloat()
    }

    /**
     * 多指触摸
     */
    private fun pointerDistance(event: MotionEvent): Float {
        // Needs at least two pointers, because it reads pointers 0 and 1.
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * atan2 gives degrees in [-180, 180]. Example: pointer 0 at (100,100) and pointer 1 at (0,0)
     * give 45.
     */
    private fun pointerAngle(event: MotionEvent): Float {
        val x = (event.getX(0) - event.getX(1)).toDouble()
        return Math.toDegrees(Math.atan2((event.getY(0) - event.getY(1)).toDouble(), x)).toFloat()
    }

    /**
     * One entry per bean, in stack order.
     */
    fun getOriginalBitmapHashCode(): List<Int> {
        val hashCodes = ArrayList<Int>()
        for (bean in beans) {
            hashCodes.add(bean.originalBitmapHashCode)
        }
        return hashCodes
    }

    /**
     * Falls back to the first bean like setSettingSource, and returns -1 when there are no beans
     * or the bean has no hash code.
     */
    fun getCurrentOriginalBitmapHashCode(): Int {
        selectedBean = if (selectedBean == null && beans.size > 0) beans[0] else selectedBean
        val bean = selectedBean
        if (bean != null) {
            val hashCode = bean.originalBitmapHashCode
            if (hashCode != null) {
                return hashCode
            }
        }
        return -1
    }
}
