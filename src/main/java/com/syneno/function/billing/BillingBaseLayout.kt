/*
 * A base paywall view on RelativeLayout that holds the shared state and helpers for subscription
 * screens, while subclasses supply layout, prices and purchase reactions through empty open hooks.
 * A BillingHelper is attached through setBillingPresenter, which then calls onPresenterAttached.
 * Before each analytics event, refreshPacketName fills in missing product ids from BillingConfig
 * and works out the packet name. That name depends on the top-first order and on the offer flags
 * in AppConfigStore. Text helpers fill the optional title, description and tip views, and they
 * ignore any view that is null.
 */
package com.syneno.function.billing

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.analytics.Analytics
import com.android.absbase.AppContext
import com.android.absbase.utils.AppUtils
import com.android.billing.compat.bean.SkuDetailsItem
import com.syneno.R
import com.syneno.app.AppConfigStore
import java.util.Random

open class BillingBaseLayout : RelativeLayout {
  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs,
      defStyleAttr, defStyleRes)

  /**
   * Set through setBillingPresenter so that onPresenterAttached runs, and every use here is
   * null-safe, so nothing is restored, stored or priced until this is set.
   */
  open var billPresenter: BillingHelper? = null
  /**
   * Entry source sent with every event and to putString, and through string templates a null value
   * becomes the text "null".
   */
  var enter: String? = null
  open var currentBannerImageUrl: String? = null
  open var currentBannerVideoUrl: String? = null
  /**
   * These three ids start empty, and an empty value is the signal for initProductIds to fill in a
   * default sku.
   */
  var currentTopProductId: String = ""
  var currentBottomProductId: String = ""
  var currentDynamicProductId: String = ""

  var selectBottomSubs = true

  /**
   * True only when BillingConfig's gracePeriod is exactly 0, and it decides which of the year and
   * month skus goes on top.
   */
  val isTopProductFirst: Boolean get() {
    return BillingConfig.instance.gracePeriod == 0
  }

  /**
   * True when the Psy flag is on, or when Psm is on and the Asd flag is off, so in that case Psy
   * wins over isAltOfferActive.
   */
  fun isOfferActive(): Boolean {
    return AppConfigStore.isPsyEnabled() || (AppConfigStore.isPsmEnabled() && !AppConfigStore.isAsdFlagEnabled())
  }

  /**
   * Only reached in refreshPacketName after isOfferActive is false, and it needs Psm and Asd on
   * while CasA is off.
   */
  fun isAltOfferActive(): Boolean {
    return !AppConfigStore.isCasAEnabled() && AppConfigStore.isPsmEnabled() && AppConfigStore.isAsdFlagEnabled()
  }

  open fun setBillingPresenter(presenter: BillingHelper) {
    billPresenter = presenter
    onPresenterAttached()
  }

  open fun applyCloseAlpha() {
    // Uses cacheDays as a percentage for alpha, so a value of 50 gives 0.5, and values above 100
    // go past full opacity.
    mClose?.alpha = BillingConfig.instance.cacheDays / 100f
  }

  open fun getView(): View {
    return this
  }

  open fun reportShow() {
    // The top id is replaced by its display name before the refresh, so it is no longer empty and
    // initProductIds keeps it.
    currentTopProductId = BillingConfig.instance.getSkuDisplayName(currentTopProductId)
    refreshPacketName()
    Analytics.EventTracker.track("iab_show",
        "style", "${BillingConfig.instance.discountPercent}",
        "enter", "$enter",
        "packetName", "$currentTopProductId-$currentDynamicProductId",
        "ageBannerStyle", "${AppConfigStore.getSubscriptBannerStyle()}")
  }

  open fun refreshPacketName() {
    initProductIds()
    val topFirst = isTopProductFirst
    // Chooses the packet name. With an offer, a non-null currency code from the presenter is used
    // in every branch except Psm with the bottom shown first. Otherwise it is the display name of
    // the top or bottom sku, and with no offer flags the dynamic id is only mapped to its display
    // name.
    currentDynamicProductId = if (isOfferActive()) {
      val country = billPresenter?.getCurrencyCode()
      if (AppConfigStore.isPsyEnabled()) {
        if (topFirst) {
          country ?: BillingConfig.instance.getSkuDisplayName(currentTopProductId)
        } else {
          country ?: BillingConfig.instance.getSkuDisplayName(currentBottomProductId)
        }
      } else {
        if (topFirst) {
          country ?: BillingConfig.instance.getSkuDisplayName(currentBottomProductId)
        } else {
          BillingConfig.instance.getSkuDisplayName(currentBottomProductId)
        }
      }
    } else if (isAltOfferActive()) {
      if (topFirst) {
        BillingConfig.instance.getSkuDisplayName(currentTopProductId)
      } else {
        BillingConfig.instance.getSkuDisplayName(currentBottomProductId)
      }
    } else {
      BillingConfig.instance.getSkuDisplayName(currentDynamicProductId)
    }
  }

  /**
   * Fills only the ids that are empty. With top first, top becomes the year sku and bottom and
   * dynamic become the month sku. Otherwise the order is reversed, so an empty dynamic id becomes
   * the year sku.
   */
  open fun initProductIds() {
    if (isTopProductFirst) {
      currentTopProductId = if (currentTopProductId == "") BillingConfig.instance.yearSku else currentTopProductId
      currentBottomProductId = if (currentBottomProductId == "") BillingConfig.instance.monthSku else currentBottomProductId
      currentDynamicProductId =
          if (currentDynamicProductId == "") BillingConfig.instance.monthSku else currentDynamicProductId
    } else {
      currentTopProductId = if (currentTopProductId == "") BillingConfig.instance.monthSku else currentTopProductId
      currentBottomProductId = if (currentBottomProductId == "") BillingConfig.instance.yearSku else currentBottomProductId
      currentDynamicProductId =
          if (currentDynamicProductId == "") BillingConfig.instance.yearSku else currentDynamicProductId
    }
  }

  /**
   * Both events carry the same payload, and then the retain flag is set and the dynamic id is
   * stored with the entry source under the presenter.
   */
  open fun reportBuyClick() {
    refreshPacketName()
    Analytics.EventTracker.track("iab_gp_show",
        "click", "${BillingConfig.instance.discountPercent}",
        "enter", "$enter",
        "packetName", "$currentDynamicProductId",
        "ageBannerStyle", "${AppConfigStore.getSubscriptBannerStyle()}")
    Analytics.EventTracker.track("iab_rt_btn",
        "click", "${BillingConfig.instance.discountPercent}",
        "enter", "$enter",
        "packetName", "$currentDynamicProductId",
        "ageBannerStyle", "${AppConfigStore.getSubscriptBannerStyle()}")
    AppConfigStore.setRetainDialogFinishSubs(true)
    billPresenter?.putString(currentDynamicProductId, "$enter")
  }

  /**
   * The one who extends this class would be called after Presenter is attached.
   */
  open fun onPresenterAttached(){

  }

  /**
   * The hooks below do nothing here, and subclasses override the ones their layout needs.
   */
  open fun onPurchaseSuccess() {

  }

  open fun onPurchaseFailed() {

  }

  open fun onLoadStarted() {

  }

  open fun onRestored() {

  }

  open fun setProductPrice(list: List<SkuDetailsItem>?) {

  }

  open fun onLoadFinished() {

  }

  open fun onBillingClosed() {

  }

  open fun onDetached() {

  }

  open fun onProductEvent(eventCode: Int, vararg args: Any) {

  }

  /**
   * These view references stay null until a subclass assigns them, and the setters below skip any
   * that are null.
   */
  var llTop: LinearLayout? = null
  var llBottom: LinearLayout? = null
  var titleTop: TextView? = null
  var despTop: TextView? = null
  var titleBottom: TextView? = null
  var despBottom: TextView? = null
  var mArrow: ImageView? = null
  var mBottomTip: TextView? = null
  var mClose: ImageView? = null
  private var checkPrivacyTextView: TextView? = null
  private var privacyPreTextView: TextView? = null

  /**
   * Must run after the layout is inflated, since both views are looked up by id, and only one of
   * them is made the clickable underlined policy link.
   */
  open fun initPrivacyViews() {
    checkPrivacyTextView = findViewById<TextView>(R.id.tv_check_privacy)
    privacyPreTextView = findViewById<TextView>(R.id.tv_privacy_pre)
    val onClickListener = OnClickListener {
      AppUtils.openUrl(context,
          "https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID/edit?usp=sharing")
    }
    when (resources.configuration.layoutDirection) {
      // In this branch the two strings trade places, and the pre-text view becomes the link.
      // Setting paint.flags replaces all existing flags with underline plus anti-alias.
      Configuration.SCREENLAYOUT_LAYOUTDIR_RTL -> {
        privacyPreTextView?.setText(R.string.privacy_message)
        checkPrivacyTextView?.setText(R.string.privacy_message_pre)
        privacyPreTextView?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        privacyPreTextView?.setOnClickListener(onClickListener)
      }
      else -> {
        checkPrivacyTextView?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        checkPrivacyTextView?.setOnClickListener(onClickListener)
      }
    }
  }


  /**
   * Without arguments the string is shown unformatted, so "%%" stays as two characters, and if
   * formatting fails the raw format string is shown instead.
   */
  open fun setFormattedText(view: TextView?, formattedString: String, vararg argsString: Any?) {
    if (null == view) return
    val finalText: String = when {
      argsString.isNotEmpty() -> try {
        String.format(formattedString, *argsString)
      } catch (e: Exception) {
        formattedString
      }

      else -> formattedString
    }

    view.text = finalText
  }

  /**
   * Any failure in lookup, formatting or HTML parsing leaves the view with empty text. From API 24
   * the legacy-mode overload is used, and before that the one-argument fromHtml.
   */
  open fun setHtmlResourceText(view: TextView?, resId: Int, vararg argsString: Any?) {
    if (null == view) return
    val htmlText: CharSequence = when {
      argsString.isNotEmpty() -> try {
        when {
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(context.getString(resId, *argsString),
              Html.FROM_HTML_MODE_LEGACY)
          else -> Html.fromHtml(context.getString(resId, *argsString))
        }
      } catch (e: Exception) {
        ""
      }

      else -> try {
        when {
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(context.getString(resId),
              Html.FROM_HTML_MODE_LEGACY)
          else -> Html.fromHtml(context.getString(resId))
        }
      } catch (e: Exception) {
        ""
      }
    }
    view.text = htmlText
  }

  /**
   * Unlike setHtmlResourceText, both branches run String.format, so even with no arguments a "%"
   * that is not escaped throws and the view shows empty text.
   */
  open fun setHtmlFormattedText(view: TextView?, htmlFormatString: String, vararg argsString: Any?) {
    if (null == view) return
    val htmlText: CharSequence = when {
      argsString.isNotEmpty() -> try {
        when {
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(
              String.format(htmlFormatString, *argsString), Html.FROM_HTML_MODE_LEGACY)
          else -> Html.fromHtml(String.format(htmlFormatString, *argsString))
        }
      } catch (e: Exception) {
        ""
      }

      else -> try {
        when {
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(
              String.format(htmlFormatString, *argsString), Html.FROM_HTML_MODE_LEGACY)
          else -> Html.fromHtml(String.format(htmlFormatString, *argsString))
        }
      } catch (e: Exception) {
        ""
      }
    }
    view.text = htmlText
  }

  /**
   * Only the path with arguments catches exceptions. Without arguments, a missing resource id
   * throws Resources.NotFoundException to the caller.
   */
  open fun setResourceText(view: TextView?, resId: Int, vararg argsString: Any?) {
    if (null == view) return
    val finalText: CharSequence = when {
      argsString.isNotEmpty() -> try {
        context.getString(resId, *argsString)
      } catch (e: Exception) {
        ""
      }

      else -> context.getString(resId)
    }
    view.text = finalText
  }

  /**
   * The string setters below send their arguments to setFormattedText for their view, and the Res
   * variants send theirs to setResourceText.
   */
  fun setDespTopText(str: String, vararg argsString: Any?) {
    setFormattedText(despTop, str, *argsString)
  }

  fun setTitleTopText(str: String, vararg argsString: Any?) {
    setFormattedText(titleTop, str, *argsString)
  }

  fun setTitleBottomText(str: String, vararg argsString: Any?) {
    setFormattedText(titleBottom, str, *argsString)
  }

  fun setDespBottomText(str: String, vararg argsString: Any?) {
    setFormattedText(despBottom, str, *argsString)
  }

  fun setBottomTipText(str: String, vararg argsString: Any?) {
    setFormattedText(mBottomTip, str, *argsString)
  }

  /**
   * Takes a View visibility constant such as View.GONE.
   */
  fun setTopLinerlayoutVisiable(visible: Int) {
    llTop?.visibility = visible
  }

  fun setBottomLinerlayoutVisiable(visible: Int) {
    llBottom?.visibility = visible
  }

  fun setTitleTopResText(resId: Int, vararg argsString: Any?) {
    setResourceText(titleTop, resId, *argsString)
  }

  fun setDespTopResText(resId: Int, vararg argsString: Any?) {
    setResourceText(despTop, resId, *argsString)
  }

  fun setTitleBottomResText(resId: Int, vararg argsString: Any?) {
    setResourceText(titleBottom, resId, *argsString)
  }

  fun setDespBottomResText(resId: Int, vararg argsString: Any?) {
    setResourceText(despBottom, resId, *argsString)
  }

  fun setBottomTipResText(resId: Int, vararg argsString: Any?) {
    setResourceText(mBottomTip, resId, *argsString)
  }

  fun maybeShowPresenterPrompt() {
    // nextInt(10) + 1 gives 1 to 10, so restore is called for 3 to 10, about 8 times in 10, and
    // never if no presenter is set.
    if (Random().nextInt(10) + 1 > 2) billPresenter?.restore()
  }

  companion object Factory {
    /**
     * Inflates with the application context from AppContext. The result is cast to this class, so
     * a layout whose returned view is not a BillingBaseLayout throws ClassCastException.
     */
    fun create(
        inflatedId: Int,
        root: ViewGroup?): BillingBaseLayout
        = LayoutInflater.from(AppContext.getContext()).inflate(inflatedId, root) as BillingBaseLayout

  }
}
