package com.syneno.function.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.android.absbase.AppContext
import com.syneno.app.AppConfigStore
import com.syneno.ui.activity.CameraActivity
import com.syneno.utils.CameraUtils
import java.io.File

/**
 * Holds the last launch's output file as shared state, so a result can be matched only to the most
 * recent launch. Creating this object also creates the photo folder.
 */
object CameraLauncher {

    private val CAMERA_MAIL_EXT = ".fileprovider"

    /** Folder on the external storage to store photos */
    private val photoDir = File(
            Environment.getExternalStorageDirectory(),
            "PhotoEditor/" + Environment.DIRECTORY_PICTURES
    )

    /**
     * FileProvider.getUriForFile only accepts an authority that a provider in the manifest
     * declares, so this suffix must match that declaration.
     */
    private val authority = AppContext.getPackageName() + CAMERA_MAIL_EXT
    private lateinit var contentUri: Uri

    private var lastPhotoUri: Uri? = null
    private var lastPhotoPath: String? = null

    fun getContentUri() = contentUri

    /**
     * Get the last photo's path
     */
    fun getLastPhotoPath() = lastPhotoPath

    /**
     * Get the last photo's Uri
     */
    fun getLastPhotoUri() = lastPhotoUri

    /**
     * Records a picture the in-app camera took as the last photo.
     */
    fun setLastPhoto(uri: Uri, path: String) {
        lastPhotoUri = uri
        lastPhotoPath = path
    }

    /**
     * Notify the media scan
     */
    fun notifyMediaScan(context: Context, photoPath: Uri) {
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
            data = photoPath
        })

        // The photo is announced twice, once by broadcast and once by a direct scan of its file
        // path. The scan result is discarded.
        val scanPath = (if (photoPath == lastPhotoUri) lastPhotoPath else null)
                ?: photoPath.path ?: photoPath.toString()
        MediaScannerConnection.scanFile(AppContext.getContext(), arrayOf(scanPath),
                null, NoOpScanListener)
    }

    /**
     * Launch the camera
     *
     * @param requestCode request code
     */
    fun launchCamera(context: Context, requestCode: Int, useSystemCamera: Boolean = false) {
        // The in-app camera needs Lollipop or later and the config flag. Otherwise an external
        // camera app writes to a freshly created output file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && AppConfigStore.isSupportCameraX()) {
            CameraActivity.start(context, requestCode, useSystemCamera)
            return
        }

        launchCameraApp(context, requestCode, CameraUtils.createOutputFile(context, 1, false))
    }

    /**
     * Launch the camera application
     */
    fun launchCameraApp(context: Context, requestCode: Int, photoFile: File?) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val queryList = context.packageManager
                .queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY)

        // Prefer a system camera application
        queryList?.firstOrNull {
            // Only the first match with one of these prefixes is used. If none matches, no camera
            // is started and the last photo fields stay as they were.
            it.activityInfo.packageName.startsWith("com.android.")
                    || it.activityInfo.packageName.startsWith("com.google.")
                    || it.activityInfo.packageName.startsWith("com.huawei.camera")
        }?.run {
            startImageCapture(context, activityInfo.packageName, requestCode, photoFile)
        }
    }

    /**
     * Start the image capturing activity
     *
     * @param packageName package of the camera application, or null for any
     */
    fun startImageCapture(context: Context, packageName: String?, requestCode: Int, photoFile: File?) {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no capture activity, this returns before the last photo fields are touched.
        if (cameraIntent.resolveActivity(context.packageManager) == null) {
            return
        }

        val uri: Uri? = photoFile?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                FileProvider.getUriForFile(context, authority, it)
            } else {
                Uri.fromFile(it)
            }
        }

        uri?.apply {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this)
        }

        // Stored before launching, so the caller can find the photo when the result comes back.
        // Both fields are null when photoFile is null.
        lastPhotoUri = uri
        lastPhotoPath = photoFile?.absolutePath

        // A null package leaves the intent implicit, so any capture app may handle it.
        packageName?.apply {
            cameraIntent.`package` = this
        }

        // Only an Activity can receive a result. Otherwise requestCode is unused.
        if (context is Activity) {
            context.startActivityForResult(cameraIntent, requestCode)
        } else {
            context.startActivity(cameraIntent)
        }
    }

    init {
        // Property initializers run before this block, so authority is already set. contentUri is
        // assigned only here.
        contentUri = Uri.parse("content://$authority")

        // A failed mkdirs is ignored, and the folder may still be missing later.
        if (!photoDir.exists()) {
            try {
                photoDir.mkdirs()
            } catch (ignored: Exception) {
            }
        }
    }
}
