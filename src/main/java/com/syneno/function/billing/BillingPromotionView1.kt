/*
 * Shows a subscription promotion screen for one top sku's introductory offer, with a banner above
 * it. At inflate time the texts are filled from BillingConfig defaults. The "introduce" scene
 * config can replace the sku and the text templates and can supply banner URLs. setProductPrice
 * later fills in store prices and passes them through bindIntroduceItem, so config templates win
 * over resource strings. The banner tries a downloaded video, then a downloaded image, then a
 * bundled video, and currentTopProductId is the sku that the click and report handlers hand to
 * billPresenter.
 */
package com.syneno.function.billing

import android.annotation.TargetApi
import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.analytics.Analytics
import com.android.absbase.utils.DimenUtils
import com.android.billing.compat.price.PriceFormatter
import com.android.billing.compat.bean.SkuDetailsItem
import com.syneno.R
import com.syneno.app.AppConfigStore
import com.syneno.function.billing.BillingConfigParser2.SingleBillingInfo
import com.syneno.function.download.FileDownloader
import com.syneno.function.download2.DownloadCallback
import com.syneno.function.download2.TaskInfo
import com.syneno.ui.view.MediaView

/**
 * Promotion view showing the introductory offer of one top subscription sku,
 * with a banner video or image above it.
 */
class BillingPromotionView1 : BillingBaseLayout, View.OnClickListener {

    /**
     * Each constructor only forwards to BillingBaseLayout; views are found later, in
     * onFinishInflate.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Set by findMediaView; while it is null, every banner method returns without doing anything.
     */
    private var mediaView: MediaView? = null
    private var topTitle: TextView? = null
    private var topDesp: TextView? = null

    private var introduceInfo: SingleBillingInfo? = null
    private var btnContinueBuy: TextView? = null
    private var videoUrl: String? = null
    private var imageUrl: String? = null

    /**
     * Set to true whenever the media view starts playing, whether it plays the downloaded video or
     * the bundled one.
     */
    private var defaultVideoShown = false

    /**
     * Placeholder values shown until store details arrive; bindIntroduceItem overwrites all five
     * once a matching sku item is bound.
     */
    private var priceCycles: String = "1"
    private var introduceTypeLabel =  DimenUtils.getString(R.string.iabilling_subscript_week)
    private var introducePrice: String? = BillingConfig.instance.offerText

    private var price: String? = BillingConfig.instance.promoText
    private var priceTypeLabel: String? = DimenUtils.getString(R.string.iabilling_subscript_yearly)

    /**
     * Views are looked up in onRestored before onPurchaseFailed attaches click listeners; in the
     * other order the safe calls would hit null views and no listener would be set.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        onRestored()
        onPurchaseFailed()
    }

    override fun initProductIds() {
        super.initProductIds()

        // Starts as noneSku and is replaced only when the scene is switched on and its sku is
        // non-empty.
        currentTopProductId = BillingConfig.instance.noneSku

        val productInfo = BillingConfig.instance.getSceneConfig("introduce")
        if (productInfo?.isSwitchOn == true) {
            if (!productInfo.sku.isNullOrEmpty()) {
                currentTopProductId = productInfo.sku
            }
            introduceInfo = productInfo
            // Passing null applies the config templates to the current default field values and
            // records the banner URLs before showBanner reads them.
            bindIntroduceItem(null)
        }


        // Runs whether or not the scene is on; without URLs the fallback chain ends at the bundled
        // video.
        showBanner()
    }

    private fun findMediaView() {
        this.mediaView = findViewById(R.id.mediaView)
    }

    /**
     * Fallback order is downloaded video, then downloaded image, then bundled video; a set video
     * URL takes priority over the image URL.
     */
    private fun loadBannerMedia() {
        val mediaView = this.mediaView ?: return
        if (!TextUtils.isEmpty(videoUrl)) {
            FileDownloader.downloadToDefaultDir(this.videoUrl!!, object : DownloadCallback {
                override fun onComplete(taskInfo: TaskInfo) {
                    if (taskInfo.isSuccess) {
                        defaultVideoShown = true
                        mediaView.visibility = View.VISIBLE
                        mediaView.setDataSource(taskInfo.filePath)
                        mediaView.setLooping(true)
                        mediaView.play()
                    }
                }

                override fun onError(ex: Exception) {
                    // A failed video download falls back to the image, and that step can itself
                    // fall back to the bundled video.
                    loadBannerImage()
                }
            })
        } else if (!TextUtils.isEmpty(imageUrl)) {
            loadBannerImage()
        } else {
            playDefaultVideo()
        }
    }

