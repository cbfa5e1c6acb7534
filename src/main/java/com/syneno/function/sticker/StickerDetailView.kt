/*
 * Shows one sticker package's detail card: a banner image with a loading animation, and a button
 * that either opens billing or downloads the package. On construction it reads the package's
 * EffectBean and purchase state, builds the views, and then fetches the banner, using a copy
 * already in the sticker directory when one exists. Both the banner and the sticker are downloaded
 * through DownloadManager into the download directory and then copied into the sticker directory,
 * so later checks find them locally. After a sticker is copied, the emoji data and the optional
 * EmojiBarView are reloaded and the package is selected.
 */
package com.syneno.function.sticker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.AppContext
import com.android.absbase.helper.log.Logger
import com.android.absbase.ui.widget.RippleButton
import com.syneno.R
import com.syneno.config.AppPaths
import com.syneno.billing.BillingActivity
import com.syneno.download.DownloadInfo
import com.syneno.download.DownloadListener
import com.syneno.download.DownloadManager
import com.syneno.download.DownloadTask
import com.syneno.function.billing.BillingConfig
import com.syneno.function.download2.TaskInfo
import com.syneno.function.edit.ui.EmojiBarView
import com.syneno.function.sticker.emoji.EmojiManager
import com.syneno.function.store.EffectBean
import com.syneno.function.store.EffectStore
import com.syneno.glide.GlideImageLoader
import com.syneno.utils.FileUtils
import com.android.absbase.utils.ToastUtils
import java.io.File

/**
 * pkg is the key for every EffectStore lookup here. When empjiBarView is null, a finished download
 * only reloads EmojiManager.
 */
