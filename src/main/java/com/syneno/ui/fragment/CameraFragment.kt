package com.syneno.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Size
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.camera.core.CameraX
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageAnalysisConfig
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.fragment.app.Fragment
import com.android.absbase.utils.ScreenUtils
import com.syneno.R
import com.syneno.function.ExpiringCache
import com.syneno.function.camera.AutoFitPreview
import com.syneno.function.camera.CameraLauncher
import com.syneno.function.camera.FrameRateAnalyzer
import com.syneno.function.camera.RecordController
import com.syneno.function.camera.contour.ControlPoints
import com.syneno.function.camera.face.FaceCallback
import com.syneno.function.camera.face.FilePathFaceTask
import com.syneno.function.camera.grid.GridLayouts
import com.syneno.function.edit.ui.PlaceSignsActivity
import com.syneno.media.BitmapDecoder
import com.syneno.ui.activity.CameraActivity
import com.syneno.ui.view.AlertDialogHelper
import com.syneno.ui.view.CameraCollageItemView
import com.syneno.ui.view.camera.AspectRatio
import com.syneno.ui.view.camera.ClickDebouncer
import com.syneno.ui.view.camera.EffectContainerLayout
import com.syneno.ui.view.camera.PreviewHost
import com.syneno.ui.view.camera.TakePictureActionListener
import com.syneno.ui.view.camera.TakePictureView
import com.syneno.ui.view.camera.layer.BaseLayer
import com.syneno.ui.view.camera.layer.EffectLayer
import com.syneno.ui.view.camera.layer.GroupLayer
import com.syneno.utils.CameraUtils
import java.io.File

/**
 * The in-app camera. The preview runs through AutoFitPreview into a TextureView and the frames
 * into the FrameRateAnalyzer. A tap on the shutter takes a picture, holding it records through
 * RecordController, and the volume keys take a picture too. With a grid layout chosen, each shot
 * fills the next cell and the picture is delivered once every cell is filled. The effect layers are
 * drawn over the preview and into each picture. In the age camera the picture goes to face
 * detection and then to PlaceSignsActivity; otherwise it is returned to the caller as the result.
 * Either way it is CameraLauncher's last photo.
 */
class CameraFragment : Fragment(), TakePictureActionListener, PreviewHost, CameraActivity.KeyEventHandler {

    companion object {
        const val tag = "CameraFragment"
        private const val REQUEST_PLACE_SIGNS = 6
    }

    private lateinit var viewFinder: TextureView
    private lateinit var effectContainer: EffectContainerLayout
    private lateinit var gridOverlay: CameraCollageItemView
    private lateinit var gridBar: LinearLayout
    private var preview: Preview? = null
    private val analyzer = FrameRateAnalyzer()
    private val effectLayers = GroupLayer()
    private var enterAgeCamera = false
    private var gridLayout: GridLayouts.GridLayout? = null
    /** The grid picture being filled and the index of its next cell. */
    private var gridPicture: Bitmap? = null
    private var gridCell = 0

    override val videoRect: Rect
        get() = Rect(0, 0, viewFinder.width, viewFinder.height)

    override fun getLayerView(layer: BaseLayer): View? = effectContainer