    /**
     * Last fallback: plays, in a loop, a video from a fixed path passed to setAssertDataSource.
     */
    private fun playDefaultVideo() {
        val mediaView = this.mediaView ?: return
        defaultVideoShown = true
        mediaView.visibility = View.VISIBLE
        mediaView.setAssertDataSource("v/age_video.mp4")
        mediaView.setLooping(true)
        mediaView.play()
    }

    private fun loadBannerImage() {
        val mediaView = this.mediaView ?: return
        if (!TextUtils.isEmpty(imageUrl)) {
            FileDownloader.downloadToDefaultDir(imageUrl!!, object : DownloadCallback {
                override fun onComplete(taskInfo: TaskInfo) {
                    val bitmap = if (taskInfo.isSuccess) {
                        // decodeFile returns null for a file it cannot decode, so a corrupt
                        // download ends in the bundled video just as a download error does.
                        BitmapFactory.decodeFile(taskInfo.filePath)
                    } else {
                        null
                    }
                    if (null != bitmap) {
                        mediaView.setDefaultImage(bitmap)
                    } else {
                        playDefaultVideo()
                    }
                }

                override fun onError(ex: Exception) {
                    playDefaultVideo()
                }
            })
        } else {
            playDefaultVideo()
        }
    }

    private fun showBanner() {
        val mediaView = this.mediaView ?: return
        val banner = R.drawable.main_premium_banner
        // The static banner is set before any download starts, so the view has an image while
        // downloads are pending.
        mediaView.setDefaultImage(banner)
        loadBannerMedia()
    }

    /**
     * Texts here use the field defaults; setProductPrice and bindIntroduceItem overwrite them once
     * store prices are known.
     */
    override fun onRestored() {
        topTitle = findViewById(R.id.top_title)
        topDesp = findViewById(R.id.top_desp)
        titleTop = findViewById(R.id.tv_top_title)
        despTop = findViewById(R.id.tv_top_desp)
        btnContinueBuy = findViewById(R.id.btn_continue_buy)
        mClose = findViewById(R.id.iv_close)

        // Called for its side effect of finding mediaView, which showBanner needs.
        onPurchaseSuccess()

        setHtmlResourceText(topDesp, R.string.introduce_desp, priceCycles, introduceTypeLabel, introducePrice)
        setResourceText(titleTop, R.string.introduce_top_title, priceCycles, introduceTypeLabel, introducePrice)
        setResourceText(despTop, R.string.introduce_top_desp, price, priceTypeLabel)
        applyCloseAlpha()
    }

    override fun onPurchaseSuccess() {
        findMediaView()
    }

    override fun onPurchaseFailed() {
        mClose?.setOnClickListener(this)
        btnContinueBuy?.setOnClickListener(this)
    }

