/*
 * Asks for one runtime permission for RecordController, tells it the result, then finishes. The
 * launcher puts a request type in the intent. onCreate maps type 1000 to camera and type 1001 to
 * record audio, then requestIfNeeded either sends a request through the helper or calls
 * onPermissionsGranted directly. Results come back through onRequestPermissionsResult to the
 * helper, which calls the granted or denied callback. Each callback ends with finish().
 */
package com.syneno.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.android.permissions.compat.PermissionCallbacks
import com.android.permissions.compat.PermissionHelperProvider
import com.syneno.R
import com.syneno.function.camera.RecordController

class PermissionRequestActivity : Activity(), PermissionCallbacks {

    private val permissionHelper = PermissionHelperProvider.getHelper()
    private val pendingPermissions = ArrayList<String>()
    /**
     * Keeps -1 only until onCreate. If the extra is missing, onCreate uses 1000, the camera
     * request.
     */
    private var requestType = -1

    companion object Launcher {
        fun start(context: Context, requestType: Int) {
            val intent = Intent(context, PermissionRequestActivity::class.java)
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("asdwuhzcsd", requestType)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestType = intent.getIntExtra("asdwuhzcsd", 1000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
        // The content is an empty View because the screen exists only to host the permission
        // dialogs.
        setContentView(View(this))
        // Only types 1000 and 1001 add a permission and start a request.
        when (requestType) {
            1000 -> {
                // The list is empty at this point, so it ends up with exactly one permission.
                pendingPermissions.add(0, Manifest.permission.CAMERA)
                requestIfNeeded(R.string.permission_camera)
            }
            1001 -> {
                pendingPermissions.add(0, Manifest.permission.RECORD_AUDIO)
                requestIfNeeded(R.string.permission_audio)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun showRationale(msgRes: Int) {
        // Uses request code 2, the same code requestIfNeeded passes on the already-granted path.
        permissionHelper.requestPermissions(this, resources.getString(msgRes), 2, *pendingPermissions.toTypedArray())
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // The settings dialog shows only after a permanent denial, but the activity finishes
        // either way.
        if (permissionHelper.somePermissionPermanentlyDenied(this, *pendingPermissions.toTypedArray())) {
            permissionHelper.showSettingsDialog(this)
        }
        // A denied audio request still starts recording, flagged as from a notification so the
        // audio check is skipped.
        when (requestType) {
            1001 -> {
                RecordController.INSTANCE.startRecording(null, true)
            }
        }
        finish()
    }

    /**
     * Permissions are checked again before RecordController is told anything. Type 1000 calls
     * setPaused(true), and type 1001 starts recording with false.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestType) {
            1000 -> {
                if (permissionHelper.hasPermissions(this, *pendingPermissions.toTypedArray())) {
                    RecordController.INSTANCE.setPaused(true)
                }
            }
            1001 -> {
                if (permissionHelper.hasPermissions(this, *pendingPermissions.toTypedArray())) {
                    RecordController.INSTANCE.startRecording(null, false)
                }
            }
        }
        finish()
    }

    /**
     * If the permission is already held, the grant callback runs at once from onCreate, so the
     * activity finishes before it is ever shown.
     */
    private fun requestIfNeeded(msgRes: Int) {
        if (!permissionHelper.hasPermissions(this, *pendingPermissions.toTypedArray())) {
            showRationale(msgRes)
        } else {
            onPermissionsGranted(2, pendingPermissions)
        }
    }
}
