/*
 * Shows the subscription screen. Users with purchase history see the premium panel. Others see a
 * VIP panel whose layout style comes from BillingConfig.discountPercent and is wired to a
 * BillingPresenter, which reports purchases back through onResult. The companion's start and
 * startForResult pass the tracking entry and an optional activity to open after closing as intent
 * extras, and track an enter event. Back and close may first show a RetainDialog, unless one was
 * already shown in the same period per TimeUtils.isInSamePeriod. Banner URLs and the exit listener
 * live in the companion and are shared across instances; the layout copies the banner URLs only
 * when it is first created.
 */
package com.syneno.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import com.analytics.Analytics
import com.android.absbase.ui.BaseActivity
import com.android.absbase.utils.TimeUtils
import com.syneno.R
import com.syneno.app.AppConfigStore
import com.syneno.billing.retain.RetainDialog
import com.syneno.function.billing.BillingBaseLayout
import com.syneno.function.billing.BillingConfig
import com.syneno.function.billing.BillingHelper
import com.syneno.function.billing.BillingPresenter
import com.syneno.function.billing.PurchaseCallback
import com.syneno.function.download.FileDownloader
import com.syneno.function.gallery.ui.GalleryActivity

class BillingActivity : BaseActivity(), View.OnClickListener, PurchaseCallback {

    // 订阅购买界面
    private var vipStub: ViewStub? = null
    // 高级订阅界面
    private var premiumStub: ViewStub? = null