    override fun onPresenterAttached() {
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.iv_close -> maybeShowPresenterPrompt()
            R.id.btn_continue_buy -> {
                // Replaces currentTopProductId with the getSkuDisplayName result; that value is
                // both tracked and passed to putString.
                currentTopProductId = BillingConfig.instance.getSkuDisplayName(currentTopProductId)
                Analytics.EventTracker.track("inapp_billing", *arrayOf("click", "top", "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString()))
                Analytics.EventTracker.track("iab_gp_show", *arrayOf("click", BillingConfig.instance.discountPercent.toString(),
                        "enter", enter.toString(), "packetName", currentTopProductId, "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString()))
                billPresenter?.putString(currentTopProductId, enter.toString())
            }
        }
    }

    override fun setProductPrice(skuDetails: List<SkuDetailsItem>?) {
        // Reset from billPresenter.countryCode, or to noneSku when there is no presenter; if no
        // item has this productId, the method returns and the texts stay unchanged.
        currentTopProductId = billPresenter?.countryCode ?: BillingConfig.instance.noneSku
        skuDetails?.also {
            val skuItem = it.firstOrNull { it.productId == this.currentTopProductId } ?: return
            val count = skuItem.introductoryPriceCycles
            val type = billPresenter?.getLanguagePeriod(skuItem.introducePriceType)
            val price: String? = try {
                // Formats the introductory price with a cycle count of 1 from its micros; on any
                // exception it falls back to the item's introduceSinglePrice, then to offerText.
                PriceFormatter.formatPrice(skuItem.introductoryPrice, 1, skuItem.introductoryPriceAmountMicros.toLong(), skuItem.price_currency_code, 2)
            } catch (e: Exception) {
                skuItem.introduceSinglePrice ?: BillingConfig.instance.offerText
            }
            setHtmlResourceText(topDesp, R.string.introduce_desp, count, type, price)
            setResourceText(titleTop, R.string.introduce_top_title, count, type, price)

            val originPrice: String? = try {
                // Regular price, using the cycle count derived from subscriptionPeriod, with the
                // same two-step fallback ending at promoText.
                PriceFormatter.formatPrice(skuItem.price, skuItem.getSubscriptionPeriodCycle(skuItem.subscriptionPeriod), skuItem.price_amount_micros, skuItem.price_currency_code, 2)
            } catch (e: Exception) {
                skuItem.singlePrice ?: BillingConfig.instance.promoText
            }
            // Without a presenter the raw type gets "ly" appended, so "month" becomes "monthly".
            val subscriptionPeriod = billPresenter?.getLanguagePeriod(skuItem.priceType, true) ?: ("${skuItem.priceType}ly")
            setResourceText(despTop, R.string.introduce_top_desp, originPrice, subscriptionPeriod)

            // Stores the same values in fields and lets the config templates replace the resource
            // texts just set; it does nothing if the scene was off.
            bindIntroduceItem(skuItem)
        }

    }

    /**
     * Sends both tracking events with the current sku, sets the retain-dialog flag, then hands the
     * purchase to billPresenter.
     */
    override fun reportBuyClick() {
        Analytics.EventTracker.track("iab_gp_show",
                *arrayOf("click", BillingConfig.instance.discountPercent.toString()
                        , "enter", enter.toString(), "packetName", currentTopProductId,"ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString()))
        Analytics.EventTracker.track("iab_rt_btn",
                *arrayOf("click", BillingConfig.instance.discountPercent.toString()
                        , "enter", enter.toString(), "packetName", currentTopProductId,"ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString()))
        AppConfigStore.setRetainDialogFinishSubs(true)
        billPresenter?.putString(currentTopProductId, enter.toString())
    }

    /**
     * Returns at once unless the introduce scene was switched on. A non-null item refreshes the
     * five text fields; each non-null config field then overrides its view, so null keeps the
     * existing text.
     */
    private fun bindIntroduceItem(skuItem: SkuDetailsItem?) {
        val introduceInfo = this.introduceInfo ?: return
        if (null != skuItem) {
            val count = skuItem.introductoryPriceCycles
            priceCycles = count.toString()
            val type = skuItem.introducePriceType
            // Without a presenter the type is capitalised, so "week" becomes "Week".
            introduceTypeLabel = billPresenter?.getLanguagePeriod(type) ?: type.replaceFirstChar { it.uppercaseChar() }
            introducePrice = try {
                PriceFormatter.formatPrice(skuItem.introductoryPrice, 1, skuItem.introductoryPriceAmountMicros.toLong(), skuItem.price_currency_code, 2)
            } catch (e: Exception) {
                skuItem.introduceSinglePrice ?: BillingConfig.instance.offerText
            }

            price = try {
                PriceFormatter.formatPrice(skuItem.price, skuItem.getSubscriptionPeriodCycle(skuItem.subscriptionPeriod), skuItem.price_amount_micros, skuItem.price_currency_code, 2)
            } catch (e: Exception) {
                skuItem.singlePrice ?: BillingConfig.instance.promoText
            }
            priceTypeLabel = billPresenter?.getLanguagePeriod(skuItem.priceType, true) ?: ("${skuItem.priceType}ly")
        }

        introduceInfo.title?.also {
            topTitle?.text = it
        }

        introduceInfo.dest?.also {
            // The template is formatted with the cycle count, period label and introductory price,
            // in that order.
            setHtmlFormattedText(topDesp, it, priceCycles, introduceTypeLabel, introducePrice)
        }

        introduceInfo.subtitle?.also {
            setFormattedText(titleTop, it, priceCycles, introduceTypeLabel, introducePrice)
        }

        introduceInfo.subdest?.also {
            // This template takes only the regular price and its period label.
            setFormattedText(despTop, it, price, priceTypeLabel)
        }

        introduceInfo.btnTitle?.also {
            btnContinueBuy?.text = it
        }
        // The URLs are only stored here and are read on the next showBanner call.
        introduceInfo.bannerVideoPath?.also {
            videoUrl = it
        }
        introduceInfo.bannerImagePath?.also {
            imageUrl = it
        }
    }

    companion object {
    }
}
