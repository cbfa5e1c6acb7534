/*
 * Shows a shared picture taken from the application's bitmap cache, offers a row of share targets
 * for it, and loads one ad into a layout below. launch() puts the uri, a source type and a jump
 * key into the intent. onCreate reads them into shareBean and fills the row, whose default entry
 * opens a bottom sheet grid of every target. Both click handlers send the tapped target through
 * the same share and count steps. onDestroy tears down the dialog, the ad loader, the cached ad,
 * the ad view and the bitmap, in that order.
 */
package com.syneno.function.share.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adsdk.core.cache.AdCacheManager
import com.android.absbase.AppContext
import com.android.absbase.ui.view.ReleasableView
import com.android.absbase.utils.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.syneno.R
import com.syneno.ads.AdLoader
import com.syneno.app.AppApplication
import com.syneno.app.Base2Activity
import com.syneno.bean.BitmapBean
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.share.ShareHelper
import com.syneno.function.share.ShareUtils
import com.syneno.log.Logger
import com.syneno.media.MediaChecker
import com.syneno.model.TextValue
import com.syneno.config.AppPaths
import com.syneno.stats.ExportCounter
import com.syneno.ui.ItemClickHelper
import com.syneno.ui.flow.ad.FlowAdItem
import com.syneno.ui.flow.item.FlowItem
import com.syneno.ui.flow.view.FlowAdView
import org.greenrobot.eventbus.EventBus

class ShareActivity : Base2Activity(), View.OnClickListener {

    /**
     * Read from the intent and posted on EventBus inside a TextValue when the continue button is
     * tapped; it may be null.
     */
    private var jumpKey: String? = null
    private var shareSheetAdapter: ShareRecyclerAdapter? = null
    /**
     * Launch source; initViews uses 1 when the extra is missing, and bindShareBean turns it into
     * the bean's media type.
     */
    private var fromWhere = 0

    /**
     * The lazy views are resolved on first use, so they must not be read before setContentView
     * runs in onCreate.
     */
    private val sharePicIv: ImageView by lazy {
        findViewById(R.id.share_picture_iv) as ImageView
    }
    private val shareRv: RecyclerView by lazy {
        findViewById(R.id.share_rv) as RecyclerView
    }

    /**
     * showBottomSheet creates new values for both fields on each call, replacing the previous
     * ones.
     */
    private var sheetRecyclerView: RecyclerView? = null
    private var bottomSheetDialog: BottomSheetDialog? = null

    private val adLayout: RelativeLayout by lazy {
        findViewById(R.id.ad_content) as RelativeLayout
    }
    private var adKey: String? = null
    /**
     * Set true just before the sheet is built and reset by its dismiss listener, so repeated taps
     * on the default entry open only one sheet.
     */
    private var bottomSheetShowing = false
    private var mainAdapter: ShareIconAdapter? = null

    /**
     * Holds the bitmap taken out of the application's cache so that onDestroy can recycle it.
     */
    private var shareBitmap: Bitmap? = null
    private var adLoader: AdLoader? = null
    private var adVisible = false

    private var shareUri: Uri? = null
    /**
     * Filled by bindShareBean and passed, or read from, in every share call.
     */
    private var shareBean = BitmapBean()
    /**
     * Used only by the bottom sheet and cleared each time it is built; setupRecyclerView uses its
     * own local list of the same name.
     */
    private val adapterItems = ArrayList<FlowItem<*>>()

    companion object Launcher {
        @JvmStatic
        fun launch(context: Context, changeImg: Uri, type: Int, ad: Bundle?, jumpKey: String) {
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra("from_where", type)
            intent.putExtra("share_uri", changeImg)
            intent.putExtra("jump_key", jumpKey)
            context.startActivity(intent)
        }
    }