    /**
     * Created once per activity in showVipPanel and cleared in onDestroy. It stays null when
     * discountPercent is not 1, 2 or 3.
     */
    private var billingLayout: BillingBaseLayout? = null
    private var billingPresenter: BillingHelper? = null
    private var enter: String = ""
    private var enterFromIntent: String = ""
    private var resultActivityClass: Class<out Activity>? = null
    /**
     * Appended after discountPercent in tracking labels, producing for example "3-false".
     */
    private var showVip: Boolean = false
    /**
     * Assigned when the VIP stub is first inflated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vipContainer: RelativeLayout

    override fun onStart() {
        super.onStart()
        billingLayout?.onDetached()
    }

    override fun onStop() {
        super.onStop()
        billingLayout?.onLoadStarted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)
        // 获取 Intent 中的参数
        intent?.let { it ->
            it.getStringExtra(KEY_IE_FGDFGDSJKF)?.let {
                enterFromIntent = it
            }
            // A missing extra, or one that is not a Class, gives null, and finish then opens
            // nothing.
            resultActivityClass = it.getSerializableExtra(KEY_IRAC_WEFDKKSDF) as? Class<out Activity>
        }
        enter = intent.getStringExtra(KEY_IE_FGDFGDSJKF)
                ?: ""

        // Purchase history picks the first panel, and the other stub stays uninflated until it is
        // needed.
        if (BillingConfig.hasPurchaseHistory()) {
            showPremiumPanel(true)
        } else {
            showVipPanel(true)
        }
    }

    private fun showPremiumPanel(isShow: Boolean) {
        // A null stub field means not yet inflated, so the lookup, inflation and close-button
        // binding happen only on the first call.
        if (premiumStub == null) {
            premiumStub = findViewById(R.id.viewstub_premium)
            premiumStub?.inflate()
            findViewById<View>(R.id.iv_close)?.setOnClickListener(this)
        }
        // After inflation, ViewStub forwards visibility changes to the inflated view.
        if (isShow) {
            premiumStub?.visibility = View.VISIBLE
        } else {
            premiumStub?.visibility = View.GONE
        }
    }

    private fun showVipPanel(isShow: Boolean) {
        if (vipStub == null) {
            vipStub = findViewById(R.id.viewstub_vip)
            vipStub?.inflate()
            vipContainer = findViewById(R.id.rl_vip_container)
        }

        // 验证促销配置 + 订阅
        val promotion = BillingConfig.getSceneConfig("introduce")
        // Without history and with the "introduce" scene switched on, style 3 is forced. This
        // overwrites the shared BillingConfig value for every later reader too.
        if (!BillingConfig.hasPurchaseHistory() && promotion != null && promotion!!.isSwitchOn) {
            BillingConfig.discountPercent = 3
        }

        // 1、2 为订阅样式，3 为促销样式
        if (billingLayout == null) {
            // Any other value leaves billingLayout null, so no presenter is created and the
            // container stays empty.
            when (BillingConfig.discountPercent) {
                1 -> billingLayout = BillingBaseLayout.create(R.layout.layout_style_billing_1, null)
                2 -> billingLayout = BillingBaseLayout.create(R.layout.layout_style_billing_2, null)
                3 -> billingLayout = BillingBaseLayout.create(R.layout.layout_style_billing_promotion_1, null)
            }

            // Passing this activity as callback lets onResult swap the panels after a purchase.
            if (billingLayout != null) {
                billingLayout!!.currentBannerImageUrl = currentBannerImageUrl
                billingLayout!!.currentBannerVideoUrl = currentBannerVideoUrl
                billingLayout!!.initProductIds()
                vipContainer.addView(billingLayout)
                billingPresenter = BillingPresenter(this, billingLayout!!, enter)
                billingPresenter?.initialize(this)
                billingPresenter?.setCallback(this)
                billingPresenter?.let { billingLayout!!.setBillingPresenter(it) }
            }
        } else {
            // On repeat calls, such as from onResult, the existing layout only reloads its product
            // ids.
            billingLayout?.initProductIds()
        }


        if (isShow) {
            vipStub?.visibility = View.VISIBLE
        } else {
            vipStub?.visibility = View.GONE
        }
        // Re-applied on every call so the layout reports with the entry read in onCreate.
        billingLayout?.enter = enter
        Analytics.EventTracker.track("inapp_billing_ui",
                "activity", BillingConfig.discountPercent.toString() + "-" + showVip,
                "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString())
    }

    override fun onDestroy() {
        super.onDestroy()

        billingLayout?.reportShow()
        billingPresenter?.connect()
        // start overwrites exitListener on each call, even with null, but startForResult leaves it
        // untouched. A listener from an earlier start call therefore fires again when a later
        // startForResult screen is destroyed.
        exitListener?.onFinish()
        billingLayout = null
    }

    override fun finish() {
        super.finish()
        // After finishing, opens the requested activity. GalleryActivity goes through its own
        // start with entry "main"; any other class gets a plain intent.
        if (resultActivityClass != null) {
            val activityName = resultActivityClass!!.name
            if (activityName == GalleryActivity::class.java.name) {
                GalleryActivity.start(this, "main", false)
            } else {
                val startMainIntent = Intent(this, resultActivityClass)
                startActivity(startMainIntent)
            }
        }
    }

    override fun onBackPressed() {
        Analytics.EventTracker.track("inapp_billing_ui",
                "close_back", BillingConfig.discountPercent.toString() + "-" + showVip,
                "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString())
        // The default back action runs only when no dialog was shown.
        if (!maybeShowExitDialog()) {
            super.onBackPressed()
        }
    }

    /**
     * Returns true only when it showed the dialog. The time is saved before showing, so a second
     * back press in the same period goes straight through.
     */
    private fun maybeShowExitDialog(): Boolean {
        if (BillingConfig.hasPurchaseHistory()) {
            return false
        }

        val currentTime = System.currentTimeMillis()
        val fgpTime = AppConfigStore.getFgpsTime()
        if (TimeUtils.isInSamePeriod(fgpTime, currentTime)) {
            return false
        }

        AppConfigStore.setFgpsTime(currentTime)
        showExitDialog()
        return true
    }

