/*
 * Loads one image into an editable project, lets the user place, drag and delete points and paint
 * or erase a mask on it by touch, plays the resulting animation and exports it as a video or GIF.
 * onCreate reads the source path from the arguments. onViewCreated wires the views and starts
 * LoadImageTask, which runs decodeProject off the main thread and hands the result to bindProject
 * on the main thread. Each touch on zoomImageView is mapped into bitmap coordinates and handled by
 * the current BrushTool mode; the change is written through Project and ProjectDatabase, recorded
 * in PointHistory, and redrawn by renderPreview. projectReady gates touch, playback, saving and
 * rendering until a project is bound. Saving goes through a quality picker, a VideoSaveTask, a
 * copy into the gallery or into the encrypted vault, a media scan and finally the share screen.
 */
package com.syneno.function.di.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.AppContext
import com.android.absbase.helper.log.CrashLogger
import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.ui.widget.RippleTextView
import com.android.absbase.utils.DelayedTask
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.Preferences
import com.android.absbase.utils.ScreenUtils
import com.android.absbase.utils.ThreadPool
import com.syneno.R
import com.syneno.ads.EditAdController
import com.syneno.app.AppApplication
import com.syneno.app.AppConfigStore
import com.syneno.bean.BitmapBean
import com.syneno.bean.EncodedPhoto
import com.syneno.bean.Quality
import com.syneno.bean.ThumbnailBean
import com.syneno.function.billing.BillingConfig
import com.syneno.function.di.BottomMenuProvider
import com.syneno.function.di.CollageTagAdapter
import com.syneno.function.di.DynamicItem
import com.syneno.function.di.engine.BrushTool
import com.syneno.function.di.engine.EditorEngine
import com.syneno.function.di.engine.PointHistory
import com.syneno.function.di.database.ProjectDatabase
import com.syneno.function.di.model.Point
import com.syneno.function.di.model.Project
import com.syneno.function.di.openglutil.BitmapCodec
import com.syneno.function.di.openglutil.VideoSaveTask
import com.syneno.function.di.widget.EnlargeImageView
import com.syneno.function.di.widget.RingProgressView
import com.syneno.function.di.widget.ZoomImageView
import com.syneno.function.edit.ui.SavingVideoAnimationView
import com.syneno.function.gallery.utils.GalleryManager
import com.syneno.function.gallery.utils.SelectionListener
import com.syneno.function.gallery.utils.SharedPrefs
import com.syneno.function.util.BitmapLoader
import com.syneno.function.share.ui.ShareActivity
import com.syneno.stats.ExportCounter
import com.syneno.ui.view.GuideVideoView
import com.syneno.ui.view.HorizontalRecyclerView
import com.syneno.utils.CameraUtils
import com.syneno.utils.DensityUtils
import com.syneno.utils.FileUtils
import com.android.absbase.utils.ToastUtils
import com.syneno.utils.VideoQualityDialog
import com.syneno.utils.ViewUtils

import java.io.File
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus

/**
 * Implements KeyEventHandler so the host activity can forward key presses; handleKeyDown answers
 * every forwarded key by opening the exit dialog.
 */
class DynamicImageFragment : Fragment(), View.OnClickListener, DynamicEditActivity.KeyEventHandler {

    /**
     * Mode numbers compared against BrushTool.toolMode in the touch handler and in renderPreview.
     * alternateMode, tertiaryMode and defaultMode are the modes that menu positions 1, 2 and 0
     * switch to; the touch handler also matches their values 2, 4 and 5 as literals, so changing
     * one of these vars does not change those branches.
     */
    companion object {
        private const val MODE_IDLE = 1
        private var alternateMode = 2
        private const val MODE_CROP = 3
        private var tertiaryMode = 4
        private var defaultMode = 5
        private const val MODE_MASK = 6
        private const val MODE_ZOOM = 7
    }

    /**
     * Path decoded by LoadImageTask; it is the vault path when vaultMode is set and the plain path
     * otherwise.
     */
    private var bitmapPath: String? = null
    private var sourceBean: BitmapBean? = null
    /**
     * True only when the source bean's type is 1. It routes the finished export into the vault
     * branch of exportWithQuality instead of a plain media scan.
     */
    var vaultMode: Boolean = false
        private set
    /**
     * Menu position last tapped in the tool list; renderPreview passes it to history.applyMode
     * after every redraw.
     */
    private var selectedIndex: Int = 0

    private lateinit var exitButton: ImageView
    private lateinit var saveButton: RippleTextView
    private lateinit var guideButton: RippleTextView
    private lateinit var zoomImageView: ZoomImageView
    private lateinit var detailToolsView: ImageView
    private lateinit var playAnimView: RingProgressView
    private lateinit var playButton: ImageView
    private lateinit var enlargeImageView: EnlargeImageView
    private lateinit var loadingCoverView: View
    private lateinit var animatorView: LottieAnimationView
    /**
     * Created lazily from a ViewStub the first time the guide is shown, so it stays null until
     * then.
     */
    private var guideVideoView: GuideVideoView? = null

    /**
     * Project bound by bindProject. It is null while the image is still loading and stays null
     * when loading fails.
     */
    private var project: Project? = null
    /**
     * Set only after bindProject has loaded the project and cleared by decodeProject and
     * resetEditing. While it is false, touches are ignored, play and save do nothing and
     * renderPreview returns early.
     */
    private var projectReady: Boolean = false
    private var isOriginalMode: Boolean = false
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP. ACTION_MOVE events do nothing while it is
     * false.
     */
    var touching: Boolean = false

    /**
     * Most recent rendered frame, with the background applied. shareImage caches a resized copy of
     * it for the share screen.
     */
    private var currentBitmap: Bitmap? = null
    /**
     * Copy of the mask taken when a mask stroke starts, so that on release history.addMask gets
     * both the before and the after state of the stroke.
     */
    var previousMask: Bitmap? = null
    /**
     * Background colour that EditorEngine.applyBackground puts behind every rendered frame.
     */
    private var fillColor: Int = DimenUtils.getColor(R.color.colorFundoCrop)