class StickerDetailView @JvmOverloads
constructor(val pkg: String, val empjiBarView: EmojiBarView?, context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private var bannerView: ImageView? = null
    private var downloadButton: RippleButton? = null
    private var effectBean: EffectBean? = null
    // Set only after a banner has been loaded from the sticker directory. onAttachedToWindow uses
    // it to decide whether the loading animation runs again.
    private var bannerReady: Boolean = false
    private var animationView: LottieAnimationView? = null
    // Stays empty until the first sticker download starts, so before then the click guard cannot
    // match a running task.
    private var stickerUrl = ""

    // Holds the last whole percentage reported, which onStarted shows again. It stays 0 until a
    // progress event arrives.
    private var progress: Int = 0
    private var crownView: ImageView? = null
    // Taken once at construction and used only for the initial label. downloadSticker reads
    // purchase state again on each click.
    private var isPurchased: Boolean = false
    private var needBuy: Boolean = false

    // initState must run first because initViews reads needBuy and isPurchased. downloadBanner
    // needs the views that initViews looks up.
    init {
        initState()
        initViews()
        downloadBanner()
    }

    private fun initState() {
        effectBean = EffectStore.getInstance().getEffectBean(pkg)
        // A missing EffectBean counts as a free package here.
        needBuy = this.effectBean?.isNeedBuy ?: false
        isPurchased = BillingConfig.hasPurchaseHistory()
    }

    private fun initViews() {
        // The layout is inflated with attach set to true, so its views become children of this
        // RelativeLayout and are found through it.
        val contentView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_sticker_detail, this, true)
        bannerView = contentView.findViewById(R.id.iv_banner)
        downloadButton = contentView.findViewById(R.id.btn_download)
        animationView = contentView.findViewById(R.id.load_animator_view)
        crownView = contentView.findViewById(R.id.iv_crown)
        showLoading()

        downloadButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Taps while the sticker task is running return early, so no second task is added
                // for the same URL.
                if (DownloadManager.getInstance().getStatus(stickerUrl) == TaskInfo.Status.RUNNING) {
                    return
                }
                downloadSticker()
            }
        })

        // The buy label and crown show only when the package is paid, there is no purchase history
        // and billing is enabled. Every other case gets the free label without the crown.
        if (needBuy && !isPurchased && BillingConfig.isBillingEnabled) {
            downloadButton?.text = AppContext.getContext().getString(R.string.sticker_panel_btn_buy_text)
            crownView?.visibility = View.VISIBLE
        } else {
            downloadButton?.text = AppContext.getContext().getString(R.string.sticker_panel_btn_free_text)
            crownView?.visibility = View.GONE
        }
    }

    private fun downloadSticker() {
        val detail = EffectStore.getInstance().getEffectBean(pkg)
        // These are the same three conditions as the initial label, but they are checked at click
        // time. A purchase made after construction therefore lets the download go ahead.
        if (!BillingConfig.hasPurchaseHistory() && detail.isNeedBuy && BillingConfig.isBillingEnabled) {
            downloadButton?.text = AppContext.getContext().getString(R.string.sticker_panel_btn_buy_text)
            BillingActivity.start(AppContext.getContext(), "sticker-download")
            return
        }

        downloadButton?.text = AppContext.getContext().getString(R.string.sticker_panel_btn_free_text)
        // The local name comes from the download URL's file name. It sets both the path checked
        // below and the file name the download task writes.
        val filename = FileUtils.getFileName(detail.downloadUrl)
        val name = EffectStore.getInstance().getLocalFileName(filename)
        val filepath = AppPaths.stickerDir + File.separator + name
        Logger.d(TAG, "filePath = $filepath")

        // If the sticker is already in the sticker directory, the click does nothing further.
        if (!FileUtils.exists(filepath)) {
            stickerUrl = detail.downloadUrl
            Logger.d(TAG, "stickerUrl = $stickerUrl")
            // The task writes into DOWNLOAD_DIR under the local name, and onComplete copies the
            // file from there into the sticker directory.
            DownloadManager.getInstance().add(DownloadTask(name, AppPaths.DOWNLOAD_DIR, stickerUrl, object : DownloadListener {
                override fun onConnected(total: Long) {

                }

                override fun onStarted() {
                    downloadButton?.text = "$progress %"
                }

                override fun onProgress(finished: Long, total: Long) {
                    // For example, 512 of 2048 bytes gives 25.0, which the button shows as "25 %".
                    val p = finished.toFloat() / total * 100
                    downloadButton?.text = "${p.toInt()} %"
                    progress = p.toInt()
                }

                override fun onCanceled(task: DownloadInfo?) {
                    downloadButton?.setText(R.string.sticker_panel_btn_free_text)
                }

                override fun onComplete(task: DownloadInfo?) {
                    // Without task info there is no source path to copy from, so the handler stops
                    // before touching the sticker directory.
                    if (task == null) {
                        return
                    }
                    Logger.d(TAG, "onCompleted: download sticker finish")
                    try {
                        val sticker = task.directory + File.separator + task.filename
                        val target = AppPaths.stickerDir
                        FileUtils.copyToDir(sticker, target)
                        // The reload runs after the copy so that EmojiManager sees the new package
                        // before the bar's panel is rebuilt and pkg is selected.
                        EmojiManager.getInstance().reload(AppContext.getContext())
                        if (empjiBarView != null) {
                            empjiBarView.reloadPanel()
                        }
                        // the panel getter is called, its result is not used
                        empjiBarView?.emojiPanel
                        empjiBarView?.selectPackage(pkg, false)
                    } catch (e: Exception) {
                        downloadButton?.text = AppContext.getContext().getString(R.string.sticker_panel_btn_free_text)
                        e.printStackTrace()
                    }
                }

                override fun onError(error: Exception) {
                    downloadButton?.text = AppContext.getContext().getString(R.string.sticker_panel_btn_free_text)
                    error.printStackTrace()
                    Logger.d(TAG, "onError: download sticker $pkg")
                    ToastUtils.show(AppContext.getContext().getString(R.string.tips_network_error))
                }
            }))
        }
    }

    private fun downloadBanner() {
        Logger.d(TAG, "downloadBanner")
        val detail = EffectStore.getInstance().getEffectBean(pkg)
        if (detail != null) {
            // Only the first entry of midImgUrlList is used as the banner.
            val bannerUrl = detail.midImgUrlList?.get(0)
            Logger.d(TAG, "bannerUrl = $bannerUrl")
            val image = EffectStore.getInstance().getLocalFileName(bannerUrl)
            val dir = AppPaths.stickerDir
            val file = dir + File.separator + image
            val tempDir = AppPaths.DOWNLOAD_DIR

            // A banner copied in earlier is loaded straight from disk, and no download is started.
            if (com.android.absbase.utils.FileUtils.exists(file)) {
                bannerReady = true
                Logger.d(TAG, "handleCaseIconUrl: exist file = $file")
                animationView?.visibility = View.GONE
                hideLoading()
                GlideImageLoader.load(file, bannerView)
            } else {
                DownloadManager.getInstance().add(DownloadTask(image, tempDir, bannerUrl, object : DownloadListener {
                    override fun onError(error: Exception) {
                        // If the download fails, the banner is loaded directly from its remote URL
                        // instead of a local file.
                        GlideImageLoader.load(bannerUrl, bannerView)
                    }

                    override fun onComplete(task: DownloadInfo) {
                        try {
                            val sticker = tempDir + File.separator + image
                            val target = dir
                            FileUtils.copyToDir(sticker, target)
                            hideLoading()
                            GlideImageLoader.load(file, bannerView)
                            // Marked ready only after the local copy has been loaded, so the
                            // remote-URL fallbacks leave bannerReady false.
                            bannerReady = true
                        } catch (e: Exception) {
                            hideLoading()
                            GlideImageLoader.load(bannerUrl, bannerView)
                            e.printStackTrace()
                        }

                    }

                    override fun onStarted() {
                    }

                    override fun onConnected(total: Long) {
                    }

                    override fun onProgress(finished: Long, total: Long) {
                    }

                    override fun onCanceled(task: DownloadInfo?) {
                    }
                }))
            }
        }
    }

    private fun hideLoading() {
        animationView?.cancelAnimation()
        animationView?.visibility = View.GONE
    }

    // Stops and hides the animation whenever the view leaves the window.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hideLoading()
    }

    override fun onAttachedToWindow() {
        // Each attach restarts the animation until a local banner has loaded.
        if (bannerReady) {
            hideLoading()
        } else {
            showLoading()
        }
        super.onAttachedToWindow()
    }

    private fun showLoading() {
        animationView?.visibility = View.VISIBLE
        animationView?.playAnimation()
    }

    companion object {
        private val TAG = StickerDetailView::class.java.simpleName
    }
}
