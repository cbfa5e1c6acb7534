/*
 * Shows a two-slot subscription screen with a top product, a bottom product, a banner and a close
 * button, on top of BillingBaseLayout. After inflation, onFinishInflate runs the base hooks as a
 * fixed setup sequence: bind views and start the arrow, attach click listeners, adjust for short
 * screens, then set up the privacy views. setProductPrice fills each slot's texts and records
 * which SKU the slot stands for in currentTopProductId and currentBottomProductId. Both are shared
 * with the base class, as is currentDynamicProductId. onClick reads these ids and passes the
 * chosen one with enter to billPresenter.putString, after sending analytics events.
 */
package com.syneno.function.billing

import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.analytics.Analytics
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.android.billing.compat.price.PriceFormatter
import com.android.billing.compat.bean.SkuDetailsItem
import com.syneno.R
import com.syneno.app.AppConfigStore
import com.syneno.function.download.FileDownloader
import com.syneno.ui.view.MediaView

class BillingView2 : BillingBaseLayout, View.OnClickListener {

    private var mediaView: MediaView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * onRestored must run first because it assigns llTop, llBottom and mClose; onPurchaseFailed
     * then sets listeners on them, and the null-safe calls would skip them silently if this order
     * were reversed.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        onRestored()
        onPurchaseFailed()
        onLoadFinished()
        initPrivacyViews()
    }

    /**
     * On screens taller than 680dp, the banner gets new RelativeLayout params: full width, with
     * the height taken from billing_banner_height_adapter. After that, the image is chosen.
     */
    private fun setupMediaView() {
        mediaView = findViewById(R.id.mediaView)
        if (ScreenUtils.getScreenHeightDp() > 680) {
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.getDimension(R.dimen.billing_banner_height_adapter).toInt())
            mediaView?.layoutParams = params
        }
        updateBannerImage()
    }

    private fun updateBannerImage() {
        val mediaView = mediaView ?: return

        val discountPercent = BillingConfig.instance.discountPercent
        // The placeholder depends on discountPercent: a value of 1 gives premium_banner, and any
        // other value, for example 0 or 50, gives premium_banner_other.
        val placeholderResId = when (discountPercent) {
            1 -> R.drawable.premium_banner
            else -> R.drawable.premium_banner_other
        }

        var bitmap: Bitmap? = null
        val url = currentBannerImageUrl
        if (url != null) {
            val downloaded = FileDownloader.downloadToDefaultDir(url, null)
            // The file is used only once the download reports isSuccess. If there is no URL, the
            // file is not ready, or decodeFile returns null, the placeholder is shown instead.
            if (downloaded != null && downloaded.isSuccess) {
                bitmap = BitmapFactory.decodeFile(downloaded.filePath)
            }
        }

        if (bitmap != null) {
            mediaView.setDefaultImage(bitmap)
        } else {
            mediaView.setDefaultImage(placeholderResId)
        }
    }

    /**
     * Picks the top texts and the bottom tip by slot order. With the top slot not first, the top
     * description uses monthPrice and the tip uses discountYearPrice with the year suffix.
     * Otherwise the description uses monthlyPrice and the tip uses monthPrice with the month
     * suffix. onBillingClosed runs last so its flag-driven titles override these defaults.
     */
    override fun onPresenterAttached() {
        if (!isTopProductFirst) {
            titleTop?.text = context.getString(R.string.gp_top_title2)
            despTop?.text = context.getString(R.string.gp_top_desp2, BillingConfig.instance.monthPrice)
            mBottomTip?.text = context.getString(R.string.gp_bottom_tip, BillingConfig.instance.discountYearPrice, DimenUtils.getString(R.string.iabilling_subscript_year))
        } else {
            titleTop?.text = context.getString(R.string.gp_top_title)
            despTop?.text = context.getString(R.string.gp_top_desp, BillingConfig.instance.monthlyPrice)
            mBottomTip?.text = context.getString(R.string.gp_bottom_tip, BillingConfig.instance.monthPrice, DimenUtils.getString(R.string.iabilling_subscript_month))
        }
        onBillingClosed()
    }

    /**
     * Binds the shared base-class view fields; later code reaches them only through null-safe
     * calls.
     */
    override fun onRestored() {
        llTop = findViewById(R.id.ll_other_top)
        llBottom = findViewById(R.id.ll_other_bottom)
        mArrow = findViewById(R.id.iv_arrow)
        mBottomTip = findViewById(R.id.tv_bottom_tip)
        titleTop = findViewById(R.id.tv_top_title)
        titleBottom = findViewById(R.id.tv_bottom_title)
        despTop = findViewById(R.id.tv_top_desp)
        despBottom = findViewById(R.id.tv_bottom_desp)
        titleBottom?.text = context.getString(R.string.gp_bottom_title)
        mClose = findViewById(R.id.iv_close)

        // The separator appears only at exactly 1080 px width with more than 1920 px height:
        // 1080x2340 shows it, while 1080x1920 and 1440x2560 do not.
        if (ScreenUtils.getScreenWidth() == 1080 && ScreenUtils.getScreenHeight() > 1920) {
            findViewById<View>(R.id.bottom_separate)?.visibility = View.VISIBLE
        }

        startArrowAnimation()
        // In this class onPurchaseSuccess only sets up the banner, so the banner is built here
        // during inflation.
        onPurchaseSuccess()
        applyCloseAlpha()
    }

    /**
     * Below 600dp of screen height, the spacer is hidden and the privacy row's top margin shrinks
     * to 6dp. Both views are dereferenced without null checks, so the layout must contain them.
     */
    override fun onLoadFinished() {
        if (ScreenUtils.getScreenHeightDp() < 600) {
            findViewById<View>(R.id.v_space1).visibility = View.GONE
            (findViewById<LinearLayout>(R.id.ll_bottom_privacy).layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin = ScreenUtils.dp2px(6f)
        }
    }

    override fun onPurchaseSuccess() {
        setupMediaView()
    }

    private fun startArrowAnimation() {
        // Keyframes 0, 15, 0, -15, 0 over 800 ms with linear timing move the arrow right, back,
        // left and back; the animator is kept in no field.
        val animator = ObjectAnimator.ofFloat(mArrow, "translationX", 0f, 15f, 0f, -15f, 0f).apply {
            duration = 800
            interpolator = LinearInterpolator()
        }
        animator.start()
        animator.repeatCount = ObjectAnimator.INFINITE
    }

    /**
     * All three views send clicks to onClick, which tells them apart by view id.
     */
    override fun onPurchaseFailed() {
        llTop?.setOnClickListener(this)
        llBottom?.setOnClickListener(this)
        mClose?.setOnClickListener(this)
    }

    /**
     * The flags are checked in priority order. If isPsyEnabled, the top slot is hidden and the
     * bottom slot is titled "renew". If that is off and Psm is enabled while the Asd flag is off,
     * one slot shows "upgrade" and the other "renew", and which is which follows slot order.
     * Failing both, an active alternate offer hides the top slot and titles the bottom "upgrade".
     * If none of these hold, the titles stay as they are.
     */
    override fun onBillingClosed() {
        val topFirst = isTopProductFirst
        if (AppConfigStore.isPsyEnabled()) {
            setTopLinerlayoutVisiable(View.GONE)
            setTitleBottomResText(R.string.premium_start_renew)
        } else if (AppConfigStore.isPsmEnabled() && !AppConfigStore.isAsdFlagEnabled()) {
            if (topFirst) {
                setTitleTopResText(R.string.premium_start_upgrade)
                setTitleBottomResText(R.string.premium_start_renew)
            } else {
                setTitleTopResText(R.string.premium_start_renew)
                setTitleBottomResText(R.string.premium_start_upgrade)
            }
        } else if (isAltOfferActive()) {
            setTopLinerlayoutVisiable(View.GONE)
            setTitleBottomResText(R.string.premium_start_upgrade)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> maybeShowPresenterPrompt()
            // refreshPacketName runs first so that both events and putString carry the current
            // currentDynamicProductId. That is the id sent here, not currentBottomProductId.
            R.id.ll_other_bottom -> {
                refreshPacketName()
                Analytics.EventTracker.track("inapp_billing", "click", "bottom", "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString())
                Analytics.EventTracker.track("iab_gp_show", "click", BillingConfig.instance.discountPercent.toString(), "enter", enter.toString(),
                        "packetName", currentDynamicProductId, "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString())
                billPresenter?.putString(currentDynamicProductId, enter.toString())
            }
            R.id.ll_other_top -> {
                // The stored top id goes through getSkuDisplayName once more before it is tracked
                // and passed to putString, after initProductIds runs.
                initProductIds()
                currentTopProductId = BillingConfig.instance.getSkuDisplayName(currentTopProductId)
                Analytics.EventTracker.track("inapp_billing", "click", "top", "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString())
                Analytics.EventTracker.track("iab_gp_show", "click", BillingConfig.instance.discountPercent.toString(), "enter", enter.toString(),
                        "packetName", currentTopProductId, "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString())
                billPresenter?.putString(currentTopProductId, enter.toString())
            }
        }
    }

    /**
     * Applies the flag titles and refreshes the packet name before touching prices, so a null list
     * still updates titles. Only products of type "subs" are handled. Each one's key is the
     * presenter's getPriceText for its id; if there is no presenter or it returns null, the raw id
     * is used. A yearly SKU fills the top slot when the top slot is first and the bottom
     * otherwise. A monthly SKU does the reverse, and any other SKU is treated like the yearly one.
     * Each handled product overwrites the slot's texts and id, so the last matching product in the
     * list wins.
     */
    override fun setProductPrice(products: List<SkuDetailsItem>?) {
        val topFirst = isTopProductFirst
        onBillingClosed()
        refreshPacketName()

        products?.forEach { product ->
            if (product.getType() == "subs") {
                val key = billPresenter?.getPriceText(product.getProductId()) ?: product.getProductId()
                when (key) {
                    BillingConfig.instance.yearSku -> {
                        if (!topFirst) {
                            updateBottomProduct(product, products)
                        } else {
                            val displaySku = BillingConfig.instance.getSkuDisplayName(product.getProductId())
                            currentTopProductId = displaySku
                            // When getSkuDisplayName maps the id to another product in the list,
                            // that product's price string is shown. The amount micros and currency
                            // code still come from the product being handled.
                            val refProduct = products.firstOrNull { it.getProductId() == displaySku }
                            val price = (refProduct ?: product).getPrice()
                            // 12 is passed here for the yearly case, while the monthly branch
                            // passes 1; 2 is the same in every call.
                            val formattedPrice = PriceFormatter.formatPrice(price, 12, product.getPrice_amount_micros(),
                                    product.getPrice_currency_code(), 2)
                            // The resource description is set first so that a non-empty remote
                            // description from the yearly config can replace it next.
                            setDespTopResText(R.string.gp_top_desp, formattedPrice)
                            val yearConfig = BillingConfig.instance.getSkuConfig(BillingConfig.instance.yearSku)
                            if (yearConfig != null) {
                                BillingConfig.instance.resolveText(yearConfig.title)?.takeIf { it.isNotEmpty() }?.let {
                                    setTitleTopText(it, formattedPrice)
                                }
                                BillingConfig.instance.resolveText(yearConfig.desc)?.takeIf { it.isNotEmpty() }?.let {
                                    setDespTopText(it, formattedPrice)
                                }
                                // A non-empty replaceSku replaces the display id, so a later click
                                // on the top slot uses that id.
                                if (yearConfig.replaceSku.isNotEmpty()) {
                                    currentTopProductId = yearConfig.replaceSku
                                }
                            }
                        }
                    }
                    BillingConfig.instance.monthSku -> {
                        if (!topFirst) {
                            val displaySku = BillingConfig.instance.getSkuDisplayName(product.getProductId())
                            currentTopProductId = displaySku
                            val refProduct = products.firstOrNull { it.getProductId() == displaySku }
                            val price = (refProduct ?: product).getPrice()
                            val formattedPrice = PriceFormatter.formatPrice(price, 1, product.getPrice_amount_micros(),
                                    product.getPrice_currency_code(), 2)
                            setDespTopResText(R.string.gp_top_desp2, formattedPrice)
                            // The top slot always takes its remote texts from the yearly SKU config
                            val yearConfig = BillingConfig.instance.getSkuConfig(BillingConfig.instance.yearSku)
                            if (yearConfig != null) {
                                BillingConfig.instance.resolveText(yearConfig.title)?.takeIf { it.isNotEmpty() }?.let {
                                    setTitleTopText(it, formattedPrice)
                                }
                                BillingConfig.instance.resolveText(yearConfig.desc)?.takeIf { it.isNotEmpty() }?.let {
                                    setDespTopText(it, formattedPrice)
                                }
                                if (yearConfig.replaceSku.isNotEmpty()) {
                                    currentTopProductId = yearConfig.replaceSku
                                }
                            }
                        } else {
                            updateBottomProduct(product, products)
                        }
                    }
                    else -> {
                        if (!topFirst) {
                            updateBottomProduct(product, products)
                        } else {
                            val displaySku = BillingConfig.instance.getSkuDisplayName(product.getProductId())
                            currentTopProductId = displaySku
                            val refProduct = products.firstOrNull { it.getProductId() == displaySku }
                            val price = (refProduct ?: product).getPrice()
                            val formattedPrice = PriceFormatter.formatPrice(price, 12, product.getPrice_amount_micros(),
                                    product.getPrice_currency_code(), 2)
                            setDespTopResText(R.string.gp_top_desp, formattedPrice)
                            val yearConfig = BillingConfig.instance.getSkuConfig(BillingConfig.instance.yearSku)
                            if (yearConfig != null) {
                                BillingConfig.instance.resolveText(yearConfig.title)?.takeIf { it.isNotEmpty() }?.let {
                                    setTitleTopText(it, formattedPrice)
                                }
                                BillingConfig.instance.resolveText(yearConfig.desc)?.takeIf { it.isNotEmpty() }?.let {
                                    setDespTopText(it, formattedPrice)
                                }
                                if (yearConfig.replaceSku.isNotEmpty()) {
                                    currentTopProductId = yearConfig.replaceSku
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the bottom slot by one of two paths. When the presenter has a currency code, the texts
     * come from querySkuDetails(currentDynamicProductId), and the passed product is ignored; if
     * that query returns null, nothing changes. Otherwise the texts come from the passed product,
     * or from the listed product its display id maps to. In this path, remote overrides from the
     * monthly SKU config can follow. In both paths, the period text comes from getLanguagePeriod,
     * falling back to the raw price type.
     */
    private fun updateBottomProduct(product: SkuDetailsItem, products: List<SkuDetailsItem>) {
        if (billPresenter?.getCurrencyCode() != null) {
            billPresenter?.querySkuDetails(currentDynamicProductId)?.let { resolved ->
                currentBottomProductId = resolved.getProductId()
                val periodType = billPresenter?.getLanguagePeriod(resolved.getPriceType()) ?: resolved.getPriceType()
                val singlePrice = resolved.getSinglePrice()
                setDespBottomResText(R.string.gp_bottom_desp, singlePrice)
                setBottomTipResText(R.string.gp_bottom_tip, singlePrice, periodType)
            }
        } else {
            val bottomSku = BillingConfig.instance.getSkuDisplayName(product.getProductId())
            currentBottomProductId = bottomSku
            val refProduct = products.firstOrNull { it.getProductId() == bottomSku } ?: product
            val periodType = billPresenter?.getLanguagePeriod(refProduct.getPriceType()) ?: refProduct.getPriceType()
            val singlePrice = refProduct.getSinglePrice()
            setDespBottomResText(R.string.gp_bottom_desp, singlePrice)
            setBottomTipResText(R.string.gp_bottom_tip, singlePrice, periodType)
            val monthConfig = BillingConfig.instance.getSkuConfig(BillingConfig.instance.monthSku)
            if (monthConfig != null) {
                BillingConfig.instance.resolveText(monthConfig.title)?.takeIf { it.isNotEmpty() }?.let {
                    setTitleBottomText(it, singlePrice)
                }
                BillingConfig.instance.resolveText(monthConfig.desc)?.takeIf { it.isNotEmpty() }?.let {
                    setDespBottomText(it, singlePrice)
                }
                // The subtitle is checked inside the monthConfig block, so it replaces the bottom
                // tip only when a monthly config exists.
                if (BillingConfig.instance.subtitle.isNotEmpty()) {
                    setBottomTipText(BillingConfig.instance.subtitle, singlePrice)
                }
                // A non-empty replaceSku overrides the display id, which becomes
                // currentBottomProductId.
                if (monthConfig.replaceSku.isNotEmpty()) {
                    currentBottomProductId = monthConfig.replaceSku
                }
            }
        }
    }
}
