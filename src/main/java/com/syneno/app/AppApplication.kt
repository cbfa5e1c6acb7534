/*
 * Sets up process-wide services when the app starts. attachBaseContext records the singleton,
 * installs MultiDex and starts the daemon client. onCreate then sets up logging, analytics, the
 * image cache and the ad SDK, and in the main process it also schedules deferred background work.
 * getProcessType classifies the current process by its name, and onCreate stops early in the
 * LeakCanary analyser process or when the environment check throws. The activity hooks add up
 * foreground seconds per activity in Preferences and clear image memory once the app goes to the
 * background.
 */
package com.syneno.app

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.StrictMode
import android.os.SystemClock
import androidx.multidex.MultiDex
import butterknife.ButterKnife
import com.ads.core.AdConfig
import com.adsdk.core.ads.AdManager
import com.adsdk.core.AdSwitch
import com.ads.core.ConfigChangeListener
import com.adsdk.core.cache.AdCacheManager
import com.remote.sdk.config.ConfigRegistry
import com.android.absbase.App
import com.android.absbase.daemon.AdditionalInterface
import com.android.absbase.helper.CrashHandler
import com.android.absbase.helper.DebugHelper
import com.android.absbase.helper.UncaughtExceptionHelper
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.helper.log.EventLogger
import com.android.absbase.helper.log.LogConfig
import com.android.absbase.service.JobAssignmentService
import com.android.absbase.ui.BaseApplication
import com.android.absbase.utils.AdUtils
import com.android.absbase.utils.AppUtils
import com.android.absbase.utils.Preferences
import com.android.absbase.utils.ProcessUtils
import com.android.absbase.utils.ScreenUtils
import com.android.absbase.utils.ThreadUtils
import com.daemon.core.DaemonClient
import com.syneno.R
import com.syneno.ads.AdConstants
import com.syneno.stats.ExportCounter
import com.syneno.function.billing.BillingConfig
import com.android.absbase.utils.ThreadPool
import com.syneno.function.store.EffectStore
import com.syneno.function.tutorial.TutorialManager
import com.syneno.glide.GlideMemoryManager
import com.syneno.settings.FileExporter
import com.syneno.config.AppPaths
import com.syneno.ui.ThemeManager
import com.syneno.utils.SerialExecutor
import com.squareup.leakcanary.LeakCanary
import com.stats.core.StatsAgent
import me.xiaopan.sketch.Sketch
import me.xiaopan.sketch.cache.LruMemoryCache
import java.util.HashMap
import java.util.concurrent.Executor

/**
 * Application entry point.
 *
 * Background services are only started in the main process; the `daemon`
 * and `leakcanary` processes are told apart by their process names.
 */
class AppApplication : BaseApplication(), ConfigChangeListener {

    companion object {
        private val TAG = AppApplication::class.java.name

        /**
         * Return codes of getProcessType; UNKNOWN_PROCESS is also returned when the process name
         * cannot be read at all.
         */
        private const val PROCESS_MAIN = 0
        private const val DAEMON_PROCESS = 1
        private const val LEAK_PROCESS = 2
        private const val UNKNOWN_PROCESS = -1
        /**
         * These are matched with contains, not as exact suffixes, so any secondary process whose
         * name holds the word is classified by it.
         */
        private const val DAEMON_PROCESS_SUFFIX = "daemon"
        private const val LEAK_PROCESS_SUFFIX = "leakcanary"

        /** Delay (ms) before background init runs. */
        private const val INIT_DELAY_MS = 2000

        /**
         * Set in attachBaseContext before super is called, so getInstance returns null only until
         * the framework attaches this application's context.
         */
        private var instance: AppApplication? = null

        @JvmStatic
        fun getInstance(): AppApplication? = instance
    }

    /**
     * Keyed by activity class name and holding the latest start time in epoch milliseconds; each
     * start overwrites it and recordActivityStop reads it.
     */
    private val activityStartTimes = HashMap<String, Long>()

