/*
 * Shows a dialog that offers a free trial or a way to quit, tells a Listener which one the user
 * chose, and then closes. init inflates the layout and connects all three buttons to onClick. It
 * also blocks cancelling, plays a staggered entrance animation on four images, starts a countdown
 * and logs a show event. dismiss stops the countdown before the dialog closes.
 */
package com.syneno.billing.retain

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.analytics.Analytics
import com.syneno.R
import com.syneno.app.AppConfigStore
import com.syneno.function.billing.BillingConfig
import com.syneno.ui.BaseDialog
import com.syneno.ui.view.CountDownView

class RetainDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Optional: every click path calls it through a null-safe call, so with no listener set the
     * buttons only dismiss the dialog.
     */
    private var listener: Listener? = null
    private var titleText: TextView? = null
    private var descriptionText: TextView? = null
    private var quitButton: Button? = null
    private var tryButton: Button? = null
    private var closeButton: ImageView? = null
    private var countdownTip: TextView? = null
    private var countDownView: CountDownView? = null
    private var image1: ImageView? = null
    private var image2: ImageView? = null
    private var image3: ImageView? = null
    private var image4: ImageView? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Views can only be found after setContentView, so that call must come first;
     * setCancelable(false) keeps the back key from closing the dialog, which leaves the buttons as
     * the way out.
     */
    override fun init(context: Context) {
        super.init(context)
        setContentView(R.layout.dialog_retain)
        titleText = findViewById(R.id.tv_retain_title)
        descriptionText = findViewById(R.id.tv_retain_description)
        image1 = findViewById(R.id.iv_premium_dialog_01)
        image2 = findViewById(R.id.iv_premium_dialog_02)
        image3 = findViewById(R.id.iv_premium_dialog_03)
        image4 = findViewById(R.id.iv_premium_dialog_04)

        tryButton = findViewById(R.id.btn_try_for_free)
        closeButton = findViewById(R.id.iv_close)
        // Style 1 gets the standard trial text, and every other value gets the test text.
        if (AppConfigStore.getFirstContentStyle() == 1) {
            tryButton?.text = context.getString(R.string.gp_retain_try_for_free)
        } else {
            tryButton?.text = context.getString(R.string.gp_retain_try_for_free_test)
        }
        quitButton = findViewById(R.id.btn_quit)
        tryButton?.setOnClickListener(this)
        quitButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)

        closeButton?.alpha = BillingConfig.cacheDays / 100f
        setCancelable(false)
        startEntranceAnimations()

        updateCountdown()
        Analytics.logEvent(
            "iab_rt_show",
            "style",
            AppConfigStore.getFirstStyle().toString(),
            "ageBannerStyle",
            AppConfigStore.getSubscriptBannerStyle().toString()
        )
    }

    // 剩余时间大于 0 时显示倒计时
    private fun updateCountdown() {
        countdownTip = findViewById(R.id.time_count_tip)
        countDownView = findViewById(R.id.countDownView)
        // This is 24 hours in milliseconds, counted from the last launch: a launch 10 hours ago
        // leaves 86,400,000 − 36,000,000 = 50,400,000 ms, while a launch more than 24 hours ago
        // gives zero or less and hides the tip.
        val deadline = 86400000L
        val launchTime = AppConfigStore.getLastLaunchTime()
        val now = System.currentTimeMillis()
        val leftTime = deadline - (now - launchTime)

        if (leftTime > 0) {
            countdownTip?.visibility = View.VISIBLE
            countDownView?.createTimer(leftTime)
            countDownView?.start()
        } else {
            countdownTip?.visibility = View.GONE
        }
    }

    private fun startEntranceAnimations() {
        val duration = 500L // 动画时长
        // All four images share these three holders, so each one fades in while it scales 0 → 1.1
        // → 1, a slight overshoot.
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
        // 第一张图
        val anim1 = ObjectAnimator.ofPropertyValuesHolder(image1, alpha, scaleX, scaleY)
            .setDuration(duration)
        anim1.start()

        // 第二张图（延迟500ms）
        val anim2 = ObjectAnimator.ofPropertyValuesHolder(image2, alpha, scaleX, scaleY)
            .setDuration(duration)
        // The delays are whole multiples of the 500 ms duration, so each image starts as the one
        // before it finishes, and the whole sequence ends at 2000 ms.
        anim2.startDelay = 500
        anim2.start()

        // 第三张图（延迟1000ms）
        val anim3 = ObjectAnimator.ofPropertyValuesHolder(image3, alpha, scaleX, scaleY)
            .setDuration(duration)
        anim3.startDelay = 1000
        anim3.start()

        // 第四张图（延迟1500ms）
        val anim4 = ObjectAnimator.ofPropertyValuesHolder(image4, alpha, scaleX, scaleY)
            .setDuration(duration)
        anim4.startDelay = 1500
        anim4.start()
    }

    /**
     * The close icon and the quit button both report onQuit; the listener is called before
     * dismiss, and any other id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_try_for_free -> {
                listener?.onTryForFree()
                dismiss()
            }

            R.id.iv_close -> {
                listener?.onQuit()
                dismiss()
            }

            R.id.btn_quit -> {
                listener?.onQuit()
                dismiss()
            }
        }

    }

    /**
     * Stops the countdown first so its timer does not keep running after the dialog is gone.
     */
    override fun dismiss() {
        countDownView?.stop()
        super.dismiss()
    }

    interface Listener {
        fun onTryForFree()
        fun onQuit()
    }
}