    private lateinit var toolRecyclerView: HorizontalRecyclerView
    private lateinit var dynamicAdapter: CollageTagAdapter
    private var savingAnimView: SavingVideoAnimationView? = null
    private var exportTask: VideoSaveTask? = null
    private var toolsController: BrushTool? = null

    /**
     * Point being laid or adjusted by the current gesture, in bitmap coordinates.
     */
    var currentPoint: Point? = null
    /**
     * Points laid during one mode-5 stroke. It is replaced by a new list on each mode-5
     * ACTION_DOWN, and the whole list is passed to history after each point is added.
     */
    var pathPoints: CopyOnWriteArrayList<Point?> = CopyOnWriteArrayList()
    /**
     * First point of the current mode-5 stroke. On release it is compared with the release point
     * to detect a tap; it is reset to null after every mode-5 release.
     */
    var lastPoint: Point? = null
    var touchX: Float = 0.toFloat()
    var touchY: Float = 0.toFloat()
    /**
     * Position of the previous drag event, so that modes 8 and 9 can move the selection by the
     * delta since the last move rather than since the touch began.
     */
    private var prevTouchX: Float = 0.toFloat()
    private var prevTouchY: Float = 0.toFloat()

    private var adController: EditAdController? = null
    private lateinit var dbHandler: ProjectDatabase
    private lateinit var history: PointHistory

    var saveAsGif: Boolean = false
    private var rootView: View? = null
    private var exitDialog: AlertDialog? = null
    private var menuItems: List<DynamicItem> = ArrayList()
    /**
     * Tool mode saved just before the handler switches to drag mode 8 or 9, and restored on
     * ACTION_UP. It is -1 until the first drag.
     */
    var pendingAction: Int = -1
    /**
     * Key handed to ShareActivity, built from the share URI followed by the current time in
     * milliseconds.
     */
    private lateinit var jumpKey: String

