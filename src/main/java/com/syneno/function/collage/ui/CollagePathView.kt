/*
 * Shows one picture inside a polygon-shaped collage cell, clipped to a Path, and lets the user
 * pan, zoom, rotate and flip it. The placement is the product of four matrices combined by
 * buildDrawMatrix: imageMatrix fits the bitmap to cover the cell, userMatrix holds turns, flips
 * and cover scaling, oppMatrix holds gesture pans and zooms, and alignMatrix shifts into this
 * view's coordinates. The result is copied into drawMatrix, which onDraw uses. Callers set the
 * cell with initLayout, applyLayout or restoreLayout and the picture with setBitmaps, and redraws
 * go through flush. For a type 1 BitmapBean a GIF plays through one GifDrawable while a second
 * decoder serves single frames by time, and filters are previewed on a GPUImageView child that
 * getBitmapHash creates and later captures back into the bitmap.
 */
package com.syneno.function.collage.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.FrameLayout

import com.android.absbase.AppContext
import com.android.absbase.ui.BaseActivity
import com.syneno.R
import com.syneno.bean.BitmapBean
import com.syneno.function.adjust.FilterAdjustItem
import com.syneno.function.camera.filter.GPUImageFilterTools
import com.syneno.function.camera.filter.GPUImageFilterTools.FilterAdjuster
import com.syneno.function.collage.layout.Polygon
import com.syneno.function.collage.layout.state.CropState
import com.syneno.function.util.MatrixAnimation
import com.syneno.ui.view.TextureVideoView

import java.io.IOException