    /**
     * The layout is set before initViews, because the lazy view lookups need it, and loadAd runs
     * last so that adLayout can be found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        initViews()
        loadAd()
    }

    private fun initViews() {
        findViewById<View>(R.id.share_back_iv).setOnClickListener(this)
        findViewById<View>(R.id.share_continue_tv).setOnClickListener(this)

        val app = AppApplication.getInstance()
        // The cache is cleared right after the read, so this activity alone holds the bitmap. When
        // it is null the image view keeps its layout default.
        val cachedBitmap = app?.getCachedBitmap()
        if (cachedBitmap != null) {
            sharePicIv.setImageBitmap(cachedBitmap)
        }
        shareBitmap = cachedBitmap
        AppApplication.getInstance()?.clearCachedBitmap()

        val intent = intent
        // When the extra is missing, shareUri stays null and so does the bean's path.
        shareUri = intent.getParcelableExtra("share_uri")
        fromWhere = intent.getIntExtra("from_where", 1)
        jumpKey = intent.getStringExtra("jump_key")
        bindShareBean()
        setupRecyclerView()
    }

    private fun bindShareBean() {
        shareBean.uri = shareUri
        shareBean.path = shareUri?.path

        // Map the launch source to the bean's media type
        shareBean.mediaType = when (fromWhere) {
            2 -> 4
            3 -> 1
            else -> 3
        }
    }

    private fun setupRecyclerView() {
        val isVideo = MediaChecker.isVideo(shareBean!!.mediaType)
        // isGif is whatever MediaChecker.isImage returns, and its negation is the last argument to
        // getShareItems.
        val isGif = MediaChecker.isImage(shareBean!!.mediaType)
        mainAdapter = ShareIconAdapter()
        val adapterItems = ArrayList<FlowItem<*>>()
        // The second argument is 1 for video and 2 otherwise.
        val shareImageItems = ShareHelper.getShareItems(this, if (isVideo) 1 else 2, true, !isGif)
        // Takes at most four targets, plus the default entry. Six targets give 5 entries and two
        // give 3. The copy keeps add() from writing through the subList view into the helper's
        // list.
        val showItems = ArrayList(shareImageItems.subList(0, Math.min(4, shareImageItems.size)))
        showItems.add(ShareHelper.getDefaultItem(this))
        for (shareItem in showItems) {
            val shareItemWrapper = ShareRecyclerAdapter.ShareItemWrapper()
            shareItemWrapper.setItemData(shareItem)
            adapterItems.add(shareItemWrapper)
        }
        mainAdapter!!.setItems(adapterItems)
        shareRv.adapter = mainAdapter
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        shareRv.layoutManager = layoutManager
        // mainAdapter is passed where a ShareRecyclerAdapter is expected, so ShareIconAdapter must
        // be one.
        setupItemClick(shareRv, mainAdapter!!)
    }

    private fun setupItemClick(recyclerView: RecyclerView, adapter: ShareRecyclerAdapter) {
        // The helper is both the adapter's item listener and the dispatcher of clicks. Each click
        // position is looked up again in the adapter's current items.
        val clickHelper = ItemClickHelper(recyclerView, adapter)
        adapter.setItemListener(clickHelper)
        clickHelper.setOnItemClickListener(object : ItemClickHelper.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, view: View?, position: Int, id: Long) {
                val item = adapter.getItems()[position]
                if (item is ShareRecyclerAdapter.ShareItemWrapper) {
                    val itemData = item.getItemData()
                    val packageName = itemData.name
                    val isVideo = MediaChecker.isVideo(shareBean!!.mediaType)
                    // Only the default entry has a null name. It opens the full sheet and shares
                    // nothing.
                    if (packageName == null) {
                        // The entry without a package opens the full share sheet
                        if (!bottomSheetShowing) {
                            bottomSheetShowing = true
                            showBottomSheet()
                        }
                    } else if (ShareHelper.isInstalled(application, packageName)) {
                        val shared: Boolean
                        // This one package has its own share call. A video is first compressed to
                        // square, and an image uri is passed unchanged.
                        if ("com.instagram.android" == itemData.name) {
                            if (isVideo) {
                                val compressUri = ShareUtils.compressToSquare(shareBean!!.uri)
                                shared = ShareHelper.shareToInstagram(this@ShareActivity, itemData.name, itemData.path, compressUri, MediaChecker.isVideo(shareBean!!.mediaType))
                            } else {
                                shared = ShareHelper.shareToInstagram(this@ShareActivity, itemData.name, itemData.path, shareBean!!.uri, MediaChecker.isVideo(shareBean!!.mediaType))
                            }
                        } else {
                            // Every other package goes through shareTo with the application
                            // context and the whole bean. For video, the package name and path are
                            // then saved through AppPaths.
                            shared = ShareHelper.shareTo(AppContext.getContext(), itemData.name, itemData.path, shareBean!!)
                            if (isVideo) {
                                AppPaths.getInstance().savePath(itemData.name, itemData.path)
                            }
                        }
                        // A successful share logs the label with an underscore prefix and raises
                        // the stored count by one, for example from 7 to 8.
                        if (shared) {
                            Logger.logWarning("_" + itemData.label)
                            ExportCounter.setShareCount(ExportCounter.getShareCount() + 1)
                        } else {
                            // A failed share shows the same not_install message as a missing
                            // package.
                            Toast.makeText(AppContext.getContext(), R.string.not_install, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(AppContext.getContext(), R.string.not_install, Toast.LENGTH_SHORT).show()
                    }
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate.
        ShareUtils.saveCachedImages()
    }

    /**
     * Builds a new dialog, adapter and item list on each call. When getAllShareItems returns null,
     * the grid is empty.
     */
    private fun showBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        val contentView = layoutInflater.inflate(R.layout.dialog_share_img_bottom, null, false)
        sheetRecyclerView = contentView.findViewById<View>(R.id.rv_share) as RecyclerView
        shareSheetAdapter = ShareRecyclerAdapter()
        adapterItems.clear()
        val shareImageItems = ShareHelper.getAllShareItems(this@ShareActivity, MediaChecker.isVideo(shareBean!!.mediaType))
        if (shareImageItems != null) {
            for (shareItem in shareImageItems) {
                val shareItemWrapper = ShareRecyclerAdapter.ShareItemWrapper()
                shareItemWrapper.setItemData(shareItem)
                adapterItems.add(shareItemWrapper)
            }
        }
        shareSheetAdapter!!.setItems(adapterItems)
        sheetRecyclerView!!.adapter = shareSheetAdapter
        // Four columns.
        sheetRecyclerView!!.layoutManager = GridLayoutManager(this@ShareActivity, 4)
        setupSheetItemClick(sheetRecyclerView!!, shareSheetAdapter!!)
        // The content is set before design_bottom_sheet is looked up, because that container
        // exists only once the dialog has its layout.
        bottomSheetDialog!!.setContentView(contentView)