    /**
     * Reads the BitmapBean from the "source_bean" argument, derives vaultMode and bitmapPath from
     * it, loads the bottom menu items and creates the ad controller. The image itself is loaded
     * later, from onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        assert(arguments != null)
        sourceBean = arguments?.getParcelable<BitmapBean>("source_bean")
        // A missing bean gives a null type, so vaultMode is false and bitmapPath comes from a null
        // bean as null.
        vaultMode = sourceBean?.type == 1
        bitmapPath = if (vaultMode) sourceBean?.vaultPath else sourceBean?.path
        menuItems = BottomMenuProvider.INSTANCE.menuItems
        adController = EditAdController()
        adController?.showIfAllowed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dynamic_image, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        exitButton = view.findViewById<View>(R.id.exit) as ImageView
        saveButton = view.findViewById<View>(R.id.save) as RippleTextView
        guideButton = view.findViewById<View>(R.id.guide) as RippleTextView
        ViewUtils.applyTypeface(saveButton)
        ViewUtils.applyTypeface(guideButton)
        zoomImageView = view.findViewById<View>(R.id.iv_source_image) as ZoomImageView
        enlargeImageView = view.findViewById<View>(R.id.imageZoom) as EnlargeImageView
        enlargeImageView.visibility = View.INVISIBLE
        enlargeImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Links the magnifier to the main view, which it reads for its source image and position.
        enlargeImageView.setZoomImageView(zoomImageView)
        toolRecyclerView = view.findViewById(R.id.dynamic_recycler_view)
        detailToolsView = view.findViewById<View>(R.id.imageDetailTools) as ImageView
        detailToolsView.scaleType = ImageView.ScaleType.FIT_CENTER
        detailToolsView.visibility = View.VISIBLE
        playAnimView = view.findViewById<View>(R.id.play_animate) as RingProgressView
        playButton = view.findViewById<View>(R.id.iv_play) as ImageView
        animatorView = view.findViewById<View>(R.id.animator_view) as LottieAnimationView
        loadingCoverView = view.findViewById(R.id.loading_cover)
        savingAnimView = view.findViewById(R.id.saving_video_anim_view)

        playButton.setBackgroundResource(R.drawable.icon_play)
        exitButton.setColorFilter(resources.getColor(R.color.edit_bottom_btn_color_filter))
        exitButton.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        guideButton.setOnClickListener(this)
        playAnimView.setOnClickListener(this)
        playButton.setOnClickListener(this)
        playAnimView.setCurrentProgress(0)
        updateCrownIcon()
        history = PointHistory.getInstance()
        toolsController = BrushTool.getInstance()
        // The tool starts in defaultMode (5), which is the same mode that menu position 0 selects.
        toolsController?.mode = defaultMode
        dbHandler = ProjectDatabase.getInstance(context)

        dynamicAdapter = CollageTagAdapter(context!!)
        dynamicAdapter.setItems(menuItems)
        toolRecyclerView.setPadding(DensityUtils.dip2px(context, 20f))
        toolRecyclerView.setAdapter(dynamicAdapter)

        // Remembers the tapped position for history.applyMode and switches the tool mode; only
        // positions 0 to 2 select a mode.
        dynamicAdapter.setOnItemClickListener(object : CollageTagAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                selectedIndex = position
                alternateModeSwitch(position)
            }
        })

        // Cancelling the save stops the export task, hides the progress view and opens the exit
        // dialog.
        savingAnimView?.setCancelClickListener(View.OnClickListener {
            exportTask?.cancel(true)
            showExitDialog()
            hideSavingProgress()
        })

        // renderPreview depends on zoomScale (for the overlay, the magnifier and the render
        // itself), so every scale step triggers a redraw.
        zoomImageView.setScaleListener(object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                renderPreview()
                return super.onScale(detector)
            }
        })

        zoomImageView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Uses the shared BrushTool instance when this fragment's own reference is still
                // null.
                val tool = toolsController ?: BrushTool.getInstance()
                // Returning false leaves the event unconsumed. This happens before a project is
                // bound and while the tool is active, which is the case during playback because
                // startPlayback activates it.
                if (!projectReady) return false
                if (tool != null && tool.isActive) {
                    return false
                }
                // Map the touch point into bitmap coordinates
                val pointerIndex = event.actionIndex
                val touchCoords = floatArrayOf(
                    event.getX(pointerIndex),
                    event.getY(pointerIndex)
                )
                val inverseMatrix = Matrix()
                val zoomMatrix = zoomImageView.imageMatrix
                zoomMatrix?.invert(inverseMatrix)
                inverseMatrix.postTranslate(
                    zoomImageView.scrollX.toFloat(),
                    zoomImageView.scrollY.toFloat()
                )
                inverseMatrix.mapPoints(touchCoords)

                // Bitmap-space touch point built with the flag true. currentPoint is rebuilt with
                // the flag false in modes 1 and 5.
                val touchPoint = Point(touchCoords[0], touchCoords[1], true)
                // Only ACTION_DOWN, ACTION_MOVE and ACTION_UP are handled. Any other action value,
                // including cancel and secondary-pointer events, falls through to return false.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touching = true
                        touchX = touchCoords[0]
                        touchY = touchCoords[1]
                        prevTouchX = touchX
                        prevTouchY = touchY
                        currentPoint = Point(touchX, touchY, true)
                        when (tool.toolMode) {
                            // Adds a point at the touch unless the engine already holds an equal
                            // one. The point is stored both in the project database and in the
                            // engine.
                            MODE_IDLE -> {
                                currentPoint = Point(touchX, touchY, false)
                                if (!EditorEngine.containsPoint(currentPoint)) {
                                    project?.addPoint(dbHandler, currentPoint)
                                    EditorEngine.addPoint(currentPoint)
                                }
                            }
                            // Searches for an existing point near the touch, passing 1/zoomScale,
                            // which is 0.5 at zoom 2, and shows the magnifier at the finger. With
                            // no match, the engine only shows a moving marker at the touch. With a
                            // match, the tool switches to drag mode 9, the old mode is kept in
                            // pendingAction, and the move start is recorded.
                            2 -> {
                                val movedPoint = tool.findPoint(
                                    currentPoint,
                                    touchPoint,
                                    1f / zoomImageView.zoomScale,
                                    true
                                )
                                repositionEnlargeView(event.x, event.y)
                                renderPreview()
                                enlargeImageView.moveTo(touchCoords[0], touchCoords[1])
                                enlargeImageView.visibility = View.VISIBLE
                                if (movedPoint == null) {
                                    EditorEngine.setMovingPoint(touchPoint)
                                } else {
                                    // Drag the found point; the previous mode comes back on release
                                    pendingAction = tool.mode
                                    tool.mode = 9
                                    history.recordMove(movedPoint)
                                }
                            }
                            // Snapshots the mask before painting so the stroke can be stored as a
                            // before and after pair on release, then paints at the touch scaled by
                            // the current zoom.
                            MODE_CROP -> {
                                repositionEnlargeView(event.x, event.y)
                                tool.setDrawing(true)
                                previousMask = BrushTool.getMaskBitmap()?.copy(Bitmap.Config.ARGB_8888, true)
                                tool.paintMask(touchX, touchY, zoomImageView.zoomScale)
                                renderPreview()
                                enlargeImageView.moveTo(touchCoords[0], touchCoords[1])
                                enlargeImageView.visibility = View.VISIBLE
                            }
                            // Mode 4 only resets the tool on down; the actual selection happens on
                            // ACTION_UP.
                            4 -> tool.reset()
                            // With no existing point under the finger, starts a new stroke. The
                            // first point is saved, a fresh pathPoints list is started with it and
                            // recorded, and it is remembered as lastPoint for tap detection. With
                            // a point under the finger, the tool switches to drag mode 8 instead.
                            5 -> {
                                currentPoint =
                                    Point(touchX, touchY, false)
                                val erasedPoint = tool.findPoint(
                                    currentPoint,
                                    touchPoint,
                                    1f / zoomImageView.zoomScale,
                                    false
                                )
                                if (erasedPoint == null) {
                                    if (!EditorEngine.containsPoint(currentPoint)) {
                                        project?.addPoint(dbHandler, currentPoint)
                                        EditorEngine.addPoint(currentPoint)
                                        pathPoints = CopyOnWriteArrayList()
                                        pathPoints.add(currentPoint)
                                        history.addAll(pathPoints, true)
                                    }
                                    lastPoint = currentPoint
                                } else {
                                    pendingAction = tool.mode
                                    tool.mode = 8
                                    history.recordMove(erasedPoint)
                                }
                            }
                            // Same flow as the paint branch, except the tool erases the mask
                            // instead of painting it.
                            MODE_MASK -> {
                                repositionEnlargeView(event.x, event.y)
                                tool.setDrawing(true)
                                previousMask = BrushTool.getMaskBitmap()?.copy(Bitmap.Config.ARGB_8888, true)
                                tool.eraseMask(touchX, touchY, zoomImageView.zoomScale)
                                renderPreview()
                                enlargeImageView.moveTo(touchCoords[0], touchCoords[1])
                                enlargeImageView.visibility = View.VISIBLE
                            }
                        }
                        // Redraws once more after the mode branch, so modes that do not render on
                        // their own, such as 1, 4 and 5, also refresh.
                        renderPreview()
                        return true
                    }
                    // Continues the gesture started on down; each mode updates its point, its mask
                    // stroke or its drag.
                    MotionEvent.ACTION_MOVE -> {
                        if (touching) {
                            when (tool.toolMode) {
                                // Mode 1 moves the newly placed point with the finger; it is
                                // persisted only on release.
                                MODE_IDLE -> currentPoint?.setPosition(touchCoords[0], touchCoords[1])
                                // Keeps the magnifier and the engine's moving marker under the
                                // finger; no point is created until release.
                                2 -> {
                                    repositionEnlargeView(event.x, event.y)
                                    renderPreview()
                                    enlargeImageView.moveTo(touchCoords[0], touchCoords[1])
                                    EditorEngine.setMovingPoint(touchPoint)
                                }
                                MODE_CROP -> {
                                    repositionEnlargeView(event.x, event.y)
                                    tool.paintMask(touchCoords[0], touchCoords[1], zoomImageView.zoomScale)
                                    renderPreview()
                                    enlargeImageView.moveTo(touchCoords[0], touchCoords[1])
                                }
                                5 -> {
                                    currentPoint?.setPosition(touchCoords[0], touchCoords[1])
                                    if ((currentPoint?.distanceTo(touchPoint) ?: 0.0) >= tool.size / zoomImageView.zoomScale) {
                                        project?.updatePoint(dbHandler, currentPoint)
                                        currentPoint = Point(
                                            touchCoords[0], touchCoords[1], false
                                        )
                                        project?.addPoint(dbHandler, currentPoint)
                                        EditorEngine.addPoint(currentPoint)
                                        pathPoints.add(currentPoint)
                                        history.addAll(pathPoints, true)
                                    }
                                }
                                MODE_MASK -> {
                                    repositionEnlargeView(event.x, event.y)
                                    tool.eraseMask(touchCoords[0], touchCoords[1], zoomImageView.zoomScale)
                                    renderPreview()
                                    enlargeImageView.moveTo(touchCoords[0], touchCoords[1])
                                }
                                // Moves the selected points by the bitmap-space delta since the
                                // previous event and then stores the new position. For example,
                                // moving from (100, 100) to (104, 97) calls moveSelected(4, -3).
                                8, 9 -> {
                                    val deltaX = touchCoords[0] - prevTouchX
                                    val deltaY = touchCoords[1] - prevTouchY
                                    repositionEnlargeView(event.x, event.y)
                                    renderPreview()
                                    enlargeImageView.moveTo(touchCoords[0], touchCoords[1])
                                    EditorEngine.moveSelected(deltaX, deltaY)
                                    prevTouchX = touchCoords[0]
                                    prevTouchY = touchCoords[1]
                                }
                            }
                            renderPreview()
                        }
                        return true
                    }
                    // Hides the magnifier and finishes the gesture for the current mode; each
                    // branch persists its result and records it in history.
                    MotionEvent.ACTION_UP -> {
                        touching = false
                        enlargeImageView.visibility = View.INVISIBLE
                        when (tool.toolMode) {
                            // Stores the released position of the mode-1 point and records it as
                            // one history step.
                            MODE_IDLE -> {
                                currentPoint?.setPosition(touchCoords[0], touchCoords[1])
                                project?.updatePoint(dbHandler, currentPoint)
                                history.addPoint(currentPoint, true)
                            }
                            // Places a new point where the finger lifted and clears the engine's
                            // moving marker.
                            2 -> {
                                project?.addPoint(dbHandler, touchPoint)
                                EditorEngine.addPoint(touchPoint)
                                history.addPoint(touchPoint, true)
                                EditorEngine.setMovingPoint(null)
                            }
                            // Ends the paint stroke, caches the resulting mask on the project and
                            // records the mask before and after the stroke, with the flag true
                            // marking a paint stroke.
                            MODE_CROP -> {
                                tool.setDrawing(false)
                                val maskBitmap = BrushTool.getMaskBitmap()
                                cacheBitmapToProject(maskBitmap)
                                history.addMask(previousMask, maskBitmap, true)
                            }
                            // Selects the point under the release position using 1/zoomScale,
                            // records it if one was found, and then lets commitEdits persist and
                            // clear the selection.
                            4 -> {
                                val tempPoint = tool.selectPoint(
                                    currentPoint, touchPoint, 1f / zoomImageView.zoomScale
                                )
                                if (tempPoint != null) {
                                    history.recordMove(tempPoint)
                                }
                                tool.setSelecting(false)
                                commitEdits()
                            }
                            // A release within 10 bitmap units of the stroke's first point counts
                            // as a tap and deactivates that point. For example, going down at (50,
                            // 50) and releasing at (56, 58) gives a distance of exactly 10, so the
                            // point is deactivated and saved.
                            5 -> {
                                if (lastPoint != null && lastPoint!!.distanceTo(touchPoint) <= 10f) {
                                    lastPoint!!.setActive(false)
                                    project?.updatePoint(dbHandler, lastPoint)
                                }
                                lastPoint = null
                                var reverseIndex = 1
                                while (currentPoint?.x == touchCoords[0] && currentPoint?.y == touchCoords[1]) {
                                    val pointIndex = pathPoints.size - reverseIndex++
                                    if (pointIndex < 0) {
                                        break
                                    }
                                    currentPoint?.x = pathPoints[pointIndex]?.x ?: 0f
                                    currentPoint?.y = pathPoints[pointIndex]?.y ?: 0f
                                }
                                currentPoint?.setPosition(touchCoords[0], touchCoords[1])
                                // Persists the stroke's final point, passes the whole path to
                                // history with the extra flag, and closes the action with
                                // endAction.
                                project?.updatePoint(dbHandler, currentPoint)
                                history.addAll(
                                    pathPoints,
                                    true,
                                    true
                                )
                                history.endAction()
                            }
                            // Same as the paint release, but records the mask change with the flag
                            // false to mark an erase stroke.
                            MODE_MASK -> {
                                tool.setDrawing(false)
                                val maskBitmap = BrushTool.getMaskBitmap()
                                cacheBitmapToProject(maskBitmap)
                                history.addMask(previousMask, maskBitmap, false)
                            }
                            // Saves every moved point to the database, restores the mode saved in
                            // pendingAction and closes the history action opened when the drag
                            // began.
                            8, 9 -> {
                                EditorEngine.saveMovedPoints(dbHandler, project)
                                tool.mode = pendingAction
                                history.endAction()
                            }
                        }
                        renderPreview()
                        return true
                    }
                }
                return false
            }
        })

        // Pinch zoom on the main view is enabled only when the tool starts out in MODE_ZOOM.
        if (toolsController != null && toolsController!!.toolMode == MODE_ZOOM) {
            zoomImageView.setZoomAtivado(true)
        } else {
            zoomImageView.setZoomAtivado(false)
        }
        // Clears any history left over in the shared instance, then loads the image off the main
        // thread; the view is stored as rootView for the lazy ViewStub lookup.
        history.clear()
        LoadImageTask().execute()
        rootView = view
    }

    /**
     * Maps menu positions to tool modes: 0 selects defaultMode (5), 1 selects alternateMode (2)
     * and 2 selects tertiaryMode (4). Other positions change nothing.
     */
    private fun alternateModeSwitch(mode: Int) {
        when (mode) {
            0 -> switchMode(defaultMode)

            1 -> switchMode(alternateMode)

            2 -> switchMode(tertiaryMode)
        }
    }

