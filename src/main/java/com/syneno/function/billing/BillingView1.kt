/*
 * Renders a two-row subscription picker with a buy button. It fills price text from BillingConfig
 * and from queried product details, and keeps one row highlighted as the current choice. Inflation
 * drives setup: onFinishInflate binds the views and starts the animations, then wires click
 * listeners, then adjusts spacing for the screen height. The inherited selectBottomSubs flag
 * records which row is chosen; onClick and onBillingClosed write it, and the buy click reads it to
 * pick between currentDynamicProductId and currentTopProductId. onBillingClosed is rerun after
 * each selection or price update, so the buy label and any forced-plan hiding follow the flag.
 */
package com.syneno.function.billing

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.android.billing.compat.bean.SkuDetailsItem
import com.android.billing.compat.price.PriceFormatter
import com.syneno.R
import com.syneno.app.AppConfigStore
import com.syneno.ui.view.CarouselView
import com.analytics.Analytics.EventTracker

/**
 * Many fields used here, such as llTop, titleTop, mArrow, mBottomTip and selectBottomSubs, are not
 * declared in this class and come from BillingBaseLayout; onRestored assigns the view ones.
 */
class BillingView1 : BillingBaseLayout, View.OnClickListener {

    private var llBuy: FrameLayout? = null
    private var ivLight: ImageView? = null
    private var btnContinueBuy: TextView? = null
    private var cbMonth: CheckBox? = null
    private var cbYear: CheckBox? = null
    private var carouselView: CarouselView? = null
    /**
     * Holds the looping shine animator. It stays null when iv_light is absent, and then
     * startLightAnimation starts nothing.
     */
    private var lightAnimator: ObjectAnimator? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Order matters: onRestored must bind the views first. onPurchaseFailed attaches listeners
     * through safe calls, so it would silently skip any view that was still null.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        onRestored()
        onPurchaseFailed()
        onLoadFinished()
        initPrivacyViews()
    }

    /**
     * The carousel is resized only on screens taller than 680 dp, using full width and the adapter
     * banner height in new RelativeLayout params. Auto scroll starts either way.
     */
    private fun adjustCarousel() {
        carouselView = findViewById(R.id.carouselView)
        if (ScreenUtils.getScreenHeightDp() > 680) {
            val height = DimenUtils.getDimension(R.dimen.billing_banner_height_adapter).toInt()
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            carouselView?.layoutParams = lp
        }
        carouselView?.startAutoScroll()
    }

    override fun onPresenterAttached() {
        // The top description is hidden and the bottom one shown, so here only the bottom row
        // carries a second line.
        despTop?.visibility = View.GONE; despBottom?.visibility = View.VISIBLE
        titleBottom?.text = context.getString(R.string.premium_b_btn_title)
        despBottom?.text = context.getString(R.string.premium_b_btn_desp, BillingConfig.monthlyPrice)
        // The bottom tip advertises the plan opposite the top title. With isTopProductFirst false,
        // the top shows the monthly price and the tip shows the yearly discount with the daily
        // price. With it true, the top shows the yearly price and the tip shows the monthly price
        // with the weekly price.
        if (!isTopProductFirst) {
            titleTop?.text = context.getString(R.string.vip_month_tip, BillingConfig.monthPrice)
            mBottomTip?.text = context.getString(
                R.string.premium_b_gp_bottom_tip,
                DimenUtils.getString(R.string.iabilling_subscript_yearly),
                BillingConfig.discountYearPrice,
                DimenUtils.getString(R.string.iabilling_subscript_year),
                BillingConfig.dailyPrice
            )
        } else {
            titleTop?.text = context.getString(R.string.vip_year_tip, BillingConfig.yearlyPrice)
            mBottomTip?.text = context.getString(
                R.string.premium_b_gp_bottom_tip,
                DimenUtils.getString(R.string.iabilling_subscript_monthly),
                BillingConfig.monthPrice,
                DimenUtils.getString(R.string.iabilling_subscript_month),
                BillingConfig.weeklyPrice
            )
        }
        // Runs last so that the buy label and any forced-plan row hiding apply on top of the texts
        // just set.
        onBillingClosed()
    }

    /**
     * Binds both this class's views and the inherited ones. It then resets the row texts to
     * BillingConfig defaults and draws the bottom row with the selected background.
     */
    override fun onRestored() {
        llTop = findViewById(R.id.ll_btn_top)
        llBottom = findViewById(R.id.ll_btn_bottom)
        cbMonth = findViewById(R.id.cb_month)
        btnContinueBuy = findViewById(R.id.btn_continue_buy)
        llBuy = findViewById(R.id.ll_buy)
        cbYear = findViewById(R.id.cb_year)
        titleTop = findViewById(R.id.tv_top_title)
        titleBottom = findViewById(R.id.tv_bottom_title)
        despTop = findViewById(R.id.tv_top_desp)
        despBottom = findViewById(R.id.tv_bottom_desp)
        mArrow = findViewById(R.id.iv_arrow); mClose = findViewById(R.id.iv_close)
        ivLight = findViewById(R.id.iv_light)
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
        titleTop?.text = context.getString(R.string.vip_month_tip, BillingConfig.monthPrice)
        despTop?.text = context.getString(R.string.vip_month_tip2, BillingConfig.monthPrice)
        titleBottom?.text = context.getString(R.string.vip_year_tip, BillingConfig.yearlyPrice)
        despBottom?.text = context.getString(R.string.premium_b_btn_desp, BillingConfig.monthlyPrice)
        mBottomTip = findViewById(R.id.tv_bottom_tip)

        // The separator is shown only on a screen exactly 1080 px wide and more than 1920 px tall;
        // any other size keeps its XML visibility.
        if (ScreenUtils.getScreenWidth() == 1080 && ScreenUtils.getScreenHeight() > 1920) findViewById<View?>(R.id.bottom_separate)?.visibility =
            View.VISIBLE

        // These steps need the views bound above: the arrow animation targets mArrow and the shine
        // targets ivLight. Here onPurchaseSuccess only resizes and starts the carousel.
        startArrowAnimation()
        onPurchaseSuccess()
        startLightAnimation()
        applyCloseAlpha()
    }

    private fun startLightAnimation() {
        // The shine slides from 146 px left of its start to the screen width minus three buy
        // margins, then restarts, every 3000 ms without end. For example, on a 1080 px screen with
        // a 40 px margin it ends at 960 px.
        lightAnimator =
            ivLight?.let {
                ObjectAnimator.ofFloat(
                    it,
                    "translationX",
                    -146f,
                    ScreenUtils.getScreenWidth() - 3 * DimenUtils.getDimension(R.dimen.billing_1_buy_margin)
                ).apply {
                    duration = 3000
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.RESTART
                }
            }
        lightAnimator?.start()
    }

    /**
     * Screens shorter than 600 dp drop the v_space1 spacer and give the buy frame a 20 dp top
     * margin. Taller screens instead give the privacy row a 10 dp top margin. Both casts require
     * MarginLayoutParams from the parent.
     */
    override fun onLoadFinished() {
        if (ScreenUtils.getScreenHeightDp() < 600) {
            findViewById<View>(R.id.v_space1).visibility = View.GONE
            // The existing params object is edited in place rather than replaced.
            findViewById<FrameLayout>(R.id.ll_buy).layoutParams?.apply { (this as ViewGroup.MarginLayoutParams).topMargin = ScreenUtils.dp2px(20f) }
        } else findViewById<LinearLayout>(R.id.ll_bottom_privacy).layoutParams?.apply { (this as ViewGroup.MarginLayoutParams).topMargin = ScreenUtils.dp2px(10f) }
    }

    /**
     * Only resizes and starts the carousel; onRestored calls it during inflation.
     */
    override fun onPurchaseSuccess() {
        adjustCarousel()
    }

    private fun startArrowAnimation() {
        // The arrow moves 15 px right, back, 15 px left and back over 800 ms at linear speed. The
        // animator is not stored in a field, so nothing in this class can cancel it.
        ObjectAnimator.ofFloat(mArrow, "translationX", 0f, 15f, 0f, -15f, 0f).apply {
            duration = 800; interpolator = LinearInterpolator(); start(); repeatCount = ValueAnimator.INFINITE
        }
    }

    /**
     * Routes all six clickable views to onClick; any view missing from the layout gets no
     * listener.
     */
    override fun onPurchaseFailed() {
        llTop?.setOnClickListener(this)
        llBottom?.setOnClickListener(this)
        cbMonth?.setOnClickListener(this)
        cbYear?.setOnClickListener(this)
        mClose?.setOnClickListener(this)
        llBuy?.setOnClickListener(this)
    }

    /**
     * Sets the buy button label and, when one plan is forced, hides the other row. With
     * isPsyEnabled off, the label depends on isPsmEnabled and isAsdFlagEnabled. If neither applies and
     * no alt offer is open, the rows and label are left unchanged.
     */
    override fun onBillingClosed() {
        // With isPsyEnabled on, isTopProductFirst always forces one plan and the label is the
        // renew text.
        if (!AppConfigStore.isPsyEnabled()) {
            if (AppConfigStore.isPsmEnabled() && !AppConfigStore.isAsdFlagEnabled()) {
                // The label is upgrade when the chosen row differs from isTopProductFirst and
                // renew when it matches. For example, isTopProductFirst false with the bottom row
                // chosen (true) gives upgrade.
                onProductEvent(if (selectBottomSubs != isTopProductFirst) R.string.premium_start_upgrade else R.string.premium_start_renew)
            } else if (isAltOfferActive()) {
                if (isTopProductFirst) {
                    // selectBottomSubs must match the row left visible, because the buy click uses
                    // it to choose which product id to send.
                    setBottomLinerlayoutVisiable(View.GONE); selectTopPlan(); selectBottomSubs = false
                }
                else {
                    setTopLinerlayoutVisiable(View.GONE)
                    selectBottomPlan()
                    selectBottomSubs = true
                }
                onProductEvent(R.string.premium_start_upgrade)
            }

            return
        }
        // Mirrors the alt-offer branch above, but ends with the renew label instead of upgrade.
        if (isTopProductFirst) {
            setBottomLinerlayoutVisiable(View.GONE); selectTopPlan(); selectBottomSubs = false
        } else {
            setTopLinerlayoutVisiable(View.GONE)
            selectBottomPlan()
            selectBottomSubs = true
        }
        onProductEvent(R.string.premium_start_renew)
    }

    /**
     * The two checkboxes forward to their row's performClick, so tapping a box or its row runs the
     * same path.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_btn_top -> {
                // onBillingClosed runs after the flag changes so the label reflects the new
                // choice; in a forced mode it may hide a row again.
                selectTopPlan(); selectBottomSubs = false; onBillingClosed()
                initProductIds()
                // After initProductIds, the top id is mapped through getSkuDisplayName before it
                // is tracked as packetName.
                currentTopProductId = BillingConfig.getSkuDisplayName(currentTopProductId)

                EventTracker.track("iab_gp_show", *arrayOf(
                    "click", BillingConfig.discountPercent.toString(), "enter", enter.toString(),
                    "packetName", currentTopProductId,
                    "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString()
                ))
            }
            R.id.ll_btn_bottom -> {
                selectBottomPlan()
                selectBottomSubs = true
                onBillingClosed()
                EventTracker.track("inapp_billing", *arrayOf(
                    "click", "year", "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString()
                ))

                // refreshPacketName runs before the second event, which reports
                // currentDynamicProductId.
                refreshPacketName()
                EventTracker.track("iab_gp_show", *arrayOf(
                    "click", BillingConfig.discountPercent.toString(), "enter", enter.toString(), "packetName",
                    currentDynamicProductId, "ageBannerStyle", AppConfigStore.getSubscriptBannerStyle().toString()
                ))
            }

            R.id.ll_buy -> {

                // The id sent depends only on selectBottomSubs: the bottom row sends
                // currentDynamicProductId and the top row sends currentTopProductId, with enter as
                // the second argument.
                billPresenter?.putString(
                    when (selectBottomSubs) {
                        true -> currentDynamicProductId
                        false -> currentTopProductId
                    }, enter.toString()
                )
            }
            R.id.iv_close -> {
                maybeShowPresenterPrompt()
            }
            R.id.cb_month -> llTop?.performClick()
            R.id.cb_year -> llBottom?.performClick()
        }
    }

    /**
     * The chosen row gets the check colors and the selected background; the other row gets the
     * normal colors and the unselected background. Text sizes are identical on both rows, so only
     * colors, backgrounds and checkbox states tell them apart.
     */
    private fun selectBottomPlan() {
        cbYear?.isChecked = true; cbMonth?.isChecked = false
        titleBottom?.setTextColor(ContextCompat.getColor(
            context,
            R.color.premium_check_title_gray
        ))
        titleBottom?.setTextSize(14f)
        despBottom?.setTextColor(ContextCompat.getColor(
            context,
            R.color.premium_check_desp_gray
        ))
        despBottom?.setTextSize(10f)
        titleTop?.setTextColor(ContextCompat.getColor(
            context,
            R.color.premium_normal_title_gray
        ))
        titleTop?.setTextSize(14f)
        despTop?.setTextColor(ContextCompat.getColor(
            context,
            R.color.premium_normal_desp_gray
        ))
        despTop?.setTextSize(10f)

        llTop?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected)
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
    }

    /**
     * Mirror of selectBottomPlan with the two rows' roles swapped.
     */
    private fun selectTopPlan() {
        cbMonth?.isChecked = true; cbYear?.isChecked = false
        titleTop?.setTextColor(ContextCompat.getColor(
            context,
            R.color.premium_check_title_gray
        ))
        titleTop?.setTextSize(14f)
        despTop?.setTextColor(ContextCompat.getColor(
            context,
            R.color.premium_check_desp_gray
        ))
        despTop?.setTextSize(10f)
        titleBottom?.setTextColor(ContextCompat.getColor(
            context,
            R.color.premium_normal_title_gray
        ))
        titleBottom?.setTextSize(14f)
        despBottom?.setTextColor(ContextCompat.getColor(
            context,
            R.color.premium_normal_desp_gray
        ))
        despBottom?.setTextSize(10f)
        llTop?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected)
    }

    /**
     * Only items whose type is "subs" are used, and a null list leaves just the effects of
     * onBillingClosed and refreshPacketName. Items are handled in order, so when several land on
     * the same row, the last one's texts and ids win.
     */
    override fun setProductPrice(details: List<SkuDetailsItem>?) {
        // Captured once, so every item in this pass is sorted by the same value of
        // isTopProductFirst.
        val isMonthPair = isTopProductFirst
        onBillingClosed()
        refreshPacketName()
        details?.forEach {
            if (it.type == "subs") {
                // Items are matched against yearSku and monthSku through the presenter's price
                // text for their id. It falls back to the raw id when there is no presenter or it
                // returns null.
                val productId = billPresenter?.getPriceText(it.productId)
                    ?: it.productId
                // These defaults describe a yearly top row, and stringId, textResId and period
                // feed only the top-row branch. For example, monthSku with isMonthPair false goes
                // to the top row with the month strings and period 1. yearSku with isMonthPair
                // true keeps these defaults and period 12.
                var textResId = R.string.premium_b_btn_desp
                var stringId = R.string.vip_year_tip
                var period = 12
                // true means the item fills the bottom row, false the top row. The origin sku goes
                // to the bottom only when isMonthPair is set; any other sku, including yearSku,
                // goes there only when it is not.
                val repPid =
                    if (productId == BillingConfig.yearSku) {
                        if (!isMonthPair) {
                            stringId = R.string.premium_b_btn_title; period = 1
                        }
                        !isMonthPair
                    } else if (productId == BillingConfig.monthSku) {
                        stringId = R.string.vip_month_tip
                        textResId = R.string.vip_month_tip2; period = 1
                        isMonthPair
                    } else {
                        if (!isMonthPair) {
                            stringId = R.string.premium_b_btn_title; period = 1
                        }
                        !isMonthPair
                    }
                // When a currency code is known, the bottom row is built from the queried details
                // of currentDynamicProductId, not from the loop item. If that query returns null,
                // the row is left unchanged.
                if (repPid) {
                    if (billPresenter?.currencyCode != null) {
                        val tmpDetail = billPresenter?.querySkuDetails(currentDynamicProductId)
                        tmpDetail?.let { tmpDetail0 ->
                            currentBottomProductId = tmpDetail0.productId
                            // The period falls back to the raw priceType, and its adjective form
                            // falls back to that plus "ly". So a "month" type with no translation
                            // becomes "monthly".
                            val tmpPeriodType =
                                billPresenter?.getLanguagePeriod(tmpDetail0.priceType)
                                    ?: tmpDetail0.priceType
                            val origPrice0 = tmpDetail0.singlePrice
                            setBottomTipResText(
                                R.string.premium_b_gp_bottom_tip,
                                (billPresenter?.getLanguagePeriod(
                                    tmpDetail0.priceType,
                                    true
                                ) ?: (tmpPeriodType + "ly")),
                                origPrice0,
                                tmpPeriodType,
                                PriceFormatter.formatPrice(
                                    tmpDetail0.price,
                                    tmpDetail0.periodDays,
                                    tmpDetail0.price_amount_micros,
                                    tmpDetail0.price_currency_code,
                                    2
                                )
                            )
                        }
                    } else {
                        currentBottomProductId =
                            BillingConfig.getSkuDisplayName(it.productId)
                        // Without a currency code, the row uses the listed detail whose id equals
                        // the display name of the item's id, or the item itself if none matches.
                        val bDetail = details.firstOrNull { detail -> detail.productId == currentBottomProductId } ?: it
                        val bPeriodType =
                            billPresenter?.getLanguagePeriod(bDetail.priceType)
                                ?: bDetail.priceType
                        val bOrigPrice = bDetail.singlePrice
                        val billPrice = PriceFormatter.formatPrice(
                            bDetail.price,
                            bDetail.periodDays,
                            bDetail.price_amount_micros,
                            bDetail.price_currency_code,
                            2
                        )
                        val billPeroid = (billPresenter?.getLanguagePeriod(
                            bDetail.priceType,
                            true
                        ) ?: (bPeriodType + "ly"))
                        setBottomTipResText(
                            R.string.premium_b_gp_bottom_tip, billPeroid,
                            bOrigPrice, bPeriodType, billPrice
                        )

                        // A config entry keyed by monthSku can override the bottom title,
                        // description and tip wherever its texts resolve non-empty. Its
                        // replaceSku, if set, replaces currentBottomProductId. This override runs
                        // only in the no-currency path.
                        val bgPackage =
                            BillingConfig.getSkuConfig(BillingConfig.monthSku)
                        if (bgPackage != null) {
                            val bill0 = BillingConfig.resolveText(bgPackage.title)
                            if (bill0 != null && bill0.length > 0) setTitleBottomText(
                                bill0,
                                bOrigPrice
                            )
                            val bill1 = BillingConfig.resolveText(bgPackage.desc)
                            if (bill1 != null && bill1.length > 0) setDespBottomText(
                                bill1,
                                bOrigPrice
                            )
                            val bgSubTitle = BillingConfig.subtitle
                            if (bgSubTitle.length > 0) setBottomTipText(
                                bgSubTitle,
                                billPeroid, bOrigPrice, bPeriodType, billPrice
                            )
                            if (bgPackage.replaceSku.isNotEmpty()) currentBottomProductId =
                                bgPackage.replaceSku
                        }
                    }

                } else {
                    // The top id becomes the display name. The matched detail supplies the price
                    // text, while period, micros and currency code come from the loop item.
                    currentTopProductId = BillingConfig.getSkuDisplayName(it.productId)
                    val aDetail = details.firstOrNull { detail -> detail.productId == currentTopProductId }
                        ?: it
                    val aPrice = aDetail.price
                    val priceStr = PriceFormatter.formatPrice(
                        aPrice, period, it.price_amount_micros,
                        it.price_currency_code, 2
                    )
                    // Both resource strings receive the same formatted price; a config entry below
                    // may replace them.
                    setTitleTopResText(stringId, priceStr)
                    setDespTopResText(textResId, priceStr)

                    // Same override as the bottom row, but keyed by yearSku instead of
                    // monthSku.
                    val bgPackage =
                        BillingConfig.getSkuConfig(BillingConfig.yearSku)
                    if (bgPackage != null) {
                        val bill0 = BillingConfig.resolveText(bgPackage.title)
                        if (bill0 != null && bill0.length > 0) setTitleTopText(bill0, priceStr)

                        val bill1 = BillingConfig.resolveText(bgPackage.desc)
                        if (bill1 != null && bill1.length > 0) setDespTopText(bill1, priceStr)
                        if (bgPackage.replaceSku.isNotEmpty()) currentTopProductId =
                            bgPackage.replaceSku
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the button is not bound. Without format args the string is read plainly;
     * with args, a formatting failure leaves the button empty instead of throwing.
     */
    override fun onProductEvent(resId: Int, vararg formatArgs: Any) {
        if (btnContinueBuy != null) {
            btnContinueBuy!!.text = if (formatArgs.isNotEmpty()) try {
                context.getString(resId, *formatArgs)
            } catch (ignore: Exception) {
                "" // formatArgs maybe does not resolve with resId
            } else context.getString(resId)
        }
    }
}