    override fun getLayerRect(layer: BaseLayer): RectF =
            if (layer is EffectLayer) RectF(layer.rect) else RectF(videoRect)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        enterAgeCamera = arguments?.getBoolean("enter_age_camera", false) ?: false
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewFinder = view.findViewById(R.id.view_finder)
        effectContainer = view.findViewById(R.id.effect_container)
        gridOverlay = view.findViewById(R.id.grid_overlay)
        gridBar = view.findViewById(R.id.grid_bar)
        view.findViewById<TakePictureView>(R.id.take_picture).mTakePictureActionListener = this
        effectContainer.onAssistDrawListener = object : EffectContainerLayout.OnAssistDrawListener {
            override fun onAssistDispatchDraw(canvas: Canvas?, canvasWidth: Int, canvasHeight: Int, target: Any) {
                drawEffects(canvas)
            }

            override fun onAssistDraw(canvas: Canvas?, canvasWidth: Int, canvasHeight: Int, target: Any) {}
        }
        // The age camera takes one face per picture, so it offers no grid.
        if (!enterAgeCamera) {
            addGridItem(null)
            GridLayouts.INSTANCE.layouts.forEach { addGridItem(it) }
        }
        analyzer.addListener(FrameRateLogger(analyzer))
        // AutoFitPreview reads the view's display, which exists once the view is attached.
        viewFinder.post { startPreview() }
    }

    private fun startPreview() {
        val display = viewFinder.display ?: return
        val metrics = DisplayMetrics()
        display.getRealMetrics(metrics)
        val analysis = ImageAnalysis(ImageAnalysisConfig.Builder().build())
        analysis.setAnalyzer(analyzer)
        preview = AutoFitPreview.createPreview(PreviewConfig.Builder().setTargetResolution(Size(metrics.widthPixels, metrics.heightPixels)).build(), viewFinder)
        CameraX.bindToLifecycle(this, preview!!, analysis)
    }

    private fun drawEffects(canvas: Canvas?) {
        if (canvas == null || effectLayers.children.isEmpty()) return
        effectLayers.getLayerBitmap(System.currentTimeMillis(), this)?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    private fun addGridItem(layout: GridLayouts.GridLayout?) {
        val item = CameraCollageItemView(requireContext())
        item.setCollageItem(layout)
        // Without a ratio the item draws a plain circle, which stands for "no grid".
        if (layout != null) item.ratio = AspectRatio(-1f, null)
        item.selectedState = layout == gridLayout
        val size = ScreenUtils.dpToPx(40f)
        gridBar.addView(item, LinearLayout.LayoutParams(size, size))
        ClickDebouncer.setDebouncedClickListener(item, View.OnClickListener { selectGrid(layout) })
    }

    private fun selectGrid(layout: GridLayouts.GridLayout?) {
        gridLayout = layout
        gridPicture = null
        gridCell = 0
        for (i in 0 until gridBar.childCount) {
            val item = gridBar.getChildAt(i) as CameraCollageItemView
            item.selectedState = item.item == layout
        }
        gridOverlay.ratio = AspectRatio(viewFinder.width / viewFinder.height.toFloat(), null)
        gridOverlay.setCollageItem(layout)
        gridOverlay.selectedState = true
        gridOverlay.visibility = if (layout == null) View.GONE else View.VISIBLE
    }

    override fun onTakePicture() {
        val shot = viewFinder.bitmap ?: return
        drawEffects(Canvas(shot))
        val layout = gridLayout
        val picture = if (layout == null) shot else fillGridCell(layout, shot) ?: return
        savePicture(picture)
    }

    /**
     * Copies the shot's part under the next cell into the grid picture. Returns the picture once
     * its last cell is filled, null before.
     */
    private fun fillGridCell(layout: GridLayouts.GridLayout, shot: Bitmap): Bitmap? {
        val picture = gridPicture ?: Bitmap.createBitmap(shot.width, shot.height, Bitmap.Config.ARGB_8888)
        gridPicture = picture
        // Corners 1 and 3 of a cell are its top-left and bottom-right, as fractions of the frame.
        val cell = layout.points[gridCell]
        val rect = Rect((cell[0] * shot.width).toInt(), (cell[1] * shot.height).toInt(),
                (cell[4] * shot.width).toInt(), (cell[5] * shot.height).toInt())
        Canvas(picture).drawBitmap(shot, rect, rect, null)
        gridCell++
        if (gridCell < layout.points.size) return null
        gridPicture = null
        gridCell = 0
        return picture
    }

    private fun savePicture(picture: Bitmap) {
        val activity = activity ?: return
        val file = CameraUtils.createOutputFile(activity, 1, enterAgeCamera)
        if (!BitmapDecoder.saveToFile(picture, file.absolutePath, 95)) return
        CameraLauncher.setLastPhoto(Uri.fromFile(file), file.absolutePath)
        if (enterAgeCamera) {
            invokeStartAgeDetect(file.absolutePath)
        } else {
            activity.setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            activity.finish()
        }
    }

    /**
     * Looks for a face in the picture. A found face goes with the picture to PlaceSignsActivity;
     * otherwise a dialog offers to retry, and cancelling drops the picture.
     */
    fun invokeStartAgeDetect(dstPath: String) {
        FilePathFaceTask(object : FaceCallback {
            override fun onError(errorCode: Int) {
                val context = context ?: return
                AlertDialogHelper.showAlertDialog(context, R.string.camera_age_detect_diolag_title_tip,
                        R.string.amera_age_detect_diolag_tip, R.string.camera_age_detect_success_cancel_tip,
                        R.string.camera_age_detect_failed_retry_tip, StartAgeDetectAction(dstPath, this@CameraFragment),
                        RunnableAction(Runnable { File(dstPath).delete() }))
            }

            override fun onFaceFound(controlPoints: ControlPoints) {
                val activity = activity ?: return
                ExpiringCache.put2(dstPath, FaceDetectBean(dstPath, null, 0f, controlPoints))
                PlaceSignsActivity.startForFaceResult(activity, dstPath, REQUEST_PLACE_SIGNS)
            }
        }).execute(dstPath)
    }

    override fun onStartRecord() {
        RecordController.INSTANCE.startRecording(System.currentTimeMillis(), false)
    }

    override fun onStopRecord() {
        RecordController.INSTANCE.stopRecording()
    }

    override fun onScroll(first: MotionEvent?, current: MotionEvent, distanceX: Float, distanceY: Float) {}

    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            onTakePicture()
            return true
        }
        return false
    }

    /** Stops the preview and drops a grid picture not yet delivered. */
    fun releaseCamera() {
        CameraX.unbindAll()
        preview = null
        viewFinder.surfaceTexture?.release()
        gridPicture = null
        gridCell = 0
    }
}
