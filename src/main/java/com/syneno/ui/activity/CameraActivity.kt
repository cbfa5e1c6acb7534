/*
 * Runs the camera screen: it checks storage, camera and microphone permissions, then prepares the
 * effect store and attaches a single CameraFragment. The gate runs in onStart, and again in
 * onPermissionsGranted after a request, and both lead to the same two calls. Only one fragment is
 * ever added, because it is looked up by its tag first. Key presses and activity results go to the
 * fragment first, and the fragment's camera is released when the activity is destroyed.
 */
package com.syneno.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.android.permissions.compat.PermissionCallbacks
import com.android.permissions.compat.PermissionHelperProvider
import com.syneno.R
import com.syneno.app.Base2Activity
import com.syneno.function.store.EffectStore
import com.syneno.ui.fragment.CameraFragment
import java.io.File

class CameraActivity : Base2Activity(), PermissionCallbacks {

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK is added only for an Application context, which has no task of
         * its own. A result is requested only when the context is an Activity and requestCode is
         * not null; otherwise requestCode is ignored.
         */
        fun start(context: Context, requestCode: Int?, enterAgeCamera: Boolean) {
            val intent = Intent(context, CameraActivity::class.java)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("enter_age_camera", enterAgeCamera)

            if (context is Activity && requestCode != null) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }

    }

    /**
     * Read from the launch intent in onCreate and passed on unchanged to the fragment's arguments.
     */
    private var enterAgeCamera = false
    private var contentView: ViewGroup? = null
    private val permissionHelper = PermissionHelperProvider.getHelper()
    private val cameraPermission = Manifest.permission.CAMERA
    /**
     * hasPermissions is checked against all three at once, so one missing permission triggers a
     * request for the whole set.
     */
    private val requiredPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            cameraPermission, Manifest.permission.RECORD_AUDIO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterAgeCamera = intent?.getBooleanExtra("enter_age_camera", false) ?: false

        setContentView(R.layout.activity_camera)
        contentView = findViewById(R.id.content)

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * The "camera_tag" lookup keeps the fragment from being added twice when onStart and
     * onPermissionsGranted both reach this method.
     */
    private fun showCameraFragment() {
        val manager = supportFragmentManager
        if (manager != null && manager.findFragmentByTag("camera_tag") == null) {
            val fragment = CameraFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("enter_age_camera", enterAgeCamera)
            }
            manager.beginTransaction().add(R.id.content, fragment, "camera_tag").commit()
        }
    }

    /**
     * Runs on every return to the foreground, so a permission revoked in the background is
     * requested again here.
     */
    override fun onStart() {
        super.onStart()
        if (checkPermissions()) {
            EffectStore.getInstance().prepare()
            showCameraFragment()
        }

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Returns true only when all permissions are granted and external storage is readable. On API
     * 23 and below, an unreadable storage also opens the settings dialog; above that it just
     * returns false.
     */
    private fun checkPermissions(): Boolean {
        var hasPermissions = false
        if (!permissionHelper.hasPermissions(this, *requiredPermissions)) {
            requestStoragePermission()
        } else {
            // Up to API 23 a granted permission may still leave the storage unreadable
            hasPermissions = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                if (!isStorageReadable()) {
                    permissionHelper.showSettingsDialog(this)
                    false
                } else {
                    true
                }
            } else {
                isStorageReadable()
            }
        }
        return hasPermissions
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing this activity lets the helper call back onPermissionsGranted or
        // onPermissionsDenied.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun requestStoragePermission() {
        // Request code 1 is the code the permission callbacks receive.
        permissionHelper.requestPermissions(this, resources.getString(R.string.tips_ration_storate), 1, *requiredPermissions)
    }

    /**
     * Any Throwable, including a security error, counts as unreadable.
     */
    private fun isStorageReadable(): Boolean {
        return try {
            File(Environment.getExternalStorageDirectory().absolutePath).canRead()
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * The activity always closes on a denial. The settings dialog is shown first only if a
     * permission can no longer be requested from a dialog.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (permissionHelper.somePermissionPermanentlyDenied(this, *requiredPermissions)) {
            permissionHelper.showSettingsDialog(this)
        }
        finish()
    }

    /**
     * If storage is still unreadable, nothing is shown and the activity stays open with no
     * fragment.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (isStorageReadable()) {
            EffectStore.getInstance().prepare()
            showCameraFragment()
        }
    }

    private fun findCameraFragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag("camera_tag")
    }

    /**
     * Implemented by the camera fragment to claim key presses before the activity handles them.
     */
    interface KeyEventHandler {
        fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean
    }

    /**
     * The default key handling runs only when there is no handler fragment or when it returns
     * false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val fragment = findCameraFragment()
        if (fragment is KeyEventHandler) {
            if (fragment.onKeyEvent(keyCode, event)) {
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every attached fragment gets the result, not only the camera one.
        supportFragmentManager?.fragments?.forEach { it.onActivityResult(requestCode, resultCode, data) }

    }

    override fun onDestroy() {
        super.onDestroy()
        (findCameraFragment() as? CameraFragment)?.releaseCamera()
    }
}
