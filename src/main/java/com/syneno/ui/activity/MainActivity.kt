/*
 * Home screen that sends taps on its views to the gallery, camera, collage, settings, billing and
 * guide screens. onCreate reads the rate flag, wires the views, registers a screen-state listener
 * and queries purchases. onDestroy removes that listener and releases the billing object. Storage
 * work is gated by checkStoragePermission. When it is false, a request goes out, and the helper
 * reports back through onPermissionsGranted or onPermissionsDenied. Camera results come back to
 * onActivityResult by request code, and the guide video view is inflated only when first shown.
 */
package com.syneno.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.absbase.receiver.ScreenStatusBroadcastReceiver
import com.android.absbase.utils.Preferences
import com.android.permissions.compat.PermissionCallbacks
import com.android.permissions.compat.PermissionHelperProvider
import com.android.absbase.AppContext
import com.syneno.R
import com.syneno.app.AppConfigStore
import com.syneno.app.Base2Activity
import com.syneno.bean.BitmapBean
import com.syneno.billing.BillingActivity
import com.syneno.function.util.BitmapLoader
import com.syneno.function.billing.BillingService
import com.syneno.function.camera.CameraLauncher
import com.syneno.function.collage.ui.CollageActivity
import com.syneno.function.edit.ui.PlaceSignsActivity
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.store.EffectStore
import com.syneno.ui.ImageCardHolder
import com.syneno.ui.RateHelper
import com.syneno.ui.view.GuideVideoView
import java.io.File

class MainActivity : Base2Activity(), View.OnClickListener, PermissionCallbacks, BillingActivity.OnFinishListener {