        val view = bottomSheetDialog!!.window?.findViewById<View>(R.id.design_bottom_sheet)
        if (view != null) {
            val behaviour = BottomSheetBehavior.from<View>(view)
            // The sheet first opens 375dp tall, converted to pixels for this screen.
            behaviour.setPeekHeight(ScreenUtils.dpToPx(this@ShareActivity, 375f))
        }

        bottomSheetDialog!!.show()
        // Resetting the flag on dismiss lets the default entry open a new sheet later.
        bottomSheetDialog!!.setOnDismissListener {
            bottomSheetShowing = false
        }
    }

    /**
     * Routes taps the same way as setupItemClick, but has no null-name branch: every entry goes
     * straight to the installed check.
     */
    private fun setupSheetItemClick(mainRecyclerView: RecyclerView, shareRecyclerAdapter: ShareRecyclerAdapter) {
        val itemClickHelper = ItemClickHelper(mainRecyclerView, shareRecyclerAdapter)
        shareRecyclerAdapter.setItemListener(itemClickHelper)
        itemClickHelper.setOnItemClickListener(object : ItemClickHelper.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView, view: View, position: Int, id: Long) {
                val item = shareRecyclerAdapter.getItems()[position]
                if (item is ShareRecyclerAdapter.ShareItemWrapper) {
                    val itemData = item.getItemData()
                    val packageName = itemData.name
                    val isVideo = MediaChecker.isVideo(shareBean!!.mediaType)
                    if (ShareHelper.isInstalled(application, packageName)) {
                        val shared: Boolean
                        if ("com.instagram.android" == itemData.name) {
                            if (isVideo) {
                                val compressUri = ShareUtils.compressToSquare(shareBean!!.uri)
                                shared = ShareHelper.shareToInstagram(this@ShareActivity, itemData.name, itemData.path, compressUri, MediaChecker.isVideo(shareBean!!.mediaType))
                            } else {
                                shared = ShareHelper.shareToInstagram(this@ShareActivity, itemData.name, itemData.path, shareBean!!.uri, MediaChecker.isVideo(shareBean!!.mediaType))
                            }
                        } else {
                            shared = ShareHelper.shareTo(AppContext.getContext(), itemData.name, itemData.path, shareBean!!)
                            if (isVideo) {
                                AppPaths.getInstance().savePath(itemData.name, itemData.path)
                            }
                        }
                        if (shared) {
                            Logger.logWarning("_" + itemData.label)
                            ExportCounter.setShareCount(ExportCounter.getShareCount() + 1)
                        } else {
                            Toast.makeText(AppContext.getContext(), R.string.not_install, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(AppContext.getContext(), R.string.not_install, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        // The dialog is dismissed first, so it does not outlive the activity window.
        bottomSheetDialog?.dismiss()
        super.onDestroy()
        // The listener is cleared and the field nulled, so a load that completes later hits the
        // null check in onLoaded and only logs "page_no_showing".
        if (adLoader != null) {
            adLoader!!.destroy()
            adLoader!!.setListener(null)
        }
        adLoader = null
        // Drops the cached ad for the key last stored by onLoaded.
        if (!TextUtils.isEmpty(adKey)) {
            AdCacheManager.getInstance().removeAd(adKey)
        }
        val adViewTag = adLayout.tag
        // The tag holds the FlowAdView set in onLoaded; it is only released and removed when it
        // is a ReleasableView.
        if (adViewTag is ReleasableView) {
            adViewTag.release()
            adLayout.removeAllViews()
        }
        recycleBitmap()

    }

    /**
     * Skips a bitmap that is already recycled and nulls the field, so a second call does nothing.
     */
    private fun recycleBitmap() {
        shareBitmap?.apply {
            if (!this.isRecycled) {
                this.recycle()
            }
        }
        shareBitmap = null
    }

    override fun onClick(view: View?) {
        // Back only finishes. Continue posts the jump key, opens GalleryActivity with "main" and
        // false, then finishes this screen.
        when (view?.id) {
            R.id.share_back_iv -> finish()
            R.id.share_continue_tv -> {
                EventBus.getDefault().post(TextValue(jumpKey))
                GalleryActivity.start(this@ShareActivity, "main", false)
                finish()
            }
        }
    }

    override fun finish() {
        super.finish()
    }

    private fun loadAd() {
        // The loader is created only once; a later call reuses it and only calls load() again.
        if (adLoader == null) {
            adLoader = AdLoader.create("share", "ad6", 0)
            adLoader?.setListener(object : AdLoader.AdLoadListener() {
                override fun onLoaded(cacheKey: String) {
                    // Reads the field rather than the captured loader, so a load that finishes
                    // after onDestroy stops here.
                    val adLoader1 = this@ShareActivity.adLoader
                    if (adLoader1 == null) {
                        AdLoader.logEvent("share", "page_no_showing")
                        return
                    }
                    // If the loader reports no ad, nothing is shown and only the event is logged.
                    if (!adLoader1.hasAd()) {
                        AdLoader.logEvent("share", "no_has_ad")
                        return
                    }
                    // Release the previously shown ad before replacing it
                    if (!TextUtils.isEmpty(this@ShareActivity.adKey)) {
                        AdCacheManager.getInstance().removeAd(this@ShareActivity.adKey)
                    }
                    // The new ad id becomes the key that onDestroy and the next onLoaded remove
                    // from the cache.
                    this@ShareActivity.adKey = adLoader1.adId
                    val adItem = FlowAdItem(this@ShareActivity.adKey)
                    adItem.setCanClose(true)
                    adItem.setAdCount(5)
                    val adView = FlowAdView.create(null)
                    val title = adView.getTitleName()
                    if (title != null) {
                        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the 14sp size is applied after
                        // conversion to pixels.
                        title!!.setTextSize(0, ScreenUtils.spToPx(14f).toFloat())
                    }
                    adView.setAdLayoutId(R.layout.sc_layout_style_inapp2)
                    adView.bindAd(adItem)
                    adView.setTitleLayoutVisibility(View.GONE)
                    // Old views are removed before the new one is added, so the layout holds one
                    // ad view. The tag lets onDestroy find and release that view.
                    adLayout.removeAllViews()
                    adLayout.addView(adView as android.view.View)
                    adLayout.tag = adView
                }

                override fun onClicked(cacheKey: String) {

                }

                override fun onLoadFailed(err: String) {

                }

                override fun onClosed(cacheKey: String) {

                }


            })
        }
        this@ShareActivity.adLoader?.load()
    }

    /**
     * Returns the adVisible field.
     */
    override fun isAdVisible(): Boolean {
        return adVisible
    }

}