    // ---- Lazy init -----------------------------------------------------------
    private val threadPool by lazy { ThreadPool() }

    /**
     * A single instance, registered with AdManager in initDependencies.
     */
    private val crashFilter = AdCrashFilter()

    /**
     * Held only in memory on the application object; it lives until clearCachedBitmap or
     * setCachedBitmap(null), so callers decide when it is released.
     */
    private var cachedBitmap: Bitmap? = null

    fun setCachedBitmap(bitmap: Bitmap?) { cachedBitmap = bitmap }
    fun getCachedBitmap(): Bitmap? = cachedBitmap
    fun clearCachedBitmap() { cachedBitmap = null }

    /**
     * A main process name has no colon, for example the bare package name, while a name like
     * pkg:daemon yields DAEMON_PROCESS. The daemon word is tested before the leak word, so a name
     * containing both counts as daemon.
     */
    fun getProcessType(): Int {
        val pn = ProcessUtils.getProcessName(this) ?: return UNKNOWN_PROCESS
        return when {
            !pn.contains(":") -> PROCESS_MAIN
            pn.contains(DAEMON_PROCESS_SUFFIX) -> DAEMON_PROCESS
            pn.contains(LEAK_PROCESS_SUFFIX) -> LEAK_PROCESS
            else -> UNKNOWN_PROCESS
        }
    }

