/*
 * Binds one ad, stored in AdManager under a key passed in an intent, into a template of views
 * inside adContainer. create or createWithDefaultIds first assigns the template views by id, and
 * bindFromIntent then takes one of two routes. For SDK native ads it fills the cover, icon, ad
 * choices view and texts. For view ads it hides nativeLayout and adds the SDK's own view. Each
 * bind then collects clickable and tracking views, which onClick uses to run the primary click,
 * close the host activity or release. onShown should follow a bind, since its text fitting and
 * width animation read flags set there and run in pre-draw listeners. The state shared between
 * these methods is reset() before every new ad and by release().
 */
package com.android.absbase.ui.view

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.adsdk.core.AdSwitch
import com.adsdk.core.ads.AdManager
import com.adsdk.core.ads.ISpreadAd
import com.adsdk.core.ads.content.IAdContent
import com.adsdk.core.ads.content.IAdViewContent
import com.adsdk.core.ads.content.IMobSDKNativeAd
import com.adsdk.core.ads.content.ISDKNativeAd
import com.adsdk.core.ads.content.banner.FBBannerAdContent
import com.adsdk.core.ads.content.media.MediaNativeAd
import com.adsdk.core.ads.content.nativead.IFBNativeAd
import com.adsdk.core.ads.content.nativead.UnifiedNativeAdConfig
import com.adsdk.core.ads.content.sdk.INativeAdContent
import com.adsdk.core.image.loader.ImageLoader
import com.all.`in`.one.R
import com.android.absbase.AppContext
import com.android.absbase.utils.AdUtils
import com.android.absbase.utils.ScreenUtils
import com.android.absbase.utils.ThreadUtils
import com.google.android.gms.ads.NativeExpressAdView

/**
 * Native Ad binder
 *
 *
 * Binds various ad content source to different views dynamically.
 */
class NativeAdBinder(val adContainer: ViewGroup) : View.OnClickListener {
    /**
     * [ImageView] which used to load cover image when the ad has no media view.
     *
     * @see NativeAdBinder.mediaView
     */
    var mainImage: ImageView? = null // 封面视图
        private set
    /**
     * [View] which is created by the ad SDK for the cover.
     */
    private var mediaView: View? = null
    /**
     * [ImageView] which used to load a icon image of ad.
     */
    var secondaryImage: ImageView? = null
        private set
    /**
     * [TextView] used to display a title of ad.
     */
    var titleView: TextView? = null
    /**
     * [TextView] used to display a body of ad.
     */
    var bodyView: TextView? = null
    /**
     * [View] as a call-to-action of ad.
     */
    var callToActionView: View? = null
    /**
     * [RatingBar] used to display rating of ad.
     */
    var ratingBar: RatingBar? = null
    /**
     *
     * [ViewGroup] used to inflate options View which given from SDK engine.
     *
     * @see .optionsInTagLayout
     */
    var optionsLayout: ViewGroup? = null
    /**
     * Preferred home for the ad choices view unless the tag layout is hidden; checkRequiredViews
     * accepts it in place of optionsLayout.
     */
    var optionsInTagLayout: ViewGroup? = null
    /**
     * Shown or hidden on each bind from the key_15 extra; when hidden, the ad choices view goes to
     * optionsLayout instead.
     */
    var tagLayout: ViewGroup? = null
    /**
     * Root layout of native ad.
     *
     * @see .createWithDefaultIds
     */
    var nativeLayout: ViewGroup? = null
    /**
     * Holds the icon view of the ad.
     */
    var iconLayout: ViewGroup? = null
    /**
     * Only used by animateLayoutWidths, which hides it, then shows it beside the call-to-action
     * with a computed width; a click on it finishes the host activity and releases.
     */
    var cancelView: View? = null
    /**
     * Ad mark icon view.
     *
     * @see .bringViewsToFront
     */
    var adMarkView: View? = null
    /**
     * Receives either the SDK media view or a created cover ImageView; hidden when the ad has
     * neither a media view nor a cover URL.
     */
    var coverLayout: ViewGroup? = null
    /**
     * Placeholder stretched over the cover and hidden once a media view is present or the cover
     * image is shown.
     */
    var loadingView: View? = null
    /**
     * Listener for image loaded callback.
     *
     * @see .release
     */
    var imageLoadListener: ImageLoadListener? = null
    /**
     * Whether text fade is skip.
     */
    var skipTextFade: Boolean = false
    /**
     * Currently [IAdContent].
     */
    var currentAd: IAdContent? = null
        private set
    /**
     * Taken from AdManager.getMaterialType on each bind; 12 enables the width animation and keeps
     * click mode 3, and 23 makes title and body clickable and raises the text fitting caps.
     */
    var materialType: Int = 0
        private set
    /**
     * From the key_5 extra, with 0 treated as 5; reset() sets it to 5. Modes 1, 2 and 4 make image
     * views clickable, 2 adds the whole container, and 3 makes a container click close.
     */
    var clickMode: Int = 0
        private set
    /**
     * From key_15; also decides which layout receives the ad choices view.
     */
    private var hideTagLayout: Boolean = false
    /**
     * Not null if native ad is a view which can be added directly.
     */
    private var nativeAdView: View? = null
    /**
     * Resource id which set to [ImageView] as background.
     */
    private var placeholderResId: Int = 0
    /**
     * Default it is false
     */
    private var autoFit: Boolean = false
    /**
     * Set only for material type 12; onShown then runs animateLayoutWidths with progressPercent.
     */
    private var animateProgress: Boolean = false
    /**
     * Value of key_6, clamped to 0..100 in animateLayoutWidths, where 0 skips the animation.
     */
    private var progressPercent: Int = 0
    /**
     * Cover URL held while a created cover ImageView is used; reset() clears it.
     */
    private var imageUrl: String? = null
    /**
     * Primary clickable view.
     */
    private var clickTarget: View? = null
    /**
     * Various views that should be able to click.
     */
    private val clickableViews = ArrayList<View>()
    /**
     * Ad choices views of the current bind; cleared in reset().
     */
    private val extraViews = ArrayList<View>()
    /**
     * Filled at the end of each bind with the clickable views, the call-to-action and a click
     * target that differs from it; cleared in reset().
     */
    private val trackingViews = ArrayList<View>()
    /**
     * @see .clearPendingViews
     */
    private val pendingViews = ArrayList<View>()
    /**
     * Evaluated once at construction; when true, a MediaNativeAd without a media view makes
     * bindFromIntent throw.
     */
    private val isDebug = AdUtils.isDebug() || AdSwitch.isTestMode()
    /**
     * Key read from the key_1 extra of the current bind; cleared in reset().
     */
    private var currentKey: String? = null