    /**
     * Stops playback before changing mode, because the touch handler ignores input while the tool
     * is active. It then clears the tool state, disables zoom and redraws.
     */
    private fun switchMode(mode: Int) {
        stopPlayback()
        playAnimView.stop()
        toolsController?.reset()
        toolsController?.deactivate()
        toolsController?.mode = mode
        zoomImageView.setZoomAtivado(false)
        renderPreview()
    }

    /**
     * Consumes every key forwarded by the activity and asks for confirmation before leaving.
     */
    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        showExitDialog()
        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.exit -> showExitDialog()
            R.id.guide -> {
                stopPlayback()
                playAnimView.stop()
                setGuideVisible(true)
            }
            // Acts as a play/pause toggle: if the tool is active, which is the playback state, it
            // stops; otherwise it starts and runs the ring progress for the project's duration.
            R.id.play_animate, R.id.iv_play -> {
                if (!projectReady) {
                    return
                }
                if (toolsController != null && toolsController!!.isActive) {
                    stopPlayback()
                    playAnimView.stop()
                    return
                }

                startPlayback()
                playAnimView.start(project?.duration)
            }
            // Stops playback and resets the tool and zoom before choosing an export quality, so
            // that the export starts from an idle editor.
            R.id.save -> {
                if (!projectReady) {
                    return
                }
                stopPlayback()
                playAnimView.stop()
                toolsController?.reset()
                toolsController?.deactivate()
                zoomImageView.resetZoom()
                showQualityPicker()
            }
            else -> {
            }
        }
    }

    /**
     * Inflates the guide on the first request to show it. A request to hide it before it exists
     * does nothing, because guideVideoView is still null.
     */
    private fun setGuideVisible(visible: Boolean) {
        if (guideVideoView == null && visible) {
            val stub = rootView?.findViewById<ViewStub>(R.id.guide_video_view)
            val view = stub?.inflate() as GuideVideoView
            view.setCancelClickListener(View.OnClickListener {
                setGuideVisible(false)
            })
            guideVideoView = view
        }
        guideVideoView?.let {
            if (visible) {
                it.visibility = View.VISIBLE
                it.reloadAndScroll()
            } else {
                it.visibility = View.GONE
                it.refreshAdapter()
            }
        }
    }

    /**
     * Shows a crown on the save button while billing is enabled and no purchase history exists.
     * setCompoundDrawables uses the drawable's own bounds, so the bounds are set to its intrinsic
     * size first.
     */
    private fun updateCrownIcon() {
        if (BillingConfig.instance.isBillingEnabled && !BillingConfig.instance.hasPurchaseHistory()) {
            val drawable =
                resources.getDrawable(R.drawable.icon_crown)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            saveButton.setCompoundDrawables(drawable, null, null, null)
            saveButton.compoundDrawablePadding = ScreenUtils.dp2px(10f)
        } else {
            saveButton.setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * Runs on LoadImageTask's background thread. It reads the image size, decodes a sampled
     * ARGB_8888 bitmap, applies the reported rotation, and creates, sizes and inserts a new
     * project. It returns (true, project), where the project is null if no bitmap was decoded, or
     * (false, null) after reporting an exception.
     */
    fun decodeProject(uri: Uri): Pair<Boolean, Project?> {
        try {
            // Marks the fragment not ready and clears history before loading, so that no touch or
            // render uses a half-built project.
            projectReady = false
            history.clear()
            var inputStream: InputStream? = null
            var project: Project? = null
            val options = BitmapFactory.Options()
            // The first pass reads only the dimensions; no pixels are allocated.
            options.inJustDecodeBounds = true
            var `is`: InputStream? = null
            val context = context
            if (context != null) {
                val contentResolver = context.contentResolver
                if (contentResolver != null) {
                    `is` = contentResolver.openInputStream(uri)
                }
            }
            if (`is` != null) {
                BitmapFactory.decodeStream(`is`, null, options)
            }
            `is`?.close()
            // size is the longer side, capped at SaveActivity.maxResolucao. For a 4000×3000 image
            // size is 4000, and the cap is used whenever 4000 exceeds it.
            val size = if (options.outWidth > options.outHeight)
                options.outWidth
            else
                options.outHeight
            val targetSize = if (size > SaveActivity.maxResolucao)
                SaveActivity.maxResolucao
            else
                size
            // Sampling is computed against a square target of the capped longer side; decoding for
            // real is then switched on with no density scaling.
            options.inSampleSize = BitmapCodec.calculateInSampleSize(options, targetSize, targetSize)
            options.inJustDecodeBounds = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inDither = false
            options.inScaled = false
            var bitmap: Bitmap? = null
            val context2 = context
            if (context2 != null) {
                val contentResolver2 = context2.contentResolver
                if (contentResolver2 != null) {
                    inputStream = contentResolver2.openInputStream(uri)
                }
            }
            bitmap = inputStream?.use { BitmapFactory.decodeStream(it, null, options) }
            // Name is the localized project label plus a random suffix from 0 to 999999.
            val projectName =
                resources.getString(R.string.project_name) + "_" + (Math.random() * 1000000).toInt()
            val orientation = BitmapCodec.getRotation(uri, context)
            inputStream?.close()
            // A positive rotation redraws the bitmap through a rotation matrix. For example, 90
            // degrees turns a 4000×3000 bitmap into 3000×4000.
            if (orientation > 0) {
                val matrix = Matrix()
                matrix.setRotate(orientation.toFloat())
                bitmap = if (bitmap != null)
                    Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                else
                    null
            }
            if (bitmap != null) {
                // The project gets a mutable copy of the bitmap and the result of saving it under
                // the project name. It is then sized to targetSize and inserted into the database.
                project = Project(
                    projectName,
                    bitmap.copy(Bitmap.Config.ARGB_8888, true),
                    BitmapCodec.saveBitmap(context, bitmap, projectName)
                )
                project.setResolution(targetSize)
                project.insert(dbHandler)
            }
            return Pair(true, project)
        } catch (throwable: Exception) {
            CrashLogger.report(throwable)
            return Pair(false, null)
        }

    }

    /**
     * Runs on the main thread with a decoded project. It first resets editing, then loads the
     * project's points if they are not loaded yet; if that fails, it deletes the project and
     * returns with projectReady still false.
     */
    fun bindProject(project: Project) {
        val tool = this.toolsController ?: BrushTool.getInstance()

        resetEditing()

        if (project.points == null && !project.load(context, this.dbHandler)) {
            project.delete(this.dbHandler)
            return
        }

        // Stores the id of the opened project in preferences.
        val preferences = Preferences.getPreferences("com.syneno.function.PREFERENCES_KEY")
        val editor = preferences.edit()
        editor.putLong("idUltimoProjeto", project.id)
        editor.apply()

        this.project = project
        projectReady = true

        // lastBitmap is stored scaled by project.scale in cacheBitmapToProject and is scaled back
        // by 1/scale here. For example, with a scale of 0.5, a 2000-pixel-wide mask is stored at
        // 1000 pixels and restored to 2000.
        if (project.lastBitmap != null) {
            val initialBitmap = Bitmap.createScaledBitmap(
                project.lastBitmap,
                (project.lastBitmap.width * (1f / project.scale)).roundToInt(),
                (project.lastBitmap.height * (1f / project.scale)).roundToInt(),
                true
            )
            tool.setBitmap(initialBitmap)
        }

        EditorEngine.setProject(project)

        val editTool = tool
        // Engine frames reach the view only while the project is ready and the tool is active,
        // which is during playback; otherwise renderPreview drives the view.
        EditorEngine.setBitmapListener(object : EditorEngine.BitmapListener {
            override fun onBitmapUpdated(bitmap: Bitmap) {
                if (projectReady) {
                    if (editTool.isActive) {
                        zoomImageView.setImageBitmap(bitmap)
                    }
                }
            }
        })

        renderPreview()
    }

    /**
     * Stops the engine animation, deactivates the tool, drops its bitmap and resets zoom, so the
     * next project starts from a clean state.
     */
    private fun resetEditing() {
        EditorEngine.stopAnimation()
        toolsController?.deactivate()
        projectReady = false
        toolsController?.setBitmap(null)
        zoomImageView.resetZoom()
    }

    /**
     * The magnifier is fed the frame before the background colour is applied, and the view gets
     * the frame after it. The order render, overlay, magnifier, background has to stay this way
     * for the magnifier to see the unfilled frame.
     */
    private fun renderPreview() {
        if (!projectReady) {
            return
        }
        currentBitmap = EditorEngine.render(isOriginalMode, zoomImageView.zoomScale, toolsController != null && toolsController!!.toolMode == 2)
        if (toolsController != null) {
            toolsController!!.drawOverlay(currentBitmap, zoomImageView.zoomScale)
        }
        // The magnifier is updated only in modes 2, 3, 6 and 9, which are the modes that show it
        // during a touch.
        if (toolsController != null && (toolsController!!.toolMode == MODE_CROP || toolsController!!.toolMode == MODE_MASK || toolsController!!.toolMode == 2 || toolsController!!.toolMode == 9)) {
            enlargeImageView.setSource(currentBitmap, zoomImageView.zoomScale)
        }
        currentBitmap = EditorEngine.applyBackground(fillColor, currentBitmap)
        zoomImageView.setImageBitmap(currentBitmap)
        zoomImageView.invalidate()
        history.applyMode(selectedIndex)
    }

    /**
     * Moves the magnifier to the opposite side when the finger nears the top corner it occupies.
     * For example, with a 200-pixel magnifier (padding 100) on a 1080-pixel-wide view, a touch
     * with x above 780 near the top aligns it to the start, and one with x below 300 aligns it to
     * the end.
     */
    private fun repositionEnlargeView(touchX: Float, touchY: Float) {
        val padding = enlargeImageView.width / 2
        if (touchX > zoomImageView.width - enlargeImageView.width - padding && touchY < zoomImageView.y + enlargeImageView.height + padding) {
            val params = enlargeImageView.layoutParams
            val radialParams = if (params is RelativeLayout.LayoutParams) params else null
            if (radialParams != null) {
                radialParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
                radialParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            }
            enlargeImageView.layoutParams = radialParams
        }
        if (touchX < enlargeImageView.width + padding && touchY < zoomImageView.y + enlargeImageView.height + padding) {
            val params = enlargeImageView.layoutParams
            val radialParams = if (params is RelativeLayout.LayoutParams) params else null
            if (radialParams != null) {
                radialParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                radialParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            }
            enlargeImageView.layoutParams = radialParams
        }
    }

    /**
     * Stores a copy of the bitmap scaled by project.scale as the project's lastBitmap, then posts
     * a save of the project through DelayedTask with no delay. With no project bound, nothing is
     * stored and the posted save does nothing.
     */
    @SuppressLint("StaticFieldLeak")
    fun cacheBitmapToProject(bitmap: Bitmap) {
        val currentProject = project
        if (currentProject != null) {
            currentProject.lastBitmap =
                Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * currentProject.scale).roundToInt(),
                    (bitmap.height * currentProject.scale).roundToInt(),
                    true
                )
        }

        DelayedTask.post({
            currentProject?.save(dbHandler)
        }, 0L, 3)
    }

    /**
     * Leaving the screen stops playback and the progress ring so the engine animation does not
     * keep running.
     */
    override fun onPause() {
        super.onPause()
        toolsController?.deactivate()
        playAnimView.stop()
        stopPlayback()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adController != null) {
            adController?.reset()
        }
        EventBus.getDefault().unregister(context)
    }

    /**
     * Persists the selected points, clears the engine selection, records those points in history
     * without the flag, disables zoom and redraws.
     */
    private fun commitEdits() {
        val selectedPoints = EditorEngine.getSelectedPoints()
        project?.updatePoints(dbHandler, selectedPoints)
        EditorEngine.clearSelection()
        history.addAll(selectedPoints, false)
        toolsController?.size
        zoomImageView.setZoomAtivado(false)
        renderPreview()
    }

    override fun onLowMemory() {
        Runtime.getRuntime().gc()
        super.onLowMemory()
    }

    /**
     * The chosen quality starts the export; it decides the output width and the output format.
     */
    private fun showQualityPicker() {
        VideoQualityDialog.show(context, null, object :
            VideoQualityDialog.Callback {
            override fun callback(quality: Quality) {
                exportWithQuality(quality)
            }
        })
    }

    /**
     * Reloads the current project from the database by id and exports that copy. Changes not yet
     * saved to the database are therefore not part of the output.
     */
    private fun exportWithQuality(quality: Quality) {
        val currentProject = project
        if (currentProject != null) {
            val projectId = currentProject.id
            val database = ProjectDatabase.getInstance(context)
            val exportProject = database.loadProject(projectId)
            exportProject.load(context, database)
            exportTask = VideoSaveTask(context, exportProject)
            exportTask?.setDurationMs(exportProject.duration)
            exportTask?.setOutputSize(quality.width)
            exportTask?.setEnabled(false)
            resetSavingProgress()

            // Output file created by CameraUtils, with its path handed to the task at execute.
            val file = CameraUtils.createOutputFile(context, 3, false)
            exportTask?.setListener(object : VideoSaveTask.SaveListener {
                override fun onProgress(progress: Int) {
                    savingAnimView?.setProgress(progress)
                }

                override fun onComplete(videoFile: File) {
                    // Format 1 selects GIF. This picks both the gallery MIME type and the type
                    // passed to the share step.
                    saveAsGif = quality.outFormat == 1
                    hideSavingProgress()
                    loadingCoverView.visibility = View.GONE
                    hideAnimator()

                    val targetFile: File
                    if (saveAsGif) {
                        targetFile = CameraUtils.copyToGallery(AppContext.get(), videoFile, "image/gif")
                    } else {
                        targetFile = CameraUtils.copyToGallery(AppContext.get(), videoFile, "video/mp4")
                    }

                    val videoUri = Uri.fromFile(targetFile)

                    // In vault mode, the output is registered as a vault thumbnail stored in
                    // SharedPrefs under its file name and then encrypted. Success and failure are
                    // reported from the encryption callback.
                    if (vaultMode) {
                        val filePath = targetFile.absolutePath
                        val fileName = FileUtils.getFileName(filePath)
                        if (fileName == null) {
                            hideSavingProgress()
                            hideAnimator()
                            return
                        }

                        val thumbnail = ThumbnailBean()
                        thumbnail.setSourceType(1)

                        val galleryDir =
                            GalleryManager.getVaultDir()
                        thumbnail.setPath(File(galleryDir, fileName).path)
                        thumbnail.setOriginalPath(filePath)
                        thumbnail.setUri(videoUri)
                        thumbnail.setDate(System.currentTimeMillis())
                        // GIF output is tagged media type 1 and video output 4, the same values
                        // passed to shareImage on success.
                        if (saveAsGif) {
                            thumbnail.setMediaType(1)
                        } else {
                            thumbnail.setMediaType(4)
                        }

                        val localThumbnail = GalleryManager.toLocal(thumbnail)
                        val saved = SharedPrefs.putObject(context, fileName, localThumbnail)
                        if (saved) {
                            val fileSize = File(filePath).length()
                            val timestamp = System.currentTimeMillis()
                            val encodedItem = EncodedPhoto(fileSize, timestamp, filePath, "")
                            GalleryManager.encrypt(encodedItem,
                                object : SelectionListener {
                                    override fun onSuccess(encodedPhoto: EncodedPhoto) {
                                        hideSavingProgress()
                                        hideAnimator()

                                        // Each successful export increments the stored export
                                        // count, shows the success toast and opens sharing.
                                        ExportCounter.setExportCount(ExportCounter.getExportCount() + 1)
                                        val successMessage =
                                            resources.getString(R.string.image_edit_save_success)
                                        ToastUtils.show(successMessage)
                                        AppConfigStore.setHasSavedWork(true)

                                        if (saveAsGif) {
                                            shareImage(videoUri, encodedPhoto.getOriginalPath(), 1)
                                        } else {
                                            shareImage(videoUri, encodedPhoto.getOriginalPath(), 4)
                                        }
                                    }

                                    override fun onFailed(error: String, encodedPhoto: EncodedPhoto) {
                                        hideSavingProgress()
                                        hideAnimator()
                                        val selectFailMessage =
                                            getString(R.string.album_select_secret_vault_encryption_failed)
                                        ToastUtils.show(selectFailMessage)
                                    }

                                    override fun onStart() {
                                    }
                                })
                        }
                    } else {
                        // Save non-vault output (gif or video)
                        if (saveAsGif) {
                            CameraUtils.scanMedia(AppContext.get(), targetFile, null, object : CameraUtils.ScanCallback {
                                override fun onScanCompleted(path: String, uri: Uri?, gallery: Int) {
                                    ExportCounter.setExportCount(ExportCounter.getExportCount() + 1)
                                    val successMessage =
                                        resources.getString(R.string.image_edit_save_success)
                                    ToastUtils.show(successMessage)
                                    shareImage(uri, path, 1)
                                }
                            })
                        } else {
                            CameraUtils.scanMedia(
                                AppContext.get(),
                                targetFile,
                                null,
                                object : CameraUtils.ScanCallback {
                                    override fun onScanCompleted(path: String, uri: Uri?, gallery: Int) {
                                        ExportCounter.setExportCount(ExportCounter.getExportCount() + 1)
                                        val successMessage =
                                            resources.getString(R.string.image_edit_save_success)
                                        ToastUtils.show(successMessage)
                                        shareImage(uri, path, 4)
                                    }
                                })
                        }
                    }
                }

                override fun onFramesPlanned(frames: Int) {
                }

                // Called on the export's background thread, with a null message when the failure
                // has none, so the work is posted to the main thread and a null skips the toast.
                override fun onError(message: String?) {
                    ThreadPool.MAIN.post(Runnable {
                        hideSavingProgress()
                        hideAnimator()
                        if (message != null) ToastUtils.show(message)
                    })
                }
            })

            // Anchor image decoded from resources and passed to the export task together with the
            // output path and format.
            val anchorBitmap = BitmapFactory.decodeResource(
                resources,
                R.drawable.index_icon_anchor,
                null as BitmapFactory.Options?
            )
            exportTask?.execute(file.path, anchorBitmap, quality.outFormat)
        }
    }

    /**
     * Scans the file, then on the main thread caches a resized copy of the last frame in the
     * application, builds jumpKey and launches ShareActivity through runTask. The share type is 3
     * for GIF, 2 for type 4 and 1 otherwise; saveAsGif is checked first, so type only matters for
     * video.
     */
    private fun shareImage(sourceUri: Uri?, filePath: String, type: Int) {
        CameraUtils.scanMedia(
            context,
            File(filePath),
            null,
            object : CameraUtils.ScanCallback {
                override fun onScanCompleted(path: String?, uri: Uri?, gallery: Int) {
                    ThreadPool.MAIN.post(Runnable {
                        val bitmap = currentBitmap
                        if (bitmap != null) {
                            AppApplication.getInstance()?.setCachedBitmap(
                                BitmapLoader.resize(
                                    bitmap,
                                    0,
                                    bitmap.width,
                                    bitmap.height,
                                    true
                                )
                            )
                        }

                        // Falls back to parsing the scanned path when the scan returns no URI.
                        val shareUri = uri ?: Uri.parse(path)
                        if (shareUri != null) {
                            jumpKey = "${shareUri}${System.currentTimeMillis()}"
                        }

                        val shareType = when {
                            saveAsGif -> 3
                            type == 4 -> 2
                            else -> 1
                        }

                        // If the fragment has lost its context or no URI is available, nothing is
                        // launched.
                        if (context != null && shareUri != null) {
                            val shareTask = object : DelayedTask(1) {
                                override fun run() {
                                    ShareActivity.launch(
                                        context!!,
                                        shareUri,
                                        shareType,
                                        null,
                                        jumpKey
                                    )
                                }
                            }
                            runTask(shareTask)
                        }
                    })
                }
            })
    }

    /**
     * Activates the tool, which makes the touch handler ignore input and lets the engine's bitmap
     * listener update the view. It also saves the project so the engine animates its stored
     * duration, and switches the button to the pause icon.
     */
    private fun startPlayback() {
        if (project == null) {
            return
        }
        toolsController?.activate()
        detailToolsView.visibility = View.INVISIBLE
        zoomImageView.resetZoom()
        if (toolsController != null && toolsController!!.toolMode == MODE_ZOOM) {
            zoomImageView.setZoomAtivado(false)
        }
        val currentProject = project
        if (currentProject != null) {
            currentProject.save(dbHandler)
            EditorEngine.setDuration(currentProject.duration)
        }
        EditorEngine.startAnimation()
        playButton.setBackgroundResource(R.drawable.icon_pause)
    }

    /**
     * Reverses startPlayback: deactivates the tool, re-enables zoom in MODE_ZOOM, stops the
     * engine, redraws the still preview and restores the play icon.
     */
    private fun stopPlayback() {
        toolsController?.deactivate()
        if (toolsController != null && toolsController!!.toolMode == MODE_ZOOM) {
            zoomImageView.setZoomAtivado(true)
        }
        EditorEngine.stopAnimation()
        renderPreview()
        playButton.setBackgroundResource(R.drawable.icon_play)
    }

    private fun showAnimator() {
        animatorView.visibility = View.VISIBLE
        animatorView.playAnimation()
    }

    private fun hideAnimator() {
        animatorView.cancelAnimation()
        animatorView.visibility = View.GONE
    }

    /**
     * The dialog is built once and reused. The layout is set on its window after the first show,
     * and the confirm button reports event 8 to the ad controller and finishes the host activity.
     */
    private fun showExitDialog() {
        stopPlayback()
        if (exitDialog == null) {
            exitDialog =
                AlertDialog.Builder(requireContext()).create()
            exitDialog?.show()
            val window = exitDialog?.window
            window?.setContentView(R.layout.layout_alert_dialog)
            val title = window?.findViewById<TextView>(R.id.title)
            val detail = window?.findViewById<TextView>(R.id.detail)
            val cancel = window?.findViewById<RippleButton>(R.id.btn_cancel)
            val save = window?.findViewById<RippleButton>(R.id.btn_ok)
            title?.setText(R.string.edit_exit_dialog_title)
            detail?.setText(R.string.edit_exit_dialog_message)
            cancel?.setText(R.string.edit_exit_dialog_cancel)
            cancel?.setOnClickListener {
                exitDialog?.dismiss()
            }
            save?.setText(R.string.edit_exit_dialog_save)
            save?.setOnClickListener {
                if (adController != null) {
                    adController?.onEvent(8)
                }
                activity?.finish()
            }
            exitDialog?.setCancelable(true)
            exitDialog?.setCanceledOnTouchOutside(false)
            ViewUtils.applyDialogStyle(exitDialog)
        } else {
            exitDialog?.show()
        }
    }

    /**
     * Shows the saving view with its progress at 1 before the export reports any real progress.
     */
    private fun resetSavingProgress() {
        savingAnimView?.show()
        savingAnimView?.setProgress(1)
    }

    private fun hideSavingProgress() {
        savingAnimView?.hide()
    }

    /**
     * With an ad controller, the task is handed to showSaveAd together with event 2; without one,
     * the task is started directly.
     */
    private fun runTask(task: DelayedTask?) {
        if (adController != null) {
            adController?.onEvent(2)
            adController?.showSaveAd(task, "collage")
        } else if (task != null) {
            task.start()
        }
    }

    /**
     * Dismisses the exit dialog so it does not stay attached once the fragment's view is gone.
     */
    override fun onDestroyView() {
        if (exitDialog != null) {
            exitDialog?.dismiss()
        }
        super.onDestroyView()
    }

    @SuppressLint("StaticFieldLeak")
    private inner class LoadImageTask : AsyncTask<String, Void, Pair<Boolean, Project?>>() {

        override fun doInBackground(vararg params: String): Pair<Boolean, Project?> {
            val uri = Uri.fromFile(File(bitmapPath))
            return decodeProject(uri)
        }

        override fun onPreExecute() {
            loadingCoverView.visibility = View.VISIBLE
            showAnimator()
        }

        override fun onPostExecute(result: Pair<Boolean, Project?>) {
            // Both a false flag and a null project count as a failed load.
            if (result.first && result.second != null) {
                bindProject(result.second!!)
            } else {
                ToastUtils.show(R.string.load_image_fail)
            }
            loadingCoverView.visibility = View.GONE
            hideAnimator()
        }
    }

}