    /**
     * Order matters here. App.init runs before the environment check, which reads App.getContext.
     * The debug flag is computed once and reused for ButterKnife, StatsAgent and initAnalytics.
     */
    override fun onCreate() {
        super.onCreate()
        App.init(this)

        // LeakCanary analyser process bails early.
        if (LeakCanary.isInAnalyzerProcess(this)) return

        // A RuntimeException from the check aborts the rest of start-up, leaving analytics, ads,
        // the image cache and background services uninitialised.
        try {
            AppUtils.checkEnvironment(App.getContext())
        } catch (e: RuntimeException) {
            return
        }

        val debug = AdUtils.isDebug() || AdSwitch.isTestMode()
        if (debug) {
            LogConfig.setDebug(true)
            initAnalytics()
        }

        ButterKnife.setDebug(debug)
        LeakCanary.install(this)

        StatsAgent.setDebug(debug)
        // StatsAgent is initialised three times, with channel ids 1, 2 and 3, each taking its own
        // key and the same flags.
        StatsAgent.init(this, 1, "YOUR_ANALYTICS_KEY",
            true, debug, true)
        StatsAgent.init(this, 2, "",
            true, debug, true)
        StatsAgent.init(this, 3, "YOUR_ANALYTICS_APP_KEY",
            true, debug, true)

        // Reflection replaces the default AsyncTask executor with SerialExecutor. Any failure to
        // find or invoke the method only prints the stack trace, and AsyncTask keeps its existing
        // default.
        try {
            val executorMethod = Class.forName("android.os.AsyncTask")
                .getMethod("setDefaultExecutor", Executor::class.java)
            executorMethod.invoke(AsyncTask::class.java, SerialExecutor.getInstance())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ThemeManager.init(this, 2, 0, null)

        initImageCache()
        initDependencies()

        // Only the main process starts background services; daemon, leak and unknown processes
        // skip them.
        if (getProcessType() == PROCESS_MAIN) {
            initBackgroundServices()
        }

        AppConfigStore.setSbDkkekfEnabled(false)

        BillingConfig.checkKeepAlive()

        configureStrictMode()
    }

    /** Intentionally empty. */
    private fun onPreInit() { }

    /** Intentionally empty. */
    private fun onDepsReady() { }

    /**
     * Replaces the VM policy with an empty one; the detect call after
     * build() does not change the installed policy.
     */
    private fun configureStrictMode() {
        // Exceptions are logged only in test or debug mode; otherwise they are dropped and
        // start-up continues.
        try {
            val policyBuilder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(policyBuilder.build())
            policyBuilder.detectFileUriExposure()
        } catch (e: Exception) {
            if (AdSwitch.isTestMode() || AdUtils.isDebug()) {
                ErrorLogger.log(e)
            }
        }
    }

    /**
     * Instantiates the ExportCounter and AppPaths singletons before starting JobAssignmentService.
     * A failing prepare is ignored, and BackgroundInitTask is posted through ThreadUtils to run
     * after INIT_DELAY_MS, 2000 ms.
     */
    private fun initBackgroundServices() {
        ExportCounter.getInstance()
        AppPaths.getInstance()
        JobAssignmentService.start(this)
        try {
            AppPaths.getInstance().prepare()
        } catch (e: Exception) {
            // Non-critical preload.
        }
        ThreadUtils.postDelayed(
            BackgroundInitTask,
            INIT_DELAY_MS
        )
    }

    /**
     * Runs before onCreate, and instance is assigned first so getInstance works from this point
     * on. MultiDex.install must run before classes from secondary dex files load. DaemonClient
     * receives the AdditionalHook class name, and a failure only prints.
     */
    override fun attachBaseContext(base: Context) {
        instance = this
        super.attachBaseContext(base)
        // Content providers (Camera2Initializer) start before onCreate and need the app context.
        App.init(this)
        MultiDex.install(this)
        onPreInit()
        try {
            DaemonClient.init(base, packageName, AdditionalHook::class.java.name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On low memory both cached ads and image memory are dropped, whereas onTrimMemory forwards
     * only to the image memory manager.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        AdCacheManager.getInstance().clear()
        GlideMemoryManager.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        GlideMemoryManager.onTrimMemory(level)
    }

    /**
     * Every config change calls onDepsReady, which is empty, so key and value are not used.
     */
    override fun onConfigChanged(key: String?, value: Int?) {
        onDepsReady()
    }

    /**
     * Adds NEW_TASK to every non-null intent, because the application context is not an activity.
     * Intents aimed at the ad activity class also get CLEAR_TOP. Launch exceptions are swallowed,
     * so callers see no error when the target cannot start.
     */
    override fun startActivity(intent: Intent?) {
        intent?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val cn: ComponentName? = it.component
            if (cn != null && cn.className == "com.google.android.gms.ads.AdActivity") {
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
        try {
            super.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only in debug or test mode; the listener is set on the same helper returned by
     * get(this), after install.
     */
    private fun initAnalytics() {
        DebugHelper.getInstance().init(this)
        UncaughtExceptionHelper.get(this).install()
        UncaughtExceptionHelper.get(this).setListener(AppCrashReporter())
    }

    override fun recordActivityStart(activity: Activity) {
        super.recordActivityStart(activity)
        activityStartTimes[activity.javaClass.name] = System.currentTimeMillis()
    }

    override fun recordActivityStop(activity: Activity) {
        super.recordActivityStop(activity)
        // A missing or zero start time skips the accounting. For example, a start at 10000 ms and
        // a stop at 73500 ms give 63 s (integer division), which is added to the total stored
        // under the class name.
        val startTime = activityStartTimes[activity.javaClass.name]
        if (startTime != null && startTime != 0L) {
            val duration = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            // Accumulates the seconds spent in each activity.
            val totalDuration = duration + Preferences.getInstance().getInt(activity.javaClass.name, 0)
            Preferences.getInstance().putInt(activity.javaClass.name, totalDuration)
        }
        // The image memory cache is cleared whenever a stop leaves the app in the background.
        if (App.isBackground()) {
            GlideMemoryManager.clearMemory()
        }
    }

    private fun initImageCache() {
        try {
            // Sized for two full screens at 4 bytes per pixel. For example, a 1080x1920 screen
            // gives 1080*1920*4*2 = 16,588,800 bytes.
            val cacheSize = ScreenUtils.getScreenWidth() * ScreenUtils.getScreenHeight() * 4 * 2
            val sketch = Sketch.with(App.getContext())
            val configuration = sketch.configuration
            configuration.setMemoryCache(LruMemoryCache(App.getContext(), cacheSize))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the ad configuration with first, second and third ad types 2, 1 and 3 under tags ad2,
     * ad1 and ad3. It also sets a cache size of 5, start and default assets from raw resources,
     * and the app's name and icon. The result goes to AdManager with this application as the
     * ConfigChangeListener.
     */
    private fun initDependencies() {
        // Ad SDK keys and placements.
        val config = AdConfig.build {
            setFacebookId("")
            setAppLovinId("YOUR_APPLOVIN_SDK_KEY")
            setFacebookAppKey("")
            setSmaatoAppKey("")
            setAppLovinAppKey("YOUR_AD_APP_ID")
            setMvAppKey("")
            setMvAppId("YOUR_AD_APP_KEY")
            setMToponAppKey("")
            setMToponAppTag("YOUR_AD_APP_TAG")
            setNeedsClearCache(true)
            setCacheSize(5)
            setSmaatoBannerSlot("")
            setFirstAdType(2)
            setFirstAdTag("ad2")
            setSecondAdType(1)
            setSecondAdTag("ad1")
            setThirdAdType(3)
            setThirdAdTag("ad3")
            setStartAsset(R.raw.pe)
            setDefaultAsset(R.raw.se)
            setShowLabel(AdConstants.SHOW_LABEL)
            setClickLabel(AdConstants.CLICK_LABEL)
            val appName = this@AppApplication.getString(R.string.app_name)
            setAppName(appName)
            setAppIconId(R.mipmap.ic_launcher)
            setSponsor("Sponsored")
            setSponsorIconId(R.drawable.sc_ad_icon)
        }
        AdManager.init(this, config, this)
        AdManager.getInstance().addCrashCallback(crashFilter)
        ConfigRegistry.getInstance().setEnabled(false)
        onDepsReady()
    }

    /**
     * Deferred start-up work posted after launch.
     */
    private object BackgroundInitTask : Runnable {
        /**
         * All four steps share one try block, so an exception in one skips the steps after it and
         * is swallowed silently.
         */
        override fun run() {
            try {
                TutorialManager.register()
                EffectStore.getInstance().refreshEffects()
                AppPaths.getInstance()
                FileExporter.init(App.getContext())
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Swallows known NullPointerExceptions raised inside ad SDK code.
     */
    private class AdCrashFilter : CrashHandler.Callback {
        /**
         * Returning true tells CrashHandler to ignore the throwable, and only
         * NullPointerExceptions can qualify. The first frame is checked for one ad view's
         * onPrepared; after that, every frame is scanned for a custom ad web view class.
         */
        override fun shouldIgnoreCrash(t: Thread, e: Throwable): Boolean {
            if (e is NullPointerException) {
                val firstLine = CrashHandler.getThrowableStackTrace(e, 0)
                if (firstLine.contains("com.applovin.impl.adview.k") &&
                    firstLine.contains(".onPrepared")
                ) {
                    return true
                }

                for (i in 0 until e.stackTrace.size) {
                    val line = CrashHandler.getThrowableStackTrace(e, i)
                    // An empty frame string ends the scan with false.
                    if (!line.isNotEmpty()) return false
                    if (line.contains("com.smaato.soma.internal.views.CustomWebView")) {
                        return true
                    }
                }
            }
            return false
        }

        override fun onCrash(t: Thread, e: Throwable) {
        }
    }

    /**
     * Entry class handed to the daemon by name. Both callbacks are no-ops.
     */
    class AdditionalHook : AdditionalInterface {
        override fun additional(ctx: Context) { }
        override fun checkAdditional(ctx: Context) { }
    }

    private class AppCrashReporter : UncaughtExceptionHelper.Listener {
        /**
         * Logs and flushes the exception, then blocks the crashing thread for 500 ms before
         * returning. Both callbacks return false.
         */
        override fun onUncaughtException(t: Thread, ex: Throwable): Boolean {
            EventLogger.log("Exception", ex.message, ex)
            EventLogger.flush()
            SystemClock.sleep(500)
            return false
        }

        override fun onCaughtException(t: Thread, e: Throwable): Boolean = false
    }
}