    /**
     * A click on it removes the container from its parent and then closes; reset() reattaches this
     * binder as its listener.
     */
    var closeView: View? = null

    /**
     * Guards bindFromIntent. Title, icon layout, call-to-action, ad mark and at least one of the
     * two options layouts must be assigned, otherwise a RuntimeException stops the bind before any
     * state changes.
     */
    private fun checkRequiredViews() {
        if (titleView == null) {
            throw RuntimeException("atv is null...")
        }
        if (iconLayout == null) {
            throw RuntimeException("aiiv is null...")
        }
        if (callToActionView == null) {
            throw RuntimeException("aav is null...")
        }
        if (adMarkView == null) {
            throw RuntimeException("amiv is null...")
        }
        if (optionsLayout == null && optionsInTagLayout == null) {
            throw RuntimeException("accfl is null...")
        }
    }

    private fun clearPendingViews() {
        pendingViews.clear()
    }

    /**
     * Null views are ignored. On API 17 and up, the text direction is set to follow the locale
     * before the text is applied.
     */
    private fun setTextSafely(aTextView: TextView?, text: CharSequence?) {
        if (Build.VERSION.SDK_INT >= 17) {
            if (aTextView != null) {
                aTextView.textDirection = View.TEXT_DIRECTION_LOCALE
            }
        }
        if (aTextView != null) {
            aTextView.text = text
        }
    }

    /**
     * Empties the binder before each new bind and during release. It releases the SDK media view,
     * destroys the previous ad, detaches click listeners, clears the lists, nulls created image
     * views and empties the cover, icon and options layouts. It also restores visibility of the
     * container, nativeLayout, ad mark and loading view, so that a view-ad bind, which hides
     * nativeLayout, does not carry over into the next bind.
     */
    private fun reset() {
        adContainer.visibility = View.VISIBLE
        val ad = currentAd
        ad?.let {
            if (it is ISDKNativeAd) {
                // The media view is handed back before destroy() while it is still known;
                // mediaView is nulled further down.
                it.releaseMediaView(mediaView)
            }
            it.destroy()
        }
        currentAd = null
        materialType = 0
        // 5 is the same default that bindFromIntent uses when no click mode is given.
        clickMode = 5
        imageLoadListener = null

        for (clickableView in clickableViews) {
            clickableView.setOnClickListener(null)
        }
        clickableViews.clear()
        trackingViews.clear()

        autoFit = false
        progressPercent = 0
        imageUrl = null

        mediaView = null
        mainImage = null
        secondaryImage = null

        callToActionView?.setOnClickListener(null)
        clickTarget = null
        animateProgress = false
        // Drops an ad view that a previous view-ad bind added directly to the container.
        removeNativeAdView()

        coverLayout?.removeAllViews()
        coverLayout?.visibility = View.VISIBLE

        iconLayout?.removeAllViews()

        optionsLayout?.removeAllViews()
        optionsInTagLayout?.removeAllViews()

        nativeLayout?.visibility = View.VISIBLE
        adMarkView?.visibility = View.VISIBLE
        loadingView?.visibility = View.VISIBLE

        extraViews.clear()

        adContainer.setOnClickListener(null)
        // The listener is reapplied on each reset, so the close view keeps working across binds.
        closeView?.also {
            it.setOnClickListener(this)
        }

        clearPendingViews()
        currentKey = null
    }

