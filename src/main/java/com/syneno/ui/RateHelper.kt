/*
 * Chooses and launches the in-app rating flow. RateBuilder carries the force flag, the app package
 * name and an optional caller callback. Its show() asks resolveRateState for a state code and
 * passes that code to openFeedbackFlow, which acts only on STATE_SHOW_RATE by preparing and
 * showing the InstallChecker dialog with a RateCallback. RateCallback decides, click by click,
 * whether to send the user to FeedbackActivity or to the store, and it lets the caller callback
 * handle the event first when feedback routing is on. Eligibility rests on stored preference flags
 * and timestamps, ExportCounter usage counts and network connectivity.
 */
package com.syneno.ui

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import android.text.format.DateUtils
import android.widget.Toast
import com.android.absbase.AppContext
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.AdUtils
import com.android.absbase.utils.Preferences
import com.syneno.R
import com.syneno.stats.ExportCounter
import com.syneno.ui.activity.FeedbackActivity
import com.syneno.utils.Feedback
import com.adsdk.core.AdSwitch
import com.sdk.core.rate.InstallChecker
import com.sdk.core.rate.RateActions

class RateHelper : InstallChecker() {

    companion object RateChecker {

        private const val STATE_NONE = 0
        private const val STATE_SHOW_RATE = 1
        private const val STATE_SHARE = 2
        private const val STATE_FOLLOW = 3
        private const val STATE_FEEDBACK = 4

        /**
         * Bridges dialog events to the caller callback held in the builder. A true return marks
         * the event as handled by this bridge.
         */
        private class RateCallback(
                private val builder: RateBuilder,
                private val context: Context) : InstallChecker.Callback {

            override fun onRateClicked(): Boolean {
                // With feedback routing on, a caller callback that returns true ends the flow;
                // otherwise the feedback screen opens. With routing off, false is returned and
                // nothing is done here.
                if (InstallChecker.getRateConfig().shouldGoFeedback()) {
                    builder.callback?.apply {
                        if (onRateClicked()) {
                            return true
                        }
                    }
                    FeedbackActivity.start(context)
                    return true
                } else {
                    return false
                }
            }

            override fun onDismissed(): Boolean {
                builder.callback?.onDismissed()
                return false
            }

            override fun onRated(rate: Int): Boolean {
                // Under feedback routing, a rating shows a toast and opens FeedbackActivity unless
                // the caller callback claims it. Otherwise the store page opens. Both branches
                // return true whatever the rate value is.
                if (InstallChecker.getRateConfig().shouldGoFeedback()) {
                    builder.callback?.apply {
                        if (onRated(rate)) {
                            return true
                        }
                    }
                    Toast.makeText(AppContext.getContext(),
                            InstallChecker.getString(R.string.rate_toast_not_go_gp),
                            Toast.LENGTH_SHORT).show()
                    FeedbackActivity.start(context)
                    return true
                } else {
                    RateActions.goToMarket(context)
                    return true
                }
            }
        }

        /**
         * Returns false for a null context, a missing ConnectivityManager or no connected active
         * network.
         */
        private fun isNetworkConnected(context: Context?): Boolean {
            if (context != null) {
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (manager != null) {
                    val info = manager.activeNetworkInfo
                    if (info != null && info.isConnected) {
                        return true
                    }
                }
            }
            return false
        }

        /** Decides which dialog, if any, should be shown. */
        private fun resolveRateState(context: Context, builder: RateBuilder): Int {
            val config = InstallChecker.getRateConfig()
            if (config != null) {
                // When a config exists, its enable switch must also be on. With no config, the
                // usage check alone decides.
                if (config.isRateEnabled() && shouldShowRate(context, builder.forceShow)) {
                    return STATE_SHOW_RATE
                }
            } else if (shouldShowRate(context, builder.forceShow)) {
                return STATE_SHOW_RATE
            }
            // The secondary states need a positive show limit and more than a day since the stored
            // last-shown time; an unset time of 0 always passes the day check. The first unset
            // flag picks the state: an unset SHARE_DIALOG_CONFIRM gives STATE_FOLLOW, and after
            // that an unset FOLLOW_INS_DIALOG_CONFIRM gives STATE_SHARE.
            if (InstallChecker.getShowLimit() > 0) {
                val last = Preferences.getInstance().getLong("RATE_DIALOG_LAST_SHOWN_TIME",
                        0L)
                if (System.currentTimeMillis() - last > DateUtils.DAY_IN_MILLIS) {
                    if (!Preferences.getInstance().getBoolean("SHARE_DIALOG_CONFIRM",
                                    false)) {
                        return STATE_FOLLOW
                    }
                    if (!Preferences.getInstance().getBoolean("FOLLOW_INS_DIALOG_CONFIRM",
                                    false)) {
                        return STATE_SHARE
                    }
                }
            }
            return if (isSubpackageRateNeeded(builder.packageName)) STATE_FEEDBACK else STATE_NONE
        }

        private fun shouldShowRate(
                context: Context,
                force: Boolean): Boolean {

            val clickTime = InstallChecker.getClickTime()

            /** 是否点击Yes按钮*/
            val isClickYes = InstallChecker.isClickYes(context.packageName)
            /** 打开应用次数*/
            val openCount = ExportCounter.getOpenCount()
            /** 操作次数*/
            val actionCount = ExportCounter.getTakeCount() + ExportCounter.getEditCount() + ExportCounter.getShareCount()
            /** 导出次数*/
            val exportCount = ExportCounter.getExportCount()

            Logger.i("RATE", "isClickYes:" + isClickYes
                    + "   open:" + ExportCounter.getOpenCount()
                    + "    take:" + ExportCounter.getTakeCount()
                    + "    edit:" + ExportCounter.getEditCount()
                    + "   share:" + ExportCounter.getShareCount())

            // The force flag overrides everything. Otherwise all of these must hold: a connected
            // network, no recorded Yes click, more than a day since the stored click time, and
            // enough use. Example: open 1, take 1 and edit 1 give an actionCount of 2, which is
            // enough; open 1 with exports alone needs at least 4 exports.
            return (isNetworkConnected(AppContext.getContext()) && !isClickYes &&
                    System.currentTimeMillis() - clickTime > DateUtils.DAY_IN_MILLIS && (
                    openCount >= 2 || actionCount >= 2 || exportCount > 3)) || force
        }

        /**
         * Decides whether the rating prompt applies to packageName. An empty name or the main
         * package name gives false. Outside a one-day window since the stored time, there are two
         * cases. If a store-click version is stored, a match with the installed version (an empty
         * version counts as 1.00) gives false, and a mismatch resets the shown count and gives
         * true. With no stored version, fewer than 3 recorded showings gives true.
         */
        fun isSubpackageRateNeeded(packageName: String): Boolean {
            val debug = AdUtils.isDebug() || AdSwitch.isTestMode()
            if (TextUtils.isEmpty(packageName) || TextUtils.equals(AppContext.getPackageName(), packageName)) {
                if (debug) {
                    Logger.d("RATE", "check subpackage: package is null or package is main package...")
                }
                return false
            }
            val context = AppContext.getContext()
            val showTimesKey = "${packageName}_SHOWN_TIMES"
            val gpVersionCode = "${packageName}_CLICK_TO_GP_VERSION"
            val ts = Preferences.getInstance().getLong("RATE_SUBPACKAGE_LAST_SHOWN_TIMES",
                    0L)
            if (System.currentTimeMillis() - ts > DateUtils.DAY_IN_MILLIS) {
                val gpVersion = Preferences.getInstance().getString(gpVersionCode, null)
                var version = InstallChecker.getVersionName(context, packageName)
                if (TextUtils.isEmpty(version)) {
                    version = "1.00"
                }
                if (gpVersion != null) {
                    if (TextUtils.equals(gpVersion, version)) {
                        if (debug) {
                            Logger.d("RATE", "check subpackage: ${packageName} has been clicked")
                        }
                        return false
                    } else {
                        // A version change since the stored click starts the showing count again
                        // from 0.
                        Preferences.getInstance().putInt(showTimesKey, 0)
                        return true
                    }
                } else {
                    val times = Preferences.getInstance().getInt(showTimesKey, 0)
                    if (times < 3) {
                        if (debug) {
                            Logger.d("RATE", "check subpackage: $packageName shown times: < 3")
                        }
                        return true
                    }
                    if (debug) {
                        Logger.d("RATE", "check subpackage: $packageName shown times: >= 3")
                    }
                }
            } else {
                if (debug) {
                    Logger.d("RATE", "check subpackage: in same day...")
                }
            }
            return false
        }

        /**
         * By default force is false, so the eligibility checks apply unless the caller overrides
         * them.
         */
        fun showRateDialog(context: Context, force: Boolean = false, callback: InstallChecker.Callback? = null): Boolean {

            val rateBuilder = RateBuilder()
                    .withForceShow(force)
                    .withCallback(callback)
            return rateBuilder.show(context)
        }

        private fun openFeedbackFlow(context: Context, state: Int, builder: RateBuilder): Boolean {
            val productName = Feedback.appName
            RateActions.setProductName(productName)
            RateActions.setFeedbackEmail(Feedback.feedbackEmail)
            // Only STATE_SHOW_RATE shows anything here. Every other state returns false once the
            // product name and feedback email have been set.
            when (state) {
                STATE_SHOW_RATE -> {
                    InstallChecker.prepare(context, AppContext.getPackageName(), RateCallback(builder, context))
                    InstallChecker.show()
                    return true
                }
            }
            return false
        }
    }

    class RateBuilder {

        var forceShow: Boolean = false

        /**
         * Fixed when the builder is constructed, set to the app's own package name.
         */
        val packageName: String = AppContext.getPackageName()

        var callback: InstallChecker.Callback? = null
            private set

        fun withForceShow(forceShow: Boolean): RateBuilder {
            this.forceShow = forceShow
            return this
        }

        fun withCallback(callback: InstallChecker.Callback?): RateBuilder {
            this.callback = callback
            return this
        }

        /**
         * Each call works out the state again from the current preferences and counters.
         */
        fun show(context: Context): Boolean {
            return openFeedbackFlow(context,
                    resolveRateState(context, this), this)
        }
    }
}