    private lateinit var settingIcon: ImageView
    private lateinit var guideIcon: ImageView
    private lateinit var layoutPremium: ViewGroup
    private lateinit var redDotSetting: View
    private lateinit var ageCameraText: TextView
    private lateinit var animateText: TextView
    /**
     * Stays null until the guide is first shown, so every use of it goes through safe calls.
     */
    private var guideVideoView: GuideVideoView? = null
    /**
     * Holds the time of the last back press that showed the exit toast. Because it starts at 0,
     * the first press always shows the toast.
     */
    private var lastBackPressTime = 0L
    /**
     * Set only from the launch intent and cleared after one use in onResume, so the rate prompt
     * shows at most once per launch.
     */
    private var showRateOnResume = false
    private val mediaManager = BillingService.create()
    private val permissionHelper = PermissionHelperProvider.getHelper()
    /**
     * These are spread into storagePermissions, so the storage check also needs camera and audio.
     */
    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )
    /**
     * Holds three entries: WRITE_EXTERNAL_STORAGE, CAMERA and RECORD_AUDIO. Both the check and the
     * request use the whole array.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        *cameraPermissions
    )

    /**
     * Screen off stops the guide video through updateGuideVideo(false). Screen on and unlock
     * resume it, but only while the guide is visible.
     */
    private val screenStatusReceiver = object : ScreenStatusBroadcastReceiver.ScreenStateListener {
        override fun onReceive(context: Context, intent: Intent) {
            super.onReceive(context, intent)
        }

        override fun onScreenOff(context: Context, intent: Intent) {
            super.onScreenOff(context, intent)
            updateGuideVideo(false)
        }

        override fun onScreenOn(context: Context, intent: Intent) {
            super.onScreenOn(context, intent)
            // A screen that turns on behind the lock screen does not reload the guide.
            // onUserPresent resumes it once the user unlocks.
            if (!ScreenStatusBroadcastReceiver.isScreenLocked(this@MainActivity)) {
                updateGuideVideo(true)
            }
        }

        override fun onUserPresent(context: Context, intent: Intent) {
            super.onUserPresent(context, intent)
            updateGuideVideo(true)
        }
    }

    companion object Launcher {
        private val TAG: String = MainActivity::class.java.simpleName
        /**
         * Lives in the companion, so all instances share it. It is reloaded from preferences in
         * initViews and saved again when settings is opened.
         */
        private var settingNewTag = false

        @JvmStatic
        fun start(context: Context, showRate: Boolean) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("check_rg_dkdkfs", showRate)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The extra is read only on a fresh create, so a recreated activity does not show the rate
        // prompt again. If the extra is missing, the current value (false) is kept.
        if (savedInstanceState == null) intent?.let { intent ->
            showRateOnResume = intent.getBooleanExtra("check_rg_dkdkfs", showRateOnResume)
        }
        initViews()
        // Paired with removeListener in onDestroy so the shared receiver does not keep this
        // activity.
        ScreenStatusBroadcastReceiver.getInstance().addListener(screenStatusReceiver)
        // Paired with mediaManager.release() in onDestroy.
        mediaManager.queryPurchases(this, false)
    }

    private fun initViews() {
        settingIcon = findViewById(R.id.iv_setting)
        settingIcon.setOnClickListener(this)
        guideIcon = findViewById(R.id.iv_guide)
        redDotSetting = findViewById(R.id.redDotSetting)
        ageCameraText = findViewById(R.id.tv_age_camera)
        animateText = findViewById(R.id.tv_animate)
        ageCameraText.setOnClickListener(this)
        animateText.setOnClickListener(this)
        guideIcon.setOnClickListener(this)
        layoutPremium = findViewById(R.id.layout_premium)
        layoutPremium.setOnClickListener(this)
        resources.getColor(R.color.main_fun_background_color)
        // The four cards get the same text color and a 10f text size. onClick routes their clicks
        // under the ids btn_fun_edit, btn_fun_camera, btn_fun_crop and btn_fun_grid.
        val editCard = ImageCardHolder.Factory.create(this, findViewById(R.id.btn_fun_edit), R.string.entrance_edit)
        editCard.setOnClickListener(this)
        editCard.setImageResource(R.drawable.index_icon_edit)
        editCard.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
        editCard.setTextSize(10f)
        val cameraCard = ImageCardHolder.Factory.create(this, findViewById(R.id.btn_fun_camera), R.string.entrance_camera)
        cameraCard.setOnClickListener(this)
        cameraCard.setImageResource(R.drawable.index_icon_camera)
        cameraCard.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
        cameraCard.setTextSize(10f)
        val cropCard = ImageCardHolder.Factory.create(this, findViewById(R.id.btn_fun_crop), R.string.collage_format)
        cropCard.setOnClickListener(this)
        cropCard.setImageResource(R.drawable.index_icon_crop)
        cropCard.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
        cropCard.setTextSize(10f)
        val collageCard = ImageCardHolder.Factory.create(this, findViewById(R.id.btn_fun_grid), R.string.entrance_collage)
        collageCard.setOnClickListener(this)
        collageCard.setImageResource(R.drawable.index_icon_collage)
        collageCard.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
        collageCard.setTextSize(10f)
        // If the dot is hidden by config while the tag is still new, the method returns and leaves
        // the dot at its layout default.
        val settingDotHidden = AppConfigStore.isSettingDotHidden()
        settingNewTag = Preferences.getInstance().getBoolean("setting_new_tag", true)
        // Once settings has been opened, the stored tag is false and the dot is GONE. Otherwise
        // the records are checked from 4 down to 1, and -1L means a record is absent. Example: if
        // only record 2 exists, 4 and 3 give -1L and 2 gives a time, so the dot is shown. If all
        // four give -1L, visibility is left as it was.
        if (settingNewTag) {
            if (settingDotHidden) return
            // The red dot shows as soon as one of the records 4..1 exists
            var launchTime = AppContext.getLaunchRecords().getLaunchTime(4)
            if (launchTime == -1L) {
                launchTime = AppContext.getLaunchRecords().getLaunchTime(3)
                if (launchTime == -1L) {
                    launchTime = AppContext.getLaunchRecords().getLaunchTime(2)
                    if (launchTime == -1L) {
                        launchTime = AppContext.getLaunchRecords().getLaunchTime(1)
                        if (launchTime == -1L) {
                            return
                        } else {
                            redDotSetting.visibility = View.VISIBLE
                        }
                    } else {
                        redDotSetting.visibility = View.VISIBLE
                    }
                } else {
                    redDotSetting.visibility = View.VISIBLE
                }
            } else {
                redDotSetting.visibility = View.VISIBLE
            }
        } else {
            redDotSetting.visibility = View.GONE
        }
    }

    /**
     * A ViewStub can be inflated only once, so inflation happens only while the field is still
     * null and only when showing. Hiding before the first show does nothing. The cancel button
     * inside the view hides it again.
     */
    private fun setGuideVisible(visible: Boolean) {
        if (guideVideoView == null && visible) {
            val guideViewStub = findViewById<ViewStub>(R.id.guide_video_view)
            guideVideoView = guideViewStub.inflate() as GuideVideoView
            guideVideoView?.setCancelClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    setGuideVisible(false)
                }
            })
        }
        // Showing reloads and scrolls the video content. Hiding only refreshes the adapter.
        if (visible) {
            guideVideoView?.visibility = View.VISIBLE
            guideVideoView?.reloadAndScroll()
        } else {
            guideVideoView?.visibility = View.GONE
            guideVideoView?.refreshAdapter()
        }
    }

    /**
     * Runs on every start, so the permission request can appear again while storage access is
     * missing. If the check fails here, effects are refreshed later from onPermissionsGranted.
     */
    override fun onStart() {
        super.onStart()
        refreshStoreIfNeeded()
        if (checkStoragePermission()) {
            EffectStore.getInstance().refreshEffects()
        }
    }

    override fun onResume() {
        super.onResume()
        if (showRateOnResume) {
            RateHelper.RateBuilder().show(this)
            showRateOnResume = false
        }
    }

    /**
     * Undoes the registrations made in onCreate and clears the guide adapter if the guide was
     * inflated.
     */
    override fun onDestroy() {
        super.onDestroy()
        ScreenStatusBroadcastReceiver.getInstance().removeListener(screenStatusReceiver)
        mediaManager.release()
        guideVideoView?.clearAdapter()
    }

    /**
     * Code 3 comes from the camera card and code 5 from the age-camera text. Both use the saved
     * file path when there is one, turning it into a file Uri. Results that are not RESULT_OK, a
     * null last Uri and any other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var photoUri: Uri?
        var file: File?
        when (requestCode) {
            3 -> {
                if (RESULT_OK == resultCode) {
                    photoUri = CameraLauncher.getLastPhotoUri()
                    if (photoUri != null) {
                        val photoPath = CameraLauncher.getLastPhotoPath()
                        if (photoPath != null) {
                            file = File(photoPath)
                            photoUri = Uri.fromFile(file)
                        }
                        // Only the code 3 path asks for a media scan before loading the photo into
                        // a one-item list for the collage screen.
                        CameraLauncher.notifyMediaScan(this, photoUri)
                        val photoPathBean = BitmapLoader.load(this, photoUri)
                        val selectedPhotos = ArrayList<BitmapBean>()
                        selectedPhotos.add(photoPathBean)
                        CollageActivity.startFromImages(this, selectedPhotos, 4, "main_camera", 0)
                    }
                }
            }
            5 -> {
                if (RESULT_OK == resultCode) {
                    photoUri = CameraLauncher.getLastPhotoUri()
                    if (photoUri != null) {
                        val photoPath = CameraLauncher.getLastPhotoPath()
                        if (photoPath != null) {
                            file = File(photoPath)
                            photoUri = Uri.fromFile(file)
                        }
                        val opInfo = BitmapLoader.load(this, photoUri)
                        // Only the loaded bean's path goes to PlaceSignsActivity.
                        PlaceSignsActivity.startFromSystemPhoto(this, opInfo.path)
                    }
                }
            }
        }
    }

    /**
     * Returns true only when all three permissions are held and external storage can be read. If a
     * permission is missing, it sends a request and returns false. Up to API 23, an unreadable
     * directory opens the settings dialog and returns false. Above that, it returns the
     * readability result with no dialog.
     */
    private fun checkStoragePermission(): Boolean {
        if (!permissionHelper.hasPermissions(this, *storagePermissions)) {
            requestStoragePermission()
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (!canReadExternalStorage()) {
                permissionHelper.showSettingsDialog(this)
            } else {
                return true
            }
        } else {
            return canReadExternalStorage()
        }
        return false
    }

    /**
     * The helper passes the result on to onPermissionsGranted or onPermissionsDenied on this
     * activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun requestStoragePermission() {
        // Uses request code 2 with the storage rationale text.
        permissionHelper.requestPermissions(this, resources.getString(R.string.tips_ration_storate), 2, *storagePermissions)
    }

    /**
     * Any Throwable counts as unreadable, so callers only ever get a boolean.
     */
    private fun canReadExternalStorage(): Boolean {
        try {
            val path = Environment.getExternalStorageDirectory().absolutePath
            val file = File(path)
            return file.canRead()
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * The settings dialog shows only after a permanent denial. A plain denial does nothing, so the
     * next onStart or camera tap asks again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (permissionHelper.somePermissionPermanentlyDenied(this, *storagePermissions)) {
            permissionHelper.showSettingsDialog(this)
        }
    }

    /**
     * The grant alone is not enough. Effects refresh only if the storage directory can actually be
     * read.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (canReadExternalStorage()) {
            EffectStore.getInstance().refreshEffects()
        }
    }

    /**
     * Called back from BillingActivity, which gets this activity as its listener on the premium
     * tap. If storage is still unreadable, storage is requested again.
     */
    override fun onFinish() {
        if (!canReadExternalStorage()) {
            requestStoragePermission()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_setting -> {
                SettingsActivity.start(this)
                // The dot is cleared and the false tag is saved, so the next initViews sets the
                // dot to GONE.
                redDotSetting.visibility = View.GONE
                settingNewTag = false
                Preferences.getInstance().putBoolean("setting_new_tag", settingNewTag)
            }
            R.id.iv_guide -> setGuideVisible(true)
            R.id.layout_premium -> BillingActivity.start(this, "main", this)
            // Uses request code 5 with no storage check, unlike the camera card below.
            R.id.tv_age_camera -> CameraLauncher.launchCamera(this, 5, true)
            R.id.tv_animate -> GalleryActivity.startSelectForAnimate(this, "main", false, 9)
            R.id.btn_fun_edit -> GalleryActivity.start(this, "main", false)
            R.id.btn_fun_camera -> {
                if (checkStoragePermission()) {
                    CameraLauncher.launchCamera(this, 3)
                }
            }
            R.id.btn_fun_crop -> GalleryActivity.startSelectForCollageWithType(this, "main", false, 4)
            R.id.btn_fun_grid -> GalleryActivity.startSelectForCollageWithType(this, "main", false, 5)
        }
    }

    /**
     * A visible guide is closed first. Otherwise two presses within 2000 ms exit. Example: a press
     * at 10000 ms shows the toast, and a press at 11500 ms has a 1500 ms gap and exits. A press at
     * 12500 ms instead shows the toast again and resets the time.
     */
    override fun onBackPressed() {
        if (guideVideoView != null && guideVideoView?.visibility == View.VISIBLE) {
            setGuideVisible(false)
        } else if (System.currentTimeMillis() - lastBackPressTime >= 2000) {
            Toast.makeText(this.baseContext, R.string.click_again_to_exit, Toast.LENGTH_SHORT).show()
            lastBackPressTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Refreshes only when the launch count is exactly 1 and the config value is at least 0.
     */
    private fun refreshStoreIfNeeded() {
        if (AppConfigStore.getLaunchCount() == 1 && AppConfigStore.getPssValue() >= 0) {
            mediaManager.refresh()
        }
    }

    /**
     * Does nothing before the guide has been inflated. It reloads only when the guide is visible
     * and the screen is on. Every other case only refreshes the adapter.
     */
    private fun updateGuideVideo(isScreenOn: Boolean) {
        guideVideoView?.let { view ->
            if (view.visibility == View.VISIBLE && isScreenOn) {
                view.reloadAndScroll()
            } else {
                view.refreshAdapter()
            }
        }
    }
}