    /**
     * Detaches the held ad view from whatever parent holds it, then also from adContainer, and
     * forgets it; does nothing when no ad view is held.
     */
    private fun removeNativeAdView() {
        val parent = nativeAdView?.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(nativeAdView)
        }
        if (nativeAdView != null) {
            adContainer.removeView(nativeAdView)
            nativeAdView = null
        }
    }

    /**
     * Looks up the ad stored under the key_1 extra, unwraps an ISpreadAd, and binds the result.
     * Returns false when nothing is found or the type is not handled, and true when the ad is
     * bound or the same ad is already bound. Throws from checkRequiredViews when required template
     * views are missing.
     */
    fun bindFromIntent(intent: Intent): Boolean {
        checkRequiredViews()
        val key = intent.getStringExtra("key_1")
        // The Elvis operator returns false when AdManager has no ad for the key.
        var adOrSpreadAd: Any? = AdManager.getInstance().getAd(key) ?: return false
        if (adOrSpreadAd is ISpreadAd) {
            adOrSpreadAd = adOrSpreadAd.getAd()
        }
        adOrSpreadAd ?: return false
        var adContent: IAdContent? = null
        if (adOrSpreadAd is IAdContent) {
            adContent = adOrSpreadAd
        }
        // Identity check: binding the same content twice is a no-op, so the views and listeners of
        // the earlier bind stay in place.
        if (currentAd != null) {
            if (adContent === currentAd) {
                // 已填充过
                return true
            }
        }
        // reset must run before the new fields are set, since it destroys currentAd and overwrites
        // materialType and clickMode.
        reset()
        // 广告内容
        val context = adContainer.context ?: AppContext.getContext()

        this.currentKey = key
        this.materialType = AdManager.getMaterialType(adOrSpreadAd)
        this.currentAd = adContent

        // Example: key_5 absent or 0 gives 5; key_5 = 3 stays 3 with material type 12 and becomes
        // 5 with any other type.
        this.clickMode = intent.getIntExtra("key_5", 5)
        if (this.clickMode == 0) {
            clickMode = 5
        }
        if (this.materialType == 12) {
            animateProgress = true
        } else if (clickMode == 3) {
            // click mode 3 is only kept for material type 12
            clickMode = 5
        }
        this.progressPercent = intent.getIntExtra("key_6", 0)
        // Text fitting is on unless the extra says otherwise; onShown reads this flag.
        this.autoFit = intent.getBooleanExtra("key_9", true)
        // Keeps the previous bind's placeholder when the extra is absent.
        this.placeholderResId = intent.getIntExtra("key_12", placeholderResId)
        this.hideTagLayout = intent.getBooleanExtra("key_15", false)
        if (hideTagLayout) {
            tagLayout?.visibility = View.GONE
        } else {
            tagLayout?.visibility = View.VISIBLE
        }
        // Cover height cap. useHeight defaults to 65% of the screen width, so 1080 px gives 702
        // px.
        val limitCoverHeight = intent.getBooleanExtra("key_7", false)
        val screenWidth = ScreenUtils.getScreenWidth(context)
        val useHeight = intent.getIntExtra("key_8", (screenWidth * 0.65).toInt())

        // 原生广告
        if (adOrSpreadAd is ISDKNativeAd) {
            // Texts and image URLs come from the same intent's extras. Missing ones default to
            // empty, and the call-to-action defaults to "Download".
            val extraData = intent.extras ?: Bundle.EMPTY
            val mainImageUrl = extraData.getString("bundle_key_1", "")
            val iconImageUrl = extraData.getString("bundle_key_2", "")
            @SuppressWarnings("unused") val starRating = extraData.getFloat("bundle_key_3", 0f)
            val callToAction = extraData.getString("bundle_key_4", "Download")
            val body = extraData.getString("bundle_key_5", "")
            val title = extraData.getString("bundle_key_6", "")
            // 设置封面图
            val layout = this.coverLayout
            if (layout != null) { // maybe null if no cover media layout
                layout.visibility = View.VISIBLE

                val loading = loadingView
                if (loading != null) {
                    // The placeholder is stretched to fill the cover and shows placeholderResId,
                    // with any earlier bitmap cleared, until media or the cover image arrives.
                    val loadingParams = loading.layoutParams
                    loadingParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    loadingParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    loading.setBackgroundResource(placeholderResId)
                    if (loading is ImageView) {
                        loading.setImageBitmap(null)
                    }
                }

                // Wrap content and centered, built to match the cover layout's type by
                // createLayoutParams.
                val coverLayoutParams = createLayoutParams(layout)
                val mAdMedia = adOrSpreadAd.getMediaView()
                this.mediaView = mAdMedia
                if (mAdMedia != null) {
                    // 移除占位视图
                    loading?.visibility = View.GONE

                    // Height choice: with limitCoverHeight, a minimum height of 800 and a
                    // useHeight of 702, the media gets 702. Without the limit, any non-zero
                    // minimum height is used, and a zero minimum keeps wrap content.
                    val mimHei = layout.minimumHeight
                    if (limitCoverHeight && mimHei > useHeight) {
                        coverLayoutParams.height = useHeight
                    } else if (mimHei != 0) {
                        coverLayoutParams.height = mimHei
                    }

                    layout.removeAllViews()
                    // The SDK prepares its view before the view is attached to the cover layout.
                    adOrSpreadAd.prepareView(mAdMedia)
                    layout.addView(mAdMedia, coverLayoutParams)
                }

                // With no media view, a cover ImageView is built from the URL, or the cover layout
                // is hidden when the URL is empty.
                if (mediaView == null) {
                    if (mainImageUrl.isNullOrEmpty()) {
                        layout.visibility = View.GONE
                    } else {
                        val mainImage = ImageView(context)
                        this.mainImage = mainImage

                        this.imageUrl = mainImageUrl
                        val scaleType = ImageView.ScaleType.FIT_CENTER
                        mainImage.scaleType = scaleType
                        mainImage.adjustViewBounds = true // set ImageView adjustViewBound=true
                        mainImage.maxWidth = screenWidth
                        if (limitCoverHeight) {
                            mainImage.maxHeight = useHeight
                        }
                        // A drawable the ad already holds is shown at once and reported as loaded.
                        // Otherwise loadImage fetches the URL and hides the loading view on
                        // success.
                        val d = adOrSpreadAd.getMainImageDrawable()
                        if (d != null) {
                            mainImage.setImageDrawable(d)
                            imageLoadListener?.onImageLoaded(mainImage, true)
                            loading?.visibility = View.GONE
                        } else {
                            // The override size is the screen width only when the cover height is
                            // limited.
                            loadImage(mainImageUrl, mainImage, scaleType, true, 0,
                                    if (limitCoverHeight) screenWidth else Int.MIN_VALUE)
                        }
                        layout.removeAllViews()
                        layout.addView(mainImage, coverLayoutParams)
                    }
                }
            }

            // In debug or test mode, a MediaNativeAd that produced no media view is treated as an
            // error.
            if (isDebug) {
                if (mediaView == null && adOrSpreadAd is MediaNativeAd) {
                    throw RuntimeException("fna not media view")
                }
            }

            // 设置icon 图片
            val iconWrapper = this.iconLayout
            if (iconWrapper != null) {
                val iconLayoutParams = createLayoutParams(iconWrapper,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)

                // The SDK's icon view is used when given; otherwise a plain ImageView becomes
                // secondaryImage and is filled below.
                val iconMedia = adOrSpreadAd.getIconView()
                val iconView: View
                if (iconMedia == null) {
                    // SDK 没有提供 icon 视图
                    val icon = ImageView(context)
                    this.secondaryImage = icon
                    iconView = icon
                } else {
                    iconView = iconMedia
                    adOrSpreadAd.prepareView(iconMedia)
                }
                iconWrapper.removeAllViews()
                iconWrapper.addView(iconView, iconLayoutParams)
            }

            // Only a created icon ImageView gets the placeholder and an image; an SDK icon view is
            // left as the SDK prepared it.
            val iconImage = this.secondaryImage
            iconImage?.apply {
                setBackgroundResource(placeholderResId)
                setImageBitmap(null)

                val d = adOrSpreadAd.getIconDrawable()
                if (d != null) {
                    background = null
                    setImageDrawable(d)
                    imageLoadListener?.onImageLoaded(this, true)
                } else {
                    // Icon loads leave loadingView alone and pass Int.MIN_VALUE as the override
                    // size.
                    loadImage(iconImageUrl, this, scaleType, false, 0, Int.MIN_VALUE)
                }
            }

            // 设置广告标
            val adChoiceIcon = adOrSpreadAd.getAdChoicesView()
            // Target: optionsLayout when the tag layout is hidden, otherwise optionsInTagLayout if
            // present, else optionsLayout. The view keeps its own layout params when it already
            // has them.
            if (adChoiceIcon != null) {
                val optionsTargetLayout = if (hideTagLayout)
                    this.optionsLayout else if (this.optionsInTagLayout != null)
                    this.optionsInTagLayout else this.optionsLayout
                optionsTargetLayout?.also { layout ->
                    val options = adChoiceIcon.layoutParams
                            ?: createLayoutParams(layout)
                    layout.removeAllViews()
                    adOrSpreadAd.prepareView(adChoiceIcon)
                    layout.addView(adChoiceIcon, options)
                }
                // Recorded even when no target layout exists.
                extraViews.add(adChoiceIcon)
            }

            // 三大文案
            setTextSafely(titleView, title)
            setTextSafely(bodyView, body)
            val target = this.callToActionView
            // The call-to-action text is written only when it is non-empty and the view is a
            // TextView; otherwise the view keeps its existing text.
            if (!TextUtils.isEmpty(callToAction) &&
                    (target != null && target is TextView)) {
                setTextSafely(target, callToAction)
            }
            // Runs after the image views are assigned, because the clickable set depends on
            // mainImage, mediaView and secondaryImage.
            collectClickableViews()

            // For native ads, the call-to-action becomes the target that performPrimaryClick
            // clicks.
            clickTarget = target

            // Unified and IFBNativeAd content hide the template's ad mark; the other listed types
            // leave it visible.
            if (adOrSpreadAd is UnifiedNativeAdConfig) {
                adMarkView?.visibility = View.GONE
            } else if (adOrSpreadAd is IFBNativeAd) {
                adMarkView?.visibility = View.GONE
            } else if (adOrSpreadAd is FBBannerAdContent) {
                // ad mark stays visible
            } else if (adOrSpreadAd is INativeAdContent) {
                // ad mark stays visible
            }

            if (adContent != null) {
                // A copy of the clickable list is passed, so later clears of clickableViews do not
                // change the list the ad received.
                adContent.registerViews(adContainer, target, ArrayList(clickableViews), this)
            }
        } else {
            // Reached only for content that is not an ISDKNativeAd; IMobSDKNativeAd content is
            // refused here.
            if (adOrSpreadAd is IMobSDKNativeAd) {
                return false
            }

            // Only IAdViewContent is bound as a ready-made view; in debug builds any other type
            // throws with its class name.
            if (adOrSpreadAd !is IAdViewContent) {
                // in debug mode, support only IAdViewContent ad
                if (AdUtils.isDebug()) {
                    throw RuntimeException("Unknown class:" + adOrSpreadAd.javaClass.getName())
                }
                return false
            }

            // The template is hidden because the SDK's own view takes its place.
            nativeLayout?.visibility = View.GONE

            if (nativeAdView != null) {
                adContainer.removeView(nativeAdView)
            }

            val adView = adOrSpreadAd.getAdView()
            this.nativeAdView = adView

            // nativeAdView is already null at this point, so a later reset has nothing to remove.
            if (adView == null) {
                return false
            }
            if (adContent != null) {
                adContent.registerViews(adContainer, adView, null, this)
            }
            clickTarget = adView

            collectClickableViews()

            var width = ViewGroup.LayoutParams.MATCH_PARENT
            var height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Express ads are added at their declared size; other views fill the width and wrap
            // their height.
            if (adView is NativeExpressAdView) {
                val size = adView.adSize
                width = size.getWidthInPixels(context)
                height = size.getHeightInPixels(context)
            }

            // detach from the old parent before adding
            val parent = adView.parent
            // A view still attached elsewhere must be detached first, because addView throws for a
            // child that already has a parent.
            if (parent != null && parent is ViewGroup) {
                parent.removeView(adView)
            }
            // center it
            if (adContainer is RelativeLayout) {
                (adContainer as RelativeLayout).gravity = Gravity.CENTER
            }
            adContainer.addView(adView, width, height)
        }

        // Tracking views are all clickable views, plus the call-to-action, plus the click target
        // when it differs from the call-to-action.
        if (clickableViews.isNotEmpty()) {
            trackingViews.addAll(clickableViews)
        }

        if (callToActionView != null) {
            trackingViews.add(callToActionView!!)
        }

        if (clickTarget != null && clickTarget !== callToActionView) {
            trackingViews.add(clickTarget!!)
        }

        adContainer.visibility = View.VISIBLE

        // Passing null raises both the ad mark and the options layout above children added later,
        // such as an ad view.
        bringViewsToFront(null)
        return true
    }

    /**
     * Builds params that match the parent's layout type and center the child; any other ViewGroup
     * gets plain params with no centering.
     */
    private fun createLayoutParams(parent: ViewGroup,
                                   w: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                                   h: Int = ViewGroup.LayoutParams.WRAP_CONTENT): ViewGroup.LayoutParams {
        return when (parent) {
            is LinearLayout ->
                LinearLayout.LayoutParams(w, h).apply {
                    gravity = Gravity.CENTER
                }
            is RelativeLayout ->
                RelativeLayout.LayoutParams(w, h).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            is FrameLayout ->
                FrameLayout.LayoutParams(w, h).apply {
                    gravity = Gravity.CENTER
                }
            else ->
                ViewGroup.LayoutParams(w, h)
        }
    }

    /**
     * Raises the ad mark and the options layout within adContainer, and does nothing when the
     * target is one of them. bringChildToFront only reorders direct children of adContainer.
     */
    fun bringViewsToFront(target: View?) {
        // 调整正确的 顺序
        if (target === adMarkView || target === optionsLayout) {
            return
        }
        adMarkView?.also {
            adContainer.bringChildToFront(it)
        }
        optionsLayout?.also {
            adContainer.bringChildToFront(it)
        }
    }

    /**
     * Splits the call-to-action row between the call-to-action and the cancel view by percent.
     * Both views must exist. The cancel view is hidden at once and only shown again when the
     * pre-draw pass measures a non-zero call-to-action width. The percent is clamped to 0..100,
     * and 0 leaves the cancel view hidden.
     */
    fun animateLayoutWidths(percent: Int) {
        if (this.cancelView == null) {
            return
        }
        cancelView?.also {
            it.visibility = View.GONE
        }

        if (this.callToActionView == null) {
            return
        }

        val rate = Math.max(0, Math.min(100, percent))
        if (rate == 0) {
            return
        }

        val oldVto = this.adContainer.viewTreeObserver
        // The work waits for the next pre-draw so that measuredWidth is known. The listener
        // removes itself on its first call, from the container's observer if that is still alive,
        // otherwise from the call-to-action's.
        oldVto?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

            override fun onPreDraw(): Boolean {
                val installView = this@NativeAdBinder.callToActionView
                val cancelView = this@NativeAdBinder.cancelView

                when {
                    oldVto != null && oldVto.isAlive -> oldVto.removeOnPreDrawListener(this)
                    installView != null -> installView.viewTreeObserver?.removeOnPreDrawListener(this)
                }

                if (installView == null) {
                    return false
                }

                val installWidth = installView.measuredWidth
                if (installWidth == 0) {
                    return false
                }

                cancelView?.visibility = View.VISIBLE

                val installLp = cancelView?.layoutParams
                val targetLp = installView.layoutParams

                // Worked example at density 2: a 300 px call-to-action gives a total of 290 (5 dp
                // less). A 100 px label plus 20 px padding gives 120, and a 60 px cancel label
                // plus padding gives 80.
                val desireTotalWidth = (installWidth - ScreenUtils.dpToPx(AppContext.getContext(), 5f)).toFloat()

                val padding = ScreenUtils.dpToPx(AppContext.getContext(), 10f)

                val desireOriginWidth: Float =
                        if (installView is TextView) {
                            val paint = installView.paint
                            val tip = if (installView.text == null) "" else installView.text.toString()
                            paint.measureText(tip) + padding
                        } else {
                            0.toFloat()
                        }

                val desireCancelWidth: Float =
                        if (cancelView is TextView) {
                            val paint = cancelView.paint
                            val tip = if (cancelView.text == null) "" else cancelView.text.toString()
                            paint.measureText(tip) + padding
                        } else {
                            0.toFloat()
                        }

                // With rate 30: the call-to-action width is max(120, min(210, 203)) = 203. It
                // never drops below its own label width and never leaves less room than the cancel
                // label needs.
                targetLp.width = Math.max(desireOriginWidth,
                        Math.min(desireTotalWidth - desireCancelWidth,
                                (desireTotalWidth * (100 - rate)) / 100)).toInt()

                if (installLp != null) {
                    // The cancel width is min(170, max(80, 87)) = 87: at least its own label, at
                    // most what the call-to-action label leaves over.
                    installLp.width = Math.min(desireTotalWidth - desireOriginWidth,
                            Math.max(desireCancelWidth, desireTotalWidth * rate / 100)).toInt()
                }

                // The params object was changed in place; assigning it requests a new layout, and
                // the cancel view now routes clicks to onClick, which closes.
                cancelView?.apply {
                    layoutParams = installLp
                    setOnClickListener(this@NativeAdBinder)
                }
                // Returning false cancels this frame's drawing, so the new widths are laid out
                // before anything is drawn.
                return false
            }
        })
    }

    /**
     * Rebuilds the clickable list for the current clickMode and points every entry at onClick. In
     * mode 3 only the container gets the listener, without joining the list, so its clicks close
     * instead.
     */
    protected fun collectClickableViews() {
        clickableViews.clear()

        if (1 == clickMode
                || 4 == clickMode
                || 2 == clickMode) {
            mainImage?.also {
                clickableViews.add(it)
            }
            mediaView?.also {
                clickableViews.add(it)
            }
            secondaryImage?.also {
                clickableViews.add(it)
            }
            // Material type 23 also makes the title and body clickable.
            if (this.materialType == 23) {
                titleView?.also {
                    clickableViews.add(it)
                }
                bodyView?.also {
                    clickableViews.add(it)
                }
            }
        }
        // 整个广告区域
        if (clickMode == 2) {
            // The whole container joins the clickable list, so its clicks run the primary click
            // like an image click.
            clickableViews.add(this.adContainer)
        } else if (clickMode == 3) {
            // 只允许点击整个广告区域
            this.adContainer.setOnClickListener(this)
        }

        for (clickableView in clickableViews) {
            clickableView.setOnClickListener(this)
        }
    }

    /**
     * Run from onShown when autoFit is set. Registers one-shot pre-draw listeners. The title
     * listener shortens or shrinks an overflowing title and hides the body; the body listener
     * hides the body when its text overflows. Both read sizes only after layout.
     */
    fun applyTextFitting() {
        val atv = this.titleView
        if (atv != null && atv.visibility == View.VISIBLE) {
            val oldVto = this.adContainer.viewTreeObserver
            oldVto?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                override fun onPreDraw(): Boolean {
                    val titleView = this@NativeAdBinder.titleView

                    when {
                        oldVto != null && oldVto.isAlive -> oldVto.removeOnPreDrawListener(this)
                        titleView != null -> titleView.viewTreeObserver?.removeOnPreDrawListener(this)
                    }
                    if (titleView == null) {
                        return false
                    }
                    // Character cap for the fit check: 26, or 36 for material type 23.
                    var fitLength = 26
                    if (materialType == 23) {
                        fitLength = 36
                    }
                    // An overflowing title hides the body and sets skipTextFade, which also stops
                    // the body listener.
                    if (!textFits(titleView, fitLength)) {
                        skipTextFade = true
                        if (bodyView != null) {
                            bodyView!!.visibility = View.GONE
                        }

                        val width = titleView.measuredWidth
                        val curLines = titleView.maxLines
                        val paint = titleView.paint

                        var title = titleView.text.toString()
                        var width2 = paint.measureText(title).toInt()

                        // Example: width 400, maxLines 1 and 900 px of text give 2.25 lines, so
                        // fitting continues. A ratio of at most maxLines, or a zero width, ends
                        // here.
                        if (width == 0||(width2 * 1.0 / width <= curLines)) {
                            return false
                        }
                        // Titles longer than fitLength - 3 characters are cut and given an
                        // ellipsis, so a cap of 26 yields 23 + 3 = 26 characters.
                        if (title.length > fitLength - 3) {
                            title = title.substring(0, fitLength - 3) + "..."
                            titleView.text = title
                        }

                        var textSize = paint.textSize
                        val textDecrement = ScreenUtils.spToPx(2f).toFloat()
                        val minSize = ScreenUtils.spToPx(10f).toFloat()
                        // shrink the text; below the minimum size fall back to more lines
                        do {
                            // Each step lowers the size by 2 sp and remeasures. Below 10 sp the
                            // title becomes multi-line with width2 / width + 1 lines, for example
                            // 900 / 400 + 1 = 3.
                            textSize -= textDecrement
                            if (textSize < minSize) {
                                titleView.isSingleLine = false
                                val newLines = width2 / width + 1
                                titleView.maxLines = newLines
                                break
                            }
                            paint.textSize = textSize
                            width2 = paint.measureText(title).toInt()
                        } while (width2 * 1.0 / width > curLines)

                        // The size reached in the loop is applied to the view in pixels.
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                        titleView.text = title
                    }
                    return false
                }
            })
        }
        // skipTextFade is checked again inside the listener, because the title listener may set it
        // first in the same pre-draw pass.
        if (!skipTextFade && this.bodyView != null && this.bodyView!!.visibility == View.VISIBLE) {
            val oldVto = this.adContainer.viewTreeObserver
            oldVto?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                override fun onPreDraw(): Boolean {
                    val bodyView = this@NativeAdBinder.bodyView

                    when {
                        oldVto != null && oldVto.isAlive -> oldVto.removeOnPreDrawListener(this)
                        bodyView != null -> bodyView.viewTreeObserver?.removeOnPreDrawListener(this)
                    }
                    if (bodyView == null) {
                        return false
                    }
                    if (bodyView.visibility == View.GONE || skipTextFade) {
                        return false
                    }
                    // Body cap: 78 characters, or 96 for material type 23.
                    var fitLength = 78
                    if (materialType == 23) {
                        fitLength = 96
                    }
                    if (!textFits(bodyView, fitLength)) {
                        skipTextFade = true
                        bodyView.visibility = View.GONE
                    }
                    return false
                }
            })
        }
    }

    /**
     * Cuts the text to maxLength characters and checks that its single-line width fits in maxLines
     * widths. For example, 700 px of text in 400 px with 2 lines gives 1.75, which fits. A zero
     * measured width counts as not fitting.
     */
    private fun textFits(view: TextView, maxLength: Int): Boolean {
        val lines = view.maxLines
        val width = view.measuredWidth
        if (width == 0) {
            return false
        }
        val paint = view.paint
        var text = view.text.toString()
        text = if (text.length > maxLength) text.substring(0, maxLength) else text
        val textW = paint.measureText(text).toInt()
        return (textW * 1.0 / width <= lines)
    }

    /**
     * Clicks the stored target, or else the call-to-action, then reports a click to the current ad
     * in every case, even when both views are null.
     */
    fun performPrimaryClick() {
        if (clickTarget != null) {
            clickTarget!!.performClick()
        } else if (this.callToActionView != null) {
            this.callToActionView!!.performClick()
        }
        currentAd?.let {
            it.onAdClicked()
        }
    }

    /**
     * close starts as true. A click on the container in mode 3, or on the cancel view, finishes
     * the host activity and releases. Clicks on clickable views run the primary click and keep the
     * ad open. The close view first removes the container from its parent and then closes. Any
     * other view does nothing. Exceptions are printed and swallowed.
     */
    override fun onClick(v: View) {
        try {
            // container in click mode 3 and the cancel view close directly
            var close = true
            if ((v !== adContainer || clickMode != 3) && cancelView !== v) {
                if (clickableViews.contains(v)) {
                    performPrimaryClick()
                    close = false
                } else if (v === closeView) {
                    val parent = adContainer.parent
                    if (parent is ViewGroup) {
                        parent.removeView(adContainer)
                    }
                } else {
                    close = false
                }
            }
            if (close) {
                val context = adContainer.context
                if (context is Activity) {
                    context.finish()
                }
                release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Call after the ad is shown; both steps depend on flags set by bindFromIntent.
     */
    fun onShown() {
        if (autoFit) {
            applyTextFitting()
        }
        if (animateProgress) {
            animateLayoutWidths(progressPercent)
        }
    }

    /**
     * Detaches the container from its parent ViewGroup, if it has one.
     */
    fun removeFromParent() {
        val parent = adContainer.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(adContainer)
        }
    }

    /**
     * Cancels image loads on the created cover and icon views, ignoring loader errors, then resets
     * and hides the container; bindFromIntent can be called again afterwards.
     */
    fun release() {
        val context = adContainer.context
        try {
            if (this.mainImage != null && context != null) {
                ImageLoader.clear(context, mainImage!!)
            }
            if (this.secondaryImage != null && context != null) {
                ImageLoader.clear(context, secondaryImage!!)
            }
        } catch (e: Exception) {
        }

        reset()

        adContainer.visibility = View.GONE
    }

    /**
     * Loads url into imageView with the placeholder. On failure it clears the view and retries on
     * the main thread, with attempts at loadTimes 0, 1 and 2; after that the listener gets false.
     * Empty URLs, restricted contexts and destroyed activities are skipped without a callback.
     */
    private fun loadImage(url: String?, imageView: ImageView, scaleType: ImageView.ScaleType,
                          hideLoading: Boolean, loadTimes: Int, overrideSize: Int) {
        val context = adContainer.context
        if (TextUtils.isEmpty(url) || context == null) {
            return
        }
        if ((context.isRestricted)
                || (Build.VERSION.SDK_INT >= 17
                        && context is Activity
                        && context.isDestroyed)) {
            return
        }
        if (loadTimes >= 3) {
            imageLoadListener?.onImageLoaded(imageView, false)
            return
        }
        ImageLoader.getInstance().with(context).load(url).override(overrideSize).placeholder(placeholderResId).prepare().listener(
                object : ImageLoader.LoadListener<Any>() {
                    override fun onLoadFailed(e: Exception?, o: Drawable?): Boolean {
                        // retry on the main thread
                        ThreadUtils.post(Runnable {
                            try {
                                ImageLoader.clear(context, imageView)
                            } catch (e1: Exception) {
                                return@Runnable
                            }

                            loadImage(url, imageView, scaleType, hideLoading, loadTimes + 1, overrideSize)
                        })
                        return false
                    }

                    override fun onResourceReady(resource: Any): Boolean {
                        // Scale type and background are applied only on success; hideLoading is
                        // true only for the cover image.
                        imageView.scaleType = scaleType
                        imageView.setBackground(null)
                        if (hideLoading) {
                            loadingView?.visibility = View.GONE
                        }
                        imageLoadListener?.onImageLoaded(imageView, true)
                        return false
                    }
                }).into(imageView)

    }

    /**
     * Gets true when an image is shown from a drawable or after a load, and false after the third
     * failed load.
     */
    interface ImageLoadListener {
        fun onImageLoaded(imageView: ImageView, success: Boolean)
    }

    companion object {
        /**
         * Keys of the map passed to create; each names one template view.
         */
        private const val AMT_NATIVE_LAYOUT = "amt_1"
        private const val AMT_TITLE = "amt_2"
        private const val AMT_BODY = "amt_3"
        private const val AMT_ICON_IMAGE = "amt_4"
        private const val AMT_CALL_TO_ACTION = "amt_5"
        private const val AMT_COVER_LAYOUT = "amt_6"
        private const val AMT_AD_MARK_IMAGE = "amt_7"
        private const val AMT_OPTIONS_LAYOUT = "amt_8"
        private const val AMT_OPTIONS_LAYOUT_IN_TAG = "amt_9"
        private const val AMT_LOADING_VIEW = "amt_10"
        private const val AMT_CALL_TO_ACTION_CANCEL = "amt_11"
        private const val AMT_RATE_BAR = "amt_12"
        private const val AMT_AD_CLOSE = "amt_13"
        private const val AMT_TAG_LAYOUT = "amt_14"

        /**
         * Binds to the template's fixed resource ids.
         */
        fun createWithDefaultIds(adContainer: ViewGroup): NativeAdBinder {
            val ids = mutableMapOf<String, Int>().also {
                it[AMT_NATIVE_LAYOUT] = R.id.native_layout
                it[AMT_TITLE] = R.id.title
                it[AMT_BODY] = R.id.body
                it[AMT_ICON_IMAGE] = R.id.icon_layout
                it[AMT_CALL_TO_ACTION] = R.id.call_to_action
                it[AMT_COVER_LAYOUT] = R.id.cover_layout
                it[AMT_AD_MARK_IMAGE] = R.id.ad_mark
                it[AMT_OPTIONS_LAYOUT] = R.id.options_layout
                it[AMT_OPTIONS_LAYOUT_IN_TAG] = R.id.options_layout_in_tag
                it[AMT_LOADING_VIEW] = R.id.loading
                it[AMT_CALL_TO_ACTION_CANCEL] = R.id.call_to_action_cancel
                it[AMT_RATE_BAR] = R.id.rating_bar
                it[AMT_AD_CLOSE] = R.id.ad_close
                it[AMT_TAG_LAYOUT] = R.id.tag_layout
            }
            return create(adContainer, ids)
        }

        /**
         * A missing key or an id of -1 means the template has no such view, and null is returned
         * without a lookup.
         */
        private fun <T : View> findMaterialView(adContainer: ViewGroup, materialType2IdRes: Map<String, Int>, materialName: String): T? {
            val id = materialType2IdRes[materialName]
            return if (id == null || id == -1) {
                null
            } else {
                adContainer.findViewById(id)
            }
        }

        /**
         * Resolves each template view by id from the map. Views that must be a ViewGroup, TextView
         * or RatingBar are cast with as?, so a view of another type becomes null.
         */
        fun create(adContainer: ViewGroup, materialType2IdRes: Map<String, Int>) : NativeAdBinder {
            val adViewHolder = NativeAdBinder(adContainer)
            adViewHolder.apply {
                nativeLayout = findMaterialView<View>(adContainer, materialType2IdRes, AMT_NATIVE_LAYOUT) as? ViewGroup
                titleView = findMaterialView<View>(adContainer, materialType2IdRes, AMT_TITLE) as? TextView
                bodyView = findMaterialView<View>(adContainer, materialType2IdRes, AMT_BODY) as? TextView
                iconLayout = findMaterialView(adContainer, materialType2IdRes, AMT_ICON_IMAGE)
                callToActionView = findMaterialView(adContainer, materialType2IdRes, AMT_CALL_TO_ACTION)
                coverLayout = findMaterialView<View>(adContainer, materialType2IdRes, AMT_COVER_LAYOUT) as? ViewGroup
                adMarkView = findMaterialView(adContainer, materialType2IdRes, AMT_AD_MARK_IMAGE)
                optionsLayout = findMaterialView<View>(adContainer, materialType2IdRes, AMT_OPTIONS_LAYOUT) as? ViewGroup
                optionsInTagLayout = findMaterialView<View>(adContainer, materialType2IdRes, AMT_OPTIONS_LAYOUT_IN_TAG) as? ViewGroup
                loadingView = findMaterialView(adContainer, materialType2IdRes, AMT_LOADING_VIEW)
                cancelView = findMaterialView(adContainer, materialType2IdRes, AMT_CALL_TO_ACTION_CANCEL)
                ratingBar = findMaterialView<View>(adContainer, materialType2IdRes, AMT_RATE_BAR) as? RatingBar
                closeView = findMaterialView(adContainer, materialType2IdRes, AMT_AD_CLOSE)
                tagLayout = findMaterialView<View>(adContainer, materialType2IdRes, AMT_TAG_LAYOUT) as? ViewGroup
            }
            return adViewHolder
        }
    }
}