import jp.co.cyberagent.android.gpuimage.GPUImageView
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class CollagePathView(context: Context, rectF: RectF, path: Path, currentRect: RectF?, outSideRect: RectF?,
                      collage: Polygon, preAttr: CropState) : FrameLayout(context), CollageItem {
    private var animationTransformation: Transformation? = null
    /**
     * True while there is a usable bitmap to draw; onDraw, getBitmapAt and every gesture handler
     * check it first.
     */
    private var hasContent: Boolean = false
    private var currentBitmap: Bitmap? = null//当前的bitmap
    /**
     * Toggled only by flip, not by flipImage; getBitmapHash reads these to mirror the GL preview.
     */
    private var flippedHorizontal = false
    private var flippedVertical = false
    /**
     * Set by onMoveBegin; while true, onScroll does not pan.
     */
    private var dragging = false
    private var pressed = false
    /**
     * Size of currentBitmap recorded by resetImageMatrix; it also sizes the GPUImageView in
     * getBitmapHash.
     */
    private var bitmapWidth = 0f
    private var bitmapHeight = 0f
    private var gpuImageView: GPUImageView? = null
    private var originalBitmap: Bitmap? = null
    private var maskPaint: Paint? = null
    /**
     * Start of the GIF on the timeline used by getBitmapById; timestamps at or before it map to
     * the GIF's first frame.
     */
    private var startOffset: Int = 0            //开始播放动画的帧的位置
    var mCurrentPercentage: Int = 0           //当前显示的百分比
    private var baseActivity: BaseActivity? = null
    private var filterAdjuster: FilterAdjuster? = null
    private var gifFrameBitmap: Bitmap? = null
    /**
     * Offset from currentRect's corner to outSideRect's corner, set by setRects; onDraw shifts the
     * path by it before clipping or masking.
     */
    private var translateX: Float = 0.toFloat()
    private var path: Path? = null
    private var borderPaint: Paint? = null
    /**
     * Built from the path, clipped to the path's integer bounds, and rebuilt whenever the path
     * changes; exposed through getRegion.
     */
    private var region: Region? = null
    /**
     * Second GifDrawable on the same file, kept stopped and used only for seeking, so frame
     * lookups do not disturb the playing gifDrawable.
     */
    private var gifFrameDecoder: pl.droidsonroids.gif.GifDrawable? = null
    /**
     * While true, onDraw skips the animation step and the bitmap, and setAnimationImageMatrix
     * jumps straight to its end matrix.
     */
    private var isInChange: Boolean = false
    private var animating: Boolean = false
    private var fillPaint: Paint? = null
    private var mediaCallback: TextureVideoView.MediaPlayerCallback? = null        //回放的监听事件
    /**
     * Index of the frame cached in gifFrameBitmap; getBitmapById returns that cached copy instead
     * of seeking when the requested frame matches it.
     */
    private var gifFrameIndex: Int = 0
    /**
     * Stored transform replayed by applyStoredTransform and read by toImageSpace: index is turned
     * in degrees, offset is panned, isVisible flips horizontally and isSelected flips vertically.
     */
    private var preAttr: CropState? = null
    private var animation: MatrixAnimation? = null
    private var mediaIndex = 0
    private var clipOffsetX: Float = 0.toFloat()
    private var clipOffsetY: Float = 0.toFloat()
    private var translateY: Float = 0.toFloat()
    private var bitmapBean: BitmapBean? = null
    private var isTouch = false                //是否可以编辑
    private var gifDrawable: pl.droidsonroids.gif.GifDrawable? = null        //播放的gif类
    /**
     * The cell rect handed in by the layout calls; its size drives the cover fit, and half its
     * size is the pivot for every turn, flip and cover scale.
     */
    private var defaultRect = RectF()
    private var currentRect = RectF()
    /**
     * Bound to the main looper, so flush from any thread leads to invalidate on the UI thread.
     */
    internal var mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == refreshMessage) {
                invalidate()
            }
        }
    }                    //重新绘制图片的handler
    private var scaleX = 1f                            //X轴的缩放大小
    private var scaleY = 1f                            //Y轴的缩放大小
    private var collage: Polygon? = null
    private var pathBounds = RectF()
    private var imageMatrix = Matrix()            //默认适配图片大小的matrix
    private var userMatrix = Matrix()                //用于处理旋转等操作导致的matrix
    private var oppMatrix = Matrix()                //记录操作手势的图片matrix
    /**
     * Moves from cell coordinates into this view's coordinates by the difference between
     * defaultRect's and currentRect's top-left corners.
     */
    private var alignMatrix = Matrix()
    /**
     * The last published placement; onDraw and getDrawMatrix read it, and only setDrawMatrix and
     * applyDrawMatrix write it.
     */
    private var drawMatrix = Matrix()
    /**
     * Scratch matrix that buildDrawMatrix rebuilds and returns; callers that keep a result must
     * copy it, as setDrawMatrix does.
     */
    private var concatMatrix = Matrix()
    private var mappedImageRect: RectF = RectF()
    /**
     * Shared scratch rect returned by mapImageRect; each call overwrites it, so a caller must read
     * values before calling it again.
     */
    private var mappedRect: RectF = RectF()

    override fun setEditable(init: Boolean) {
        this.hasContent = init
    }

    /**
     * A timestamp of 0 gives currentBitmap when no GIF decoder is set, and otherwise the GIF's
     * first frame when startOffset is not negative.
     */
    fun getSourceBitmap(): Bitmap? {
        return getBitmapById(0)
    }

    val isGifReady: Boolean
        get() = bitmapBean != null && gifDrawable != null

    val gifDuration: Int
        get() {
            // Only a type 1 bean reports a duration, truncated to whole milliseconds; any other
            // state gives 0, which also makes the playback end timer fire at once.
            if (bitmapBean != null && bitmapBean!!.type == 1 && bitmapBean != null) {
                return bitmapBean!!.duration.toInt()
            }
            return 0
        }

    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    init {
        initLayout(rectF, path, currentRect, outSideRect, collage, preAttr)
    }

    fun initLayout(rectF: RectF, path: Path, currentRect: RectF?, outSideRect: RectF?, collage: Polygon, preAttr: CropState) {
        // A FrameLayout skips onDraw by default; this turns it back on so the picture is drawn.
        setWillNotDraw(false)
        if (isHardwareAccelerated) {
            setLayerType(LAYER_TYPE_HARDWARE, null)
        }
        // Requires a BaseActivity context; any other Context throws ClassCastException here.
        baseActivity = context as BaseActivity
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // DST_IN keeps the layer's pixels only where the mask path is drawn; onDraw uses this to
        // cut the picture to the cell shape on the path where clipPath is not used.
        maskPaint!!.xfermode = dstInXfermode
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        fillPaint!!.style = Paint.Style.FILL
        fillPaint!!.color = Color.WHITE
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint!!.style = Paint.Style.STROKE
        borderPaint!!.color = resources.getColor(R.color.accent_color)         //可修改边框颜色
        borderPaint!!.strokeWidth = borderWidth.toFloat()
        defaultRect = rectF
        this.path = path
        // The path bounds, truncated to Int, set the clip region for the Region built next.
        path.computeBounds(pathBounds, false)
        region = Region()
        region?.setPath(path, Region(
                pathBounds.left.toInt(), pathBounds.top.toInt(),
                pathBounds.right.toInt(), pathBounds.bottom.toInt()))
        this.collage = collage
        this.preAttr = preAttr
        if (currentRect != null && outSideRect != null) {
            setRects(currentRect, outSideRect)
        }
        // This replaces the accent color set above with the selected color, so the border shows
        // that color from the start.
        setGifFrameColor()
    }

    override fun setOriginalBitmap(bitmap: Bitmap?) {
        originalBitmap = bitmap
    }

    override fun getOriginalBitmap(): Bitmap? {
        // Returns a Bitmap.createBitmap result from the stored original, or null when none is set.
        val bitmap = originalBitmap
        return if (bitmap != null) Bitmap.createBitmap(bitmap) else null
    }

    override fun getOriginalBitmapHashCode(): Int {
        if (originalBitmap != null) {
            return originalBitmap!!.hashCode()
        }
        return 0
    }

    override fun setBitmaps(preimageBitmap: Bitmap?,
                            originalBitmap: Bitmap?, isOriginal: Boolean) {

        currentBitmap = preimageBitmap
        // The original is taken only once; later calls do not replace it until clearImages sets it
        // back to null.
        if (this.originalBitmap == null && originalBitmap != null) {//设置原图
            this.originalBitmap = originalBitmap
        }
        if (!isOriginal) {
            if (preimageBitmap != null && !preimageBitmap.isRecycled) {
                hasContent = true
                // Order matters: clear (keeping the cell alignment), fit the new bitmap to the
                // cell, replay the stored CropState on top, then publish the draw matrix.
                val align = Matrix(alignMatrix)
                resetAllMatrices()
                alignMatrix.set(align)
                resetImageMatrix()
                applyStoredTransform()
                // setDrawMatrix copies the shared concatMatrix into drawMatrix and queues a
                // redraw.
                setDrawMatrix(buildDrawMatrix())
            } else {
                hasContent = false
                resetAllMatrices()
            }
        } else {
            hasContent = true
            invalidate()
        }
    }

    override fun setBitmapBean(bitmapBean: BitmapBean?) {
        this.bitmapBean = bitmapBean
        // Detaching the callback before stopping keeps frames from a GIF that is being replaced
        // from reaching invalidateDrawable.
        if (gifDrawable != null) {
            gifDrawable!!.callback = null
            gifDrawable!!.stop()
        }
        gifFrameDecoder = null
        gifDrawable = null
        if (bitmapBean != null && bitmapBean.type == 1) {
            try {
                gifDrawable = pl.droidsonroids.gif.GifDrawable(bitmapBean.path)
                // Plays through once; playbackEndRunnable then stops and rewinds it.
                gifDrawable!!.loopCount = 1
                gifFrameDecoder = pl.droidsonroids.gif.GifDrawable(bitmapBean.path)
                gifFrameDecoder!!.stop()
                // Caches the frame at the full duration, which frameIndexAt resolves to the last
                // frame, drawn into a new ARGB_8888 bitmap this view owns.
                gifFrameBitmap = gifFrameDecoder!!.seekToPositionAndGet(gifDuration)
                if (gifFrameBitmap != null) {
                    val tempCanvasBitmap = Bitmap.createBitmap(
                            gifFrameBitmap!!.width, gifFrameBitmap!!.height,
                            Bitmap.Config.ARGB_8888)
                    val bitmapCanvas = Canvas(tempCanvasBitmap)
                    bitmapCanvas.drawBitmap(gifFrameBitmap!!, 0f, 0f, null)
                    gifFrameBitmap = tempCanvasBitmap
                }
                // Records which frame the cached bitmap is, so getBitmapById can return the cache
                // for that index.
                gifFrameIndex = frameIndexAt(gifFrameDecoder!!, gifDuration)
            } catch (e: IOException) {
                // A file that cannot be opened leaves gifDrawable or gifFrameDecoder null, and the
                // view then behaves as for a still picture.
                e.printStackTrace()
            }

        }
    }

    override fun clearImages() {
        // setBitmaps with a null picture clears hasContent and all matrices; the original and the
        // GIF state are cleared after it.
        setBitmaps(null, null, false)
        originalBitmap = null
        setBitmapBean(null)
    }

    override fun refresh() {
        if (bitmapBean != null && bitmapBean!!.type == 1) {
            startGifPlayback()
        }
    }

    override fun reset() {
        if (bitmapBean != null && bitmapBean!!.type == 1) {
            stopGifPlayback()
        }
    }

    /**
     * The playing GIF invalidates itself once for every new frame; onGifFrame receives that frame.
     */
    override fun invalidateDrawable(drawable: Drawable) {
        val gif = gifDrawable
        if (gif != null && drawable === gif) onGifFrame(gif.currentFrame) else super.invalidateDrawable(drawable)
    }

    fun onGifFrame(bitmap: Bitmap) {
        // Frames from the playing GIF replace currentBitmap only while the bean is type 1.
        if (bitmapBean == null || bitmapBean!!.type != 1) return
        currentBitmap = bitmap
        invalidate()
    }

    override fun setFilterBitmap(currentBitmap: Bitmap) {
        this.currentBitmap = currentBitmap
        if (!currentBitmap.isRecycled) {
            hasContent = true
            // Matrices are kept, so a filtered copy of the same picture keeps the user's
            // placement.
            setDrawMatrix(buildDrawMatrix())
        } else {
            hasContent = false
            resetAllMatrices()
        }
    }

    override fun setTemplateIndex(index: Int) {
        // Turns about the cell's centre by index degrees, then checkRect scales and pans the
        // picture so it still covers the cell.
        userMatrix.postRotate(index.toFloat(), defaultRect.width() / 2, defaultRect.height() / 2)
        checkRect(mapImageRect(buildDrawMatrix()))
        setDrawMatrix(buildDrawMatrix())
    }

    fun flip(horizontally: Boolean) {
        if (horizontally) {
            flippedHorizontal = !flippedHorizontal
            userMatrix.postScale(-1f, 1f, defaultRect.width() / 2, defaultRect.height() / 2)
        } else {
            flippedVertical = !flippedVertical
            userMatrix.postScale(1f, -1f, defaultRect.width() / 2, defaultRect.height() / 2)
        }
        // checkRect reads the rect before it calls mapImageRect again, so passing the shared
        // scratch rect is fine.
        checkRect(mapImageRect(buildDrawMatrix()))
        setDrawMatrix(buildDrawMatrix())
    }

    override fun getDrawMatrix(): Matrix {
        return Matrix(drawMatrix)
    }

    fun setDrawMatrix(matrix: Matrix) {
        drawMatrix.set(matrix)
        flush()
    }

    /**
     * Lets setRects update the matrix without queuing a redraw.
     */
    fun applyDrawMatrix(matrix: Matrix, refresh: Boolean) {
        drawMatrix.set(matrix)
        if (refresh) {
            flush()
        }
    }

    fun buildDrawMatrix(): Matrix {
        // Order is fit, then user turn/flip/cover scale, then gesture pan/zoom, then alignment;
        // each postConcat applies after the ones before it.
        concatMatrix.reset()
        concatMatrix.set(imageMatrix)
        concatMatrix.postConcat(userMatrix)
        concatMatrix.postConcat(oppMatrix)
        concatMatrix.postConcat(alignMatrix)
        return concatMatrix
    }

    /**
     * Returns the live matrix, not a copy; changes to it show after the next buildDrawMatrix.
     */
    fun getOppMatrix(): Matrix {
        return oppMatrix
    }

    // No bounds correction is applied.
    private fun clearRectMatrix(rectF: RectF, matrix: Matrix?) {
    }

    override fun setRects(currentRect: RectF, outSideRect: RectF) {
        this.currentRect.set(currentRect)
        // Example: currentRect at (10, 20) and outSideRect at (0, 0) give translateX = -10 and
        // translateY = -20.
        translateX = outSideRect.left - this.currentRect.left
        translateY = outSideRect.top - this.currentRect.top
        // Shrinks the border drawing so the stroke stays inside the cell; with width 100 and a
        // border of 4, scaleX is 96 / 100 = 0.96.
        scaleX = (this.currentRect.width() - borderWidth) / this.currentRect.width()
        scaleY = (this.currentRect.height() - borderWidth) / this.currentRect.height()
        // borderWidth is an Int, so its half is rounded down before being added; a border of 5
        // adds 2.
        clipOffsetX = translateX + borderWidth / 2
        clipOffsetY = translateY + borderWidth / 2
        alignMatrix.reset()
        // Example: defaultRect left 50 and currentRect left 10 shift the picture 40 to the right
        // in view space.
        alignMatrix.postTranslate(defaultRect.left - this.currentRect.left, defaultRect.top - this.currentRect.top)
        clearRectMatrix(mapImageRect(buildDrawMatrix()), null)
        applyDrawMatrix(buildDrawMatrix(), false)
    }

    override fun applyLayout(rectF: RectF, path: Path, currentRect: RectF, outSideRect: RectF,
                             collage: Polygon, preAttr: CropState) {
        // Every matrix, including user turns and gesture pans, is dropped; only the stored
        // CropState is replayed below.
        resetAllMatrices()
        defaultRect = rectF
        this.path = path
        this.path?.computeBounds(pathBounds, false)
        region?.setPath(this.path, Region(
                pathBounds.left.toInt(), pathBounds.top.toInt(),
                pathBounds.right.toInt(), pathBounds.bottom.toInt()
        ))
        this.collage = collage
        this.preAttr = preAttr
        val bitmap = currentBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            hasContent = true
            // Order matters: the fit must exist before setRects rebuilds alignment, and
            // applyStoredTransform must come after both because its checkRect measures against the
            // aligned cell.
            resetImageMatrix()
            setRects(currentRect, outSideRect)
            applyStoredTransform()
            setDrawMatrix(buildDrawMatrix())
        } else {
            setRects(currentRect, outSideRect)
            hasContent = false
        }
    }

    override fun restoreLayout(rectF: RectF, path: Path, currentRect: RectF, outSideRect: RectF,
                              collage: Polygon, preAttr: CropState) {
        // Unlike applyLayout, userMatrix and oppMatrix are kept, so the stored CropState and the
        // user's rotation, flip, pan and zoom carry over to the new cell shape. Rotation and flip
        // turn about the cell's centre, so they move to the new centre.
        resetMatrices()
        // These two translations wrap userMatrix so its pivot moves from the old cell's centre to
        // the new one; example: old width 100 and new width 200 give -50 before and +50 after,
        // which cancel when userMatrix is identity.
        userMatrix.preTranslate((defaultRect.width() - rectF.width()) / 2, (defaultRect.height() - rectF.height()) / 2)
        userMatrix.postTranslate((rectF.width() - defaultRect.width()) / 2, (rectF.height() - defaultRect.height()) / 2)
        defaultRect = rectF
        this.path = path
        this.path?.computeBounds(pathBounds, false)
        region?.setPath(this.path, Region(
                pathBounds.left.toInt(), pathBounds.top.toInt(),
                pathBounds.right.toInt(), pathBounds.bottom.toInt()
        ))
        this.collage = collage
        this.preAttr = preAttr
        val bitmap = currentBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            hasContent = true
            resetImageMatrix()
            // applyStoredTransform is not replayed here, since userMatrix already holds it.
            setRects(currentRect, outSideRect)
            setDrawMatrix(buildDrawMatrix())
            // The filter tools' GL view, where there is one, takes the new placement too.
            if (gpuImageView != null) getBitmapHash(true)
        } else {
            setRects(currentRect, outSideRect)
            hasContent = false
        }
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Fling and double tap are claimed only when there is a picture and change nothing.
        return hasContent
    }

    override fun onDown(x: Float, y: Float): Boolean {
        return true
    }

    override fun containsPoints(points: FloatArray): Boolean {
        // Measures how far the picture's view-space rect must move to fill the view, or to be
        // centred in it on an axis where it is smaller.
        val rectF = mapImageRect(getDrawMatrix())
        val offset = RectF()
        val testY: Float
        val testX: Float
        // Taller than the view: a gap at the top or bottom gives the shift that closes it;
        // otherwise no shift.
        if (rectF.height() > height) {
            if (rectF.top > 0) {
                testY = -rectF.top
            } else if (rectF.bottom < height) {
                testY = height - rectF.bottom
            } else {
                testY = 0f
            }
        } else {
            offset.set(0f, 0f, width.toFloat(), height.toFloat())
            // Shorter than the view: centres it; example: view height 500, picture height 300 at
            // top 50 gives (500 - 300) / 2 - 50 = 50.
            testY = (offset.height() - rectF.height()) / 2 + offset.top - rectF.top
        }
        if (rectF.width() > width) {
            if (rectF.left > 0) {
                testX = -rectF.left
            } else if (rectF.right < width) {
                testX = width - rectF.right
            } else {
                testX = 0f
            }
        } else {
            offset.set(0f, 0f, width.toFloat(), height.toFloat())
            testX = (offset.width() - rectF.width()) / 2 + offset.left - rectF.left
        }
        // The shift is written negated into points, so the caller receives how far the picture
        // sits off its target.
        points[0] = -testX
        points[1] = -testY
        // width / 5 and height / 5 are integer divisions; example: in a 500-pixel view a shift
        // over 100 returns true.
        return Math.abs(testX) > width / 5 || Math.abs(testY) > height / 5
    }

    override fun onDoubleTap(x: Float, y: Float): Boolean {
        return hasContent
    }

    override fun onScroll(startX: Float, startY: Float, distanceX: Float, distanceY: Float, endX: Float, endY: Float): Boolean {
        if (!hasContent) return false
        // Panning is ignored from onMoveBegin until a tap up, single tap or scale end clears
        // dragging.
        if (!dragging) {
            // GestureDetector-style distances are previous minus current, so negating them moves
            // the picture with the finger; no cover check is made here.
            oppMatrix.postTranslate(-distanceX, -distanceY)
            setDrawMatrix(buildDrawMatrix())
        }
        return true
    }

    override fun onMoveBegin(x: Float, y: Float): Boolean {
        if (!hasContent) return false

        dragging = true
        return true
    }

    override fun onScale(px: Float, py: Float, scaleFactor: Float): Boolean {
        if (!hasContent) return false

        if (java.lang.Float.isNaN(scaleFactor) || java.lang.Float.isInfinite(scaleFactor)) {
            return false
        }

        // tempMatrix is the shared concatMatrix; the change to it is thrown away by the next
        // buildDrawMatrix.
        val tempMatrix = buildDrawMatrix()
        val bitmapRect = mapImageRect(tempMatrix)
        tempMatrix.postScale(scaleFactor, scaleFactor, bitmapRect.centerX(), bitmapRect.centerY())
        val newRect = mapImageRect(tempMatrix)
        // Scaling a rect about its own centre leaves that centre where it was, so oppMatrix scales
        // about the picture's current centre; example: a factor of 2 on a 100-wide rect centred at
        // 50 gives a 200-wide rect still centred at 50.
        oppMatrix.postScale(scaleFactor, scaleFactor, newRect.centerX(), newRect.centerY())
        clearRectMatrix(newRect, null)
        setDrawMatrix(buildDrawMatrix())
        return true
    }

    override fun onTapUp(x: Float, y: Float) {
        if (!hasContent) return
        dragging = false
    }

    override fun onSingleTap(x: Float, y: Float) {
        if (!hasContent) return
        dragging = false
    }

    override fun onSingleTapConfirmed(x: Float, y: Float): Boolean {
        return false
    }

    override fun onLongPress(x: Float, y: Float) {
    }

    override fun release() {
        // Rebuilds the fit and stored transform for the current picture, dropping user turns and
        // gesture pans while keeping alignment.
        setBitmaps(currentBitmap, null, false)
    }

    override fun onScaleEnd() {
        if (!hasContent) return
        dragging = false
    }

    override fun onRotateBegin(): Boolean {
        if (!hasContent) return false
        // Type 1 pictures cannot be turned; the gesture is refused.
        if (bitmapBean != null && bitmapBean!!.type == 1) {
            return false
        }
        pressed = true
        return true
    }

    override fun onRotate(degrees: Float): Boolean {
        if (bitmapBean != null && bitmapBean!!.type == 1) {
            return false
        }
        // Turns the opposite way to the gesture angle, truncated to whole degrees; example: 2.7
        // becomes -2.
        setTemplateIndex((-degrees).toInt())
        return true
    }

    override fun onRotateEnd() {
        if (!hasContent) return
        if (bitmapBean != null && bitmapBean!!.type == 1) return
        pressed = false
    }

    fun setStartOffset(start: Int) {
        startOffset = start
    }

    override fun setIsInChange(inChange: Boolean) {
        // Repeated values are ignored, so only a real change queues a redraw.
        if (isInChange == inChange) return
        isInChange = inChange
        flush()
    }

    override fun hasImage(): Boolean {
        return isInChange
    }

    override fun flush() {
        // Coalesces redraws: at most one refresh message is queued at a time, however often flush
        // is called.
        if (!mHandler.hasMessages(refreshMessage))
            mHandler.sendEmptyMessage(refreshMessage)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The border is drawn over the children only while isTouch is set.
        if (!isTouch) return
        val rotationCount = canvas.save()
        // Scale first, then shift, so the stroke is shrunk by the border width and centred by the
        // offset set in setRects.
        canvas.scale(scaleX, scaleY)
        canvas.translate(clipOffsetX, clipOffsetY)
        if (path != null && borderPaint != null) {
            canvas.drawPath(path!!, borderPaint!!)
        }
        canvas.restoreToCount(rotationCount)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!hasContent) return
        // Everything below is drawn into an offscreen layer so the DST_IN mask affects only the
        // picture.
        canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        if (!isInChange) {
            val animation = this.animation
            val animationTransformation = this.animationTransformation

            // A running MatrixAnimation is stepped here on each frame; if it gives the matrix
            // already shown, invalidate keeps frames coming, otherwise setDrawMatrix publishes the
            // new one and queues a redraw.
            if (animation != null && !animation.hasEnded()) {
                animation.getTransformation(
                        AnimationUtils.currentAnimationTimeMillis(), animationTransformation)
                if (animationTransformation != null) {
                    if (animationTransformation.matrix == drawMatrix) {
                        invalidate()
                    } else {
                        setDrawMatrix(animationTransformation.matrix)
                    }
                }
            } else {
                animating = false
            }
            if (currentBitmap != null) {

                // From Android P, or with a child such as the GL preview, the cell is cut with
                // clipPath; otherwise the picture is drawn whole and then masked with the path
                // through DST_IN.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || childCount > 0) {
                    // The path is in outSideRect coordinates, so the canvas is shifted by
                    // translateX and translateY for the clip and shifted back before the picture
                    // is drawn.
                    canvas.translate(translateX, translateY)
                    if (path != null) {
                        canvas.clipPath(path!!)
                    }
                    canvas.translate(-translateX, -translateY)
                    canvas.drawBitmap(currentBitmap!!, getDrawMatrix(), fillPaint)
                } else {
                    canvas.drawBitmap(currentBitmap!!, getDrawMatrix(), fillPaint)
                    //边缘
                    canvas.translate(translateX, translateY)
                    if (path != null && maskPaint != null) {
                        canvas.drawPath(path!!, maskPaint!!)//绘制图片的形状
                    }
                    canvas.translate(-translateX, -translateY)

                }
            }
        }
    }

    override fun getBitmapHash(upload: Boolean): Int {
        if (upload) {
            var gpuImageView = gpuImageView
            if (gpuImageView == null) {
                // The GL view is created on the first upload only; any earlier children are
                // removed so it becomes child 0.
                removeAllViews()
                gpuImageView = GPUImageView(getContext(), null)//创建gpuImage
                this.gpuImageView = gpuImageView
                val params = FrameLayout.LayoutParams(bitmapWidth.toInt(), bitmapHeight.toInt())
                addView(gpuImageView, params)
                if (originalBitmap != null && !originalBitmap!!.isRecycled) {

                    gpuImageView.setImage(originalBitmap)
                }
            }
            val matrixs = FloatArray(9)
            drawMatrix.getValues(matrixs)
            val translateX = matrixs[Matrix.MTRANS_X]
            val translateY = matrixs[Matrix.MTRANS_Y]
            // Scale for the GL view is the length of the vector (MSKEW_X, MSCALE_Y) of the draw
            // matrix, and rotation is atan2 of MSKEW_Y over MSCALE_Y.
            val scale = Math.hypot(matrixs[Matrix.MSKEW_X].toDouble(), matrixs[Matrix.MSCALE_Y].toDouble()).toFloat()       //放大效果
            var rotation = Math.toDegrees(Math.atan2(matrixs[Matrix.MSKEW_Y].toDouble(), matrixs[Matrix.MSCALE_Y].toDouble())).toFloat()            //旋转角度
            val drawRect = mapImageRect(drawMatrix)
            val centerY = drawRect.centerY() - bitmapHeight / 2
            // The child sits at the view's origin at the bitmap's size, so shifting it by the draw
            // rect's centre minus half the bitmap puts its centre on the picture's centre;
            // example: centre 150 with bitmap width 200 gives a shift of 50.
            val centerX = drawRect.centerX() - bitmapWidth / 2
            gpuImageView.translationX = centerX
            gpuImageView.translationY = centerY
            gpuImageView.scaleX = scale
            gpuImageView.scaleY = scale
            // A flip made through flip mirrors the GL view on that axis and reverses the turn
            // angle; each flip reverses it once.
            if (flippedHorizontal) {               //翻转
                gpuImageView.scaleX = -scale
                rotation = -rotation
            }
            if (flippedVertical) {                 //翻转
                gpuImageView.scaleY = -scale
                rotation = -rotation
            }
            gpuImageView.rotation = rotation
            return mCurrentPercentage
        } else {
            val gpuImageView = gpuImageView
            val percentage = mCurrentPercentage
            if (gpuImageView != null) {
                val glSurfaceView = gpuImageView.getChildAt(0)
                // The capture is posted to the GL view's child so it runs from that view's queue;
                // the result becomes both the current and original picture with matrices kept, and
                // the GL view is then removed.
                glSurfaceView?.post {
                    try {
                        val bitmap = gpuImageView.capture()
                        setBitmaps(bitmap, bitmap, true)
                        removeAllViews()
                        this@CollagePathView.gpuImageView = null
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
            // Returns the filter percentage read before the capture runs.
            return percentage
        }
    }

    override fun recycle() {
        if (gpuImageView != null) {
            try {
                removeAllViews()
                gpuImageView = null
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
    }

    override fun setFilter(filter: GPUImageFilter) {
        // Does nothing until getBitmapHash(true) has created the GL view.
        val gpuImageView = this.gpuImageView ?: return
        filterAdjuster = FilterAdjuster(filter)
        gpuImageView.setFilter(filter)
        filterAdjuster?.apply()
    }

    override fun setImages(nameFilters: List<FilterAdjustItem>, currentFilterName: FilterAdjustItem) {
        // The !! throws NullPointerException if buildFilter returns null.
        setFilter(GPUImageFilterTools.buildFilter(nameFilters, currentFilterName)!!)
        if (gpuImageView != null) {
            gpuImageView!!.requestRender()
        }
    }

    override fun setFilterValue(value: Int) {
        // Kept even without an adjuster, so the value survives until getBitmapHash returns it.
        this.mCurrentPercentage = value
        if (filterAdjuster != null) {
            filterAdjuster!!.adjust(value)
        }
        if (gpuImageView != null) {
            gpuImageView!!.requestRender()
        }
    }

    fun setGifFrameColor() {
        if (borderPaint != null) {
            // Any later call switches the border back to the selected color and redraws only if
            // the border is showing.
            borderPaint!!.color = resources.getColor(R.color.collage_main_selected_color)
        }
        if (isTouch) {
            flush()
        }
    }

    private fun resetImageMatrix() {
        imageMatrix.reset()
        if (currentBitmap == null) return
        val bitmapWidth = currentBitmap!!.width.toFloat()//图片的宽
        val bitmapHeight = currentBitmap!!.height.toFloat()//图片的高
        this.bitmapWidth = bitmapWidth
        this.bitmapHeight = bitmapHeight
        val viewWidth = defaultRect.width()
        val viewHeight = defaultRect.height()
        val offsetX: Float//X轴的偏移大小
        val offsetY: Float//Y轴的偏移大小
        val scaleFactor: Float//缩放大小
        // Picture wider than the cell: height fills the cell and the overflow is centred
        // horizontally; example: 400x200 into 100x100 gives scale 200 / 400 = 0.5 and offsetX (100
        // - 200) / 2 = -50.
        if (bitmapWidth / bitmapHeight >= viewWidth / viewHeight) {//图片过宽
            val newBitmapWidth = viewHeight * bitmapWidth / bitmapHeight//新图片的宽
            offsetX = (viewWidth - newBitmapWidth) / 2//放大后X轴的偏移值
            scaleFactor = newBitmapWidth / bitmapWidth//缩放值
            offsetY = 0f
        } else {
            // Picture narrower or taller: width fills the cell and the overflow is centred
            // vertically; example: 200x400 into 100x100 gives scale 0.5 and offsetY (100 - 200) /
            // 2 = -50.
            scaleFactor = viewWidth / bitmapWidth
            offsetY = (viewHeight - bitmapHeight * viewWidth / bitmapWidth) / 2//放大后Y轴的偏移值
            offsetX = 0f
        }
        imageMatrix.postScale(scaleFactor, scaleFactor, 0f, 0f)//缩放
        imageMatrix.postTranslate(offsetX, offsetY)//偏移
        // Caches the fitted picture rect in cell coordinates; example above: (-50, 0, 150, 100).
        mappedImageRect.set(0f, 0f, bitmapWidth, bitmapHeight)
        imageMatrix.mapRect(mappedImageRect)
    }

    fun applyStoredTransform() {
        if (preAttr == null) {
            return
        }
        val rotationDegrees = preAttr!!.index
        val offset = preAttr!!.offset
        val flipped = preAttr!!.isVisible
        val flippedSecondary = preAttr!!.isSelected

        // Order is turn, pan, horizontal flip, vertical flip, and each step runs checkRect against
        // the aligned cell; none of the steps publish the draw matrix, so callers do so
        // afterwards.
        if (rotationDegrees != 0) {
            rotateDegrees(rotationDegrees)
        }

        if (offset.x != 0f || offset.y != 0f) {
            translateBy2(offset.x, offset.y)
        }

        if (flipped) {
            flipImage(true)
        }

        if (flippedSecondary) {
            flipImage(false)
        }
    }

    override fun getTranslateX(): Float {
        return translateX
    }

    override fun getTranslateY(): Float {
        return translateY
    }

    override fun getDefaultRect(): RectF {
        return defaultRect
    }

    override fun getCollage(): Polygon? {
        return collage
    }

    override fun getCurrentRect(): RectF {
        return currentRect
    }

    override fun getPath(): Path? {
        return path
    }

    override fun getRegion(): Region? {
        return region
    }

    fun getBitmapWidth(): Int {
        return bitmapWidth.toInt()
    }

    fun getBitmapHeight(): Int {
        return bitmapHeight.toInt()
    }

    fun mapImageRect(matrix: Matrix): RectF {
        // With no bitmap, an empty rect makes checkRect return without change.
        if (currentBitmap == null) {
            mappedRect.set(0f, 0f, 0f, 0f)
            return mappedRect
        }

        mappedRect.set(
                0f,
                0f,
                currentBitmap!!.width.toFloat(),
                currentBitmap!!.height.toFloat()
        )
        matrix.mapRect(mappedRect)
        return mappedRect
    }

    /**
     * Where the picture's rect (view space) no longer covers the cell, defaultRect's size at the
     * origin moved by alignMatrix, it is scaled up about the cell's centre, as a turn is, until it
     * does; then an edge that has come inside the cell is panned back to it.
     */
    fun checkRect(rect: RectF) {
        if (rect.isEmpty) return
        // The cell is defaultRect's size at the origin, moved into view space by alignMatrix.
        val cell = RectF(0f, 0f, defaultRect.width(), defaultRect.height())
        alignMatrix.mapRect(cell)
        // Only upscaling: example: a cell 100x100 against a picture rect 80x120 gives max(1.25,
        // 0.83) = 1.25, applied to userMatrix about the cell's centre.
        val scale = Math.max(cell.width() / rect.width(), cell.height() / rect.height())
        if (scale > 1f) userMatrix.postScale(scale, scale, defaultRect.width() / 2, defaultRect.height() / 2)
        val fitted = mapImageRect(buildDrawMatrix())
        // Each axis pans by the gap on one side only, checking the left or top side first;
        // example: fitted left 10 against cell left 0 pans by -10.
        oppMatrix.postTranslate(
                if (fitted.left > cell.left) cell.left - fitted.left else if (fitted.right < cell.right) cell.right - fitted.right else 0f,
                if (fitted.top > cell.top) cell.top - fitted.top else if (fitted.bottom < cell.bottom) cell.bottom - fitted.bottom else 0f)
    }

    override fun translateBy(distanceX: Float, distanceY: Float) {
        // The distance is turned into image-space signs from the stored transform before panning.
        val points = toImageSpace(distanceX, distanceY)
        oppMatrix.postTranslate(points[0], points[1])
        checkRect(mapImageRect(buildDrawMatrix()))
        setDrawMatrix(buildDrawMatrix())
    }

    /** Translates by the raw distance and returns that distance mapped into image space. */
    override fun mapPoint(distanceX: Float, distanceY: Float): FloatArray {
        // toImageSpace(1, 1) gives only the signs, each +1 or -1; the pan itself uses the raw
        // distance.
        val signs = toImageSpace(1f, 1f)
        oppMatrix.postTranslate(distanceX, distanceY)
        checkRect(mapImageRect(buildDrawMatrix()))
        setDrawMatrix(buildDrawMatrix())
        return floatArrayOf(signs[0] * distanceX, signs[1] * distanceY)
    }

    fun translateBy2(distanceX: Float, distanceY: Float) {
        // Used by applyStoredTransform; the cover check runs but nothing is published here.
        oppMatrix.postTranslate(distanceX, distanceY)
        checkRect(mapImageRect(buildDrawMatrix()))
    }

    fun rotateDegrees(degrees: Int) {
        userMatrix.postRotate(
                degrees.toFloat(),
                defaultRect.width() / 2,
                defaultRect.height() / 2
        )
        checkRect(mapImageRect(buildDrawMatrix()))
    }

    fun flipImage(horizontally: Boolean) {
        if (horizontally) {
            // Unlike flip, this leaves flippedHorizontal and flippedVertical unchanged, so
            // getBitmapHash does not mirror stored flips.
            userMatrix.postScale(
                    -1f,
                    1f,
                    defaultRect.width() / 2,
                    defaultRect.height() / 2
            )
        } else {
            userMatrix.postScale(
                    1f,
                    -1f,
                    defaultRect.width() / 2,
                    defaultRect.height() / 2
            )
        }
        checkRect(mapImageRect(buildDrawMatrix()))
    }

    override fun setPath(path: Path) {
        // Copies into the existing Path object, so holders of that object see the new shape;
        // nothing happens if no path has been set.
        this.path?.set(path)
        this.path?.computeBounds(pathBounds, false)
        region?.setPath(this.path, Region(
                pathBounds.left.toInt(), pathBounds.top.toInt(),
                pathBounds.right.toInt(), pathBounds.bottom.toInt()
        ))
    }

    fun toImageSpace(x: Float, y: Float): FloatArray {
        if (preAttr == null) {
            return floatArrayOf(x, y)
        }

        val rotationDegrees = preAttr!!.index
        var dx = x
        var dy = y
        val flipped = preAttr!!.isVisible
        val flippedSecondary = preAttr!!.isSelected

        if (rotationDegrees != 0) {//旋转
            // Brings any angle into 0..359; example: -180 gives (-180 + 360) % 360 = 180. Only
            // exactly 180 flips both signs; 90 or 270 leaves them unchanged.
            val direction = (rotationDegrees % 360 + 360) % 360
            if (direction == 180) {
                dx = -dx
                dy = -dy
            }
        }

        // Each stored flip reverses its axis; example: (5, 5) with a horizontal flip gives (-5,
        // 5).
        val finalDx = if (flipped) -dx else dx//反转X轴
        val finalDy = if (flippedSecondary) -dy else dy//反转y轴

        return floatArrayOf(finalDx, finalDy)
    }

    fun resetAllMatrices() {
        // Clears the flip flags as well, so getBitmapHash no longer mirrors the GL view.
        flippedHorizontal = false
        flippedVertical = false
        imageMatrix.reset()
        userMatrix.reset()
        concatMatrix.reset()
        oppMatrix.reset()
        drawMatrix.reset()
        alignMatrix.reset()
    }

    /**
     * Keeps userMatrix, oppMatrix and alignMatrix for restoreLayout.
     */
    private fun resetMatrices() {
        imageMatrix.reset()
        concatMatrix.reset()
        drawMatrix.reset()
    }

    override fun setIsTouch(touch: Boolean) {
        if (isTouch == touch) return
        isTouch = touch
        flush()
    }

    private val playbackEndRunnable = Runnable {
        // Runs gifDuration after startGifPlayback: stops and rewinds the GIF, redraws, and tells
        // the media callback which item ended.
        stopGifPlayback()
        rewindGif()
        invalidate()
        if (mediaCallback != null) {
            mediaCallback!!.onCompletion(null, mediaIndex)
        }
    }

    fun setAnimationImageMatrix(endMatrix: Matrix) {
        // While a change is in progress, the end matrix is applied at once with no animation.
        if (isInChange) {
            setDrawMatrix(endMatrix)
            return
        }
        animating = true

        if (animationTransformation == null) {
            animationTransformation = Transformation()
        }

        // One MatrixAnimation is created and then reused; each call restarts it from the matrix
        // shown now, so a call mid-animation continues from where the picture is.
        var animationObj = animation
        if (animationObj == null) {
            animationObj = MatrixAnimation(getDrawMatrix(), endMatrix)
            animationObj.setDuration(animationDuration)
            animation = animationObj
        }

        animationObj.setFromMatrix(getDrawMatrix())
        animationObj.setToMatrix(endMatrix)
        animationObj.start()
        // onDraw drives the animation from here by stepping it every frame.
        flush()
    }

    override fun getBitmapAt(alpha: Int): Bitmap {
        var effectiveWidth = width
        var effectiveHeight = height

        // A view not yet laid out still yields at least a 2x2 bitmap.
        effectiveWidth = Math.max(effectiveWidth, 2)
        effectiveHeight = Math.max(effectiveHeight, 2)

        val renderedBitmap = Bitmap.createBitmap(
                effectiveWidth,
                effectiveHeight,
                Bitmap.Config.ARGB_8888
        )

        val offscreenCanvas = Canvas(renderedBitmap)
        if (hasContent) {
            // alpha applies to the whole picture through the saved layer, in the 0–255 range that
            // saveLayerAlpha takes.
            val layerCount = offscreenCanvas.saveLayerAlpha(
                    0f,
                    0f,
                    effectiveWidth.toFloat(),
                    effectiveHeight.toFloat(),
                    alpha,
                    Canvas.ALL_SAVE_FLAG
            )

            val animationValue = animation
            val animationStateValue = animationTransformation

            // Steps a running animation as onDraw does, so the snapshot uses the matrix it has
            // reached.
            if (animationValue == null || animationValue.hasEnded()) {
                animating = false
            } else {
                animationValue.getTransformation(
                        AnimationUtils.currentAnimationTimeMillis(),
                        animationStateValue
                )
                if (animationStateValue != null) {
                    if (animationStateValue.matrix == getDrawMatrix()) {
                        invalidate()
                    } else {
                        setDrawMatrix(animationStateValue.matrix)
                    }
                }
            }

            val currentDrawMatrix = getDrawMatrix()
            val drawBounds = mapImageRect(currentDrawMatrix)
            clearRectMatrix(drawBounds, currentDrawMatrix)
            // The picture is drawn with the draw matrix alone, with no cell path and no translateX
            // or translateY shift; for a GIF it is the frame at time 0.
            val processedBitmap = getSourceBitmap()
            if (processedBitmap != null) {
                offscreenCanvas.drawBitmap(processedBitmap, currentDrawMatrix, fillPaint)
            }
            offscreenCanvas.restoreToCount(layerCount)
        }
        return renderedBitmap
    }

    override fun getBitmapById(timestamp: Long): Bitmap? {
        if (gifFrameDecoder == null) {
            return currentBitmap
        }
        val frameOffset: Long
        // Clamps the timestamp into the GIF's span; example: startOffset 1000, duration 3000 and
        // timestamp 2500 give an offset of 1500, and 5000 gives 3000.
        if (timestamp <= startOffset) {
            frameOffset = 0L
        } else if (timestamp >= startOffset + gifDuration) {
            frameOffset = gifDuration.toLong()
        } else {
            frameOffset = timestamp - startOffset
        }
        var frameIndex: Int? = null
        if (gifFrameDecoder != null) {
            frameIndex = frameIndexAt(gifFrameDecoder!!, frameOffset.toInt())
        }
        if (frameIndex == null || frameIndex.toInt() != gifFrameIndex) {
            // Frames other than the cached one are decoded by seeking the stopped decoder.
            return if (frameIndex != null && gifFrameDecoder != null) gifFrameDecoder!!.seekToFrameAndGet(frameIndex) else null
        } else {
            return gifFrameBitmap
        }
    }

    /**
     * The frame shown at position ms: the last one whose start is not after it.
     */
    private fun frameIndexAt(gif: pl.droidsonroids.gif.GifDrawable, position: Int): Int {
        var end = 0
        // Adds frame durations until the running end passes position; example: three 100 ms frames
        // and position 150 give index 1.
        for (i in 0 until gif.numberOfFrames) {
            end += gif.getFrameDuration(i)
            if (position < end) return i
        }
        // A position at or past the total duration gives the last frame.
        return gif.numberOfFrames - 1
    }

    fun setVideoPath(path: String) {

    }

    override fun hasChanged(): Boolean {
        return isTouch
    }

    fun startGifPlayback() {
        if (gifDrawable == null) {
            return
        }
        // Attaching this view as callback routes each new frame through invalidateDrawable to
        // onGifFrame.
        gifDrawable!!.callback = this
        gifDrawable!!.seekTo(0)
        gifDrawable!!.start()
        // Removing a pending end timer first means a restart is not cut short by the previous
        // run's timer.
        removeCallbacks(playbackEndRunnable)
        postDelayed(playbackEndRunnable, gifDuration.toLong())
    }

    override fun getBitmapBean(): BitmapBean? {
        return bitmapBean
    }

    fun getGitBitmap(): pl.droidsonroids.gif.GifDrawable? {
        return gifDrawable
    }

    fun stopGifPlayback() {
        if (gifDrawable == null) {
            return
        }
        // Cancels the end timer too, so a stopped GIF does not report completion.
        removeCallbacks(playbackEndRunnable)
        gifDrawable!!.callback = null
        gifDrawable!!.stop()
    }

    fun rewindGif() {
        gifDrawable?.seekTo(0)
    }

    fun setMediaTarget(mediaPlayerCallback: TextureVideoView.MediaPlayerCallback?, index: Int) {
        mediaCallback = mediaPlayerCallback
        mediaIndex = index
    }

    companion object {
        private var animationDuration = 150L
        private val dstInXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        /**
         * Read once from the application context when the class is first used, and shared by every
         * instance.
         */
        private val borderWidth = AppContext.getContext().resources.getDimensionPixelSize(R.dimen.image_collage_border_width)           //边框宽度
        private var refreshMessage = 1
    }
}