    private fun showExitDialog() {
        // Trying for free only reports a buy click. Quitting calls finish, which also launches any
        // result activity.
        val dialog = RetainDialog(this)
        dialog.setListener(object : RetainDialog.Listener {
            override fun onTryForFree() {
                billingLayout?.reportBuyClick()
            }

            override fun onQuit() {
                finish()
            }
        })
        dialog.show()
    }

    override fun onCancel() {
        Analytics.EventTracker.track("inapp_billing_ui",
                "close", BillingConfig.discountPercent.toString() + "-" + showVip,
                "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString())
        // Close from the layout follows the same dialog rule as back, then finishes.
        if (!maybeShowExitDialog()) {
            finish()
        }
    }

    /**
     * A failed purchase leaves the VIP panel as it is. On success, the premium stub is inflated if
     * needed and the VIP panel is hidden.
     */
    override fun onResult(isPurchaseSuccess: Boolean, msg: String?) {
        if (isPurchaseSuccess) {
            showPremiumPanel(true)
            showVipPanel(false)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The close icon is bound only when the premium panel is first inflated.
            R.id.iv_close -> finish()
        }
    }

    interface OnFinishListener {
        fun onFinish()
    }

    /**
     * Companion state is shared by all instances and outlives each activity.
     */
    companion object {
        // 促销 Banner 图片
        private var currentBannerImageUrl: String? = null
        // 促销 Banner 视频
        var currentBannerVideoUrl = ""


        private var exitListener: OnFinishListener? = null
        /**
         * 启动 BillingActivity
         *
         * @param context 上下文
         * @param enter   打点入口
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, enter: String, listener: OnFinishListener? = null) {
            val intent = Intent(context, BillingActivity::class.java)
            // Keeps the caller's onUserLeaveHint from firing for this launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra(KEY_IE_FGDFGDSJKF, enter)
            context.startActivity(intent)
            Analytics.EventTracker.track("inapp_billing_ui",
                    "enter", enter,
                    "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString())
            // Set after startActivity returns; onCreate runs later on the main thread, so the
            // listener is in place before this screen can be destroyed.
            exitListener = listener
        }

        /**
         * 启动 BillingActivity，关闭后启动配置的 Activity
         *
         * @param context             上下文
         * @param enter               打点入口
         * @param resultActivityClass 结果界面
         */
        @JvmStatic
        fun startForResult(context: Context, enter: String, resultActivityClass: Class<out Activity>) {
            val intent = Intent(context, BillingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra(KEY_IE_FGDFGDSJKF, enter)
            // Class is Serializable, so it travels as a serializable extra that onCreate reads
            // back.
            intent.putExtra(KEY_IRAC_WEFDKKSDF, resultActivityClass)
            context.startActivity(intent)
            Analytics.EventTracker.track("inapp_billing_ui",
                    "enter", enter,
                    "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString())
        }

        private const val KEY_IRAC_WEFDKKSDF = "IRAC_WEFDKKSDF"
        private const val KEY_IE_FGDFGDSJKF = "Ie_fgdfgdsjkf"


        private var defaultBannerVideoUrl = ""


        // 设置促销 Banner 视频
        fun applyBannerVideo(videoUrl: String?) {
            // A null or empty URL falls back to defaultBannerVideoUrl, and the resulting URL is
            // passed to the downloader either way.
            if (videoUrl == null || videoUrl.isEmpty()) currentBannerVideoUrl = defaultBannerVideoUrl
            else currentBannerVideoUrl = videoUrl
            FileDownloader.downloadToDefaultDir(currentBannerVideoUrl)
        }

        // 设置促销 Banner 图片
        fun applyBannerImage(imageUrl: String?) {
            // Unlike the video, a null or empty image URL clears the banner to null and starts no
            // download.
            currentBannerImageUrl = if (imageUrl != null && !imageUrl.isEmpty()) {
                FileDownloader.downloadToDefaultDir(imageUrl)
                imageUrl
            } else null
        }
    }
}
