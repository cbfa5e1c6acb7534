/*
 * Shows a looping, auto-advancing banner carousel whose items are picked by the banner style from
 * AppConfigStore, with one nav dot per item when there are several. After inflation, the view
 * finds the pager and dot row, then setupViewPager builds one reusable page view per item and an
 * adapter that reports a very large count so virtual positions wrap onto items by modulo.
 * Auto-scroll runs on a Handler that only startAutoScroll creates, so the attach and page-selected
 * hooks do nothing before that call. Each page selection restarts the 3.5 s delay, so a manual
 * swipe also resets the timer.
 */
package com.syneno.ui.view

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.absbase.utils.ScreenUtils
import com.bumptech.glide.Glide
import com.syneno.R
import com.syneno.app.AppConfigStore
import com.syneno.function.download2.DownloadCallback
import com.syneno.function.download2.TaskInfo
import com.syneno.function.download.FileDownloader

class CarouselView : FrameLayout, ViewPager.OnPageChangeListener {

  companion object {
    /**
     * Delay in milliseconds between automatic advances, and between any page selection and the
     * next advance.
     */
    private const val AUTO_SCROLL_INTERVAL = 3500L
    /**
     * Type codes compared with BannerBean.type to choose the page view class and how its content
     * is loaded.
     */
    private const val TYPE_VIDEO = 3
    private const val TYPE_IMAGE = 4
  }

  private lateinit var viewPager: ViewPager
  private lateinit var pagerAdapter: PagerAdapter
  private lateinit var navDotLayout: LinearLayout

  private var currentPosition = 0

  private var handler: Handler? = null

  /**
   * Item list for style 2, where the video sits second among three images.
   */
  private val videoBanners = arrayListOf(
      BannerBean(TYPE_IMAGE, R.drawable.premium_banner_01),
      BannerBean(TYPE_VIDEO, url = "v/dyn.mp4"),
      BannerBean(TYPE_IMAGE, R.drawable.premium_banner_02),
      BannerBean(TYPE_IMAGE, R.drawable.premium_banner_03)
  )

  private val imageBanners = arrayListOf(
      BannerBean(TYPE_IMAGE, R.drawable.premium_banner_01),
      BannerBean(TYPE_IMAGE, R.drawable.premium_banner_02),
      BannerBean(TYPE_IMAGE, R.drawable.premium_banner_03)
  )
  /**
   * Items actually shown; it is filled once in setupViewPager, and its size drives the page count,
   * the number of dots and every modulo.
   */
  private var currentItems: ArrayList<BannerBean> = ArrayList()

  /**
   * One view per item, at the same index as currentItems; the views are reused for every virtual
   * page of their item.
   */
  private val imageViews = ArrayList<View>()
  private val autoScrollTask = AutoScrollTask()

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,
      defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

  override fun onFinishInflate() {
    super.onFinishInflate()
    // initViews must run first because setupViewPager writes into navDotLayout and viewPager; both
    // need the inflated children, so this runs after inflation rather than in the constructors.
    initViews()
    setupViewPager()
  }

  private fun initViews() {
    navDotLayout = findViewById(R.id.ll_nav_dot)
    viewPager = findViewById(R.id.vp_carouse)
    viewPager.addOnPageChangeListener(this)
  }

  /**
   * On a successful download the view is shown and loops the downloaded file, a download error
   * falls back to loadImageBanner, and the last branch plays the bundled video at banner.url.
   */
  private fun playVideo(view: MediaView, banner: BannerBean) {
    if (!TextUtils.isEmpty("")) {
      FileDownloader.downloadToDefaultDir("", object : DownloadCallback {
        override fun onComplete(taskInfo: TaskInfo) {
          if (taskInfo.isSuccess) {
            view.visibility = VISIBLE
            view.setDataSource(taskInfo.filePath)
            view.setLooping(true)
            view.play()
          }
        }

        override fun onError(e: java.lang.Exception) {
          loadImageBanner(view, banner)
        }
      })
    } else if (!TextUtils.isEmpty("")) {
      loadImageBanner(view, banner)
    } else {
      playLocalVideo(view, banner)
    }
  }

  private fun playLocalVideo(view: MediaView, banner: BannerBean) {
    // Makes the media view visible, then loops the path in banner.url through setAssertDataSource.
    view.visibility = VISIBLE
    view.setAssertDataSource(banner.url)
    view.setLooping(true)
    view.play()
  }

  /**
   * A downloaded file that decodes to a bitmap becomes the still image; a failed download, an
   * undecodable file or the last branch all end in playLocalVideo.
   */
  private fun loadImageBanner(view: MediaView, banner: BannerBean) {
    if (!TextUtils.isEmpty("")) {
      FileDownloader.downloadToDefaultDir("", object : DownloadCallback {
        override fun onComplete(taskInfo: TaskInfo) {
          val bitmap =
              if (taskInfo.isSuccess) BitmapFactory.decodeFile(taskInfo.filePath) else null
          if (bitmap != null) {
            view.setDefaultImage(bitmap)
          } else {
            playLocalVideo(view, banner)
          }
        }

        override fun onError(e: Exception) {
          playLocalVideo(view, banner)
        }
      })
    } else {
      playLocalVideo(view, banner)
    }
  }

  private fun setDefaultBanner(view: MediaView, banner: BannerBean) {
    // The static drawable is set first so the page has a picture while the video source is being
    // resolved.
    view.setDefaultImage(R.drawable.main_premium_banner)
    playVideo(view, banner)
  }

  private fun setupViewPager() {
    // Style 1 shows only image banners, style 2 also includes the video banner
    when (AppConfigStore.getSubscriptBannerStyle()) {
      // Any other style value leaves currentItems empty, so no views or dots are built and the
      // adapter count is 0.
      1 -> currentItems.addAll(imageBanners)
      2 -> currentItems.addAll(videoBanners)
    }
    val count = currentItems.size
    val radius = ScreenUtils.dpToPx(context, 5f)
    currentItems.forEach { item ->
      val view =
          if (item.type == TYPE_IMAGE) ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
          } else LayoutInflater.from(context).inflate(R.layout.layout_media_view, null) as MediaView
      view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT)
      imageViews.add(view)
      // Dots exist only for more than one item; the first dot added starts selected, matching page
      // 0.
      if (count > 1) {
        val imageView = ImageView(context)
        // radius serves as both the dot size and its left margin, giving 5 dp dots with 5 dp gaps.
        val params = LinearLayout.LayoutParams(radius, radius).apply { setMargins(radius, 0, 0, 0) }
        imageView.layoutParams = params
        imageView.setImageResource(
            if (navDotLayout.childCount == 0) R.drawable.shape_carousel_dot_select_bg
            else R.drawable.shape_carousel_dot_normal_bg)
        navDotLayout.addView(imageView)
      }
    }
    pagerAdapter = object : PagerAdapter() {
      override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
      }

      override fun getCount(): Int {
        // With several items the count is Int.MAX_VALUE / 2, so swiping and auto-advance
        // practically never reach an end; a single item gives a count of 1 and no wrapping.
        return if (currentItems.size > 1) Int.MAX_VALUE / 2 else currentItems.size
      }

      override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Maps a virtual page to its item; for example, with 4 items position 9 gives index 1.
        var realPosition = position % currentItems.size
        if (realPosition < 0) {
          realPosition = currentItems.size + position
        }
        val view = imageViews[realPosition]
        // The same view serves every virtual page of one item, so it is detached from its current
        // parent first, because addView throws for a child that already has a parent.
        val parent = view.parent as? ViewGroup
        parent?.removeView(view)
        container.addView(view)
        val bannerBean = currentItems[realPosition]
        when (bannerBean.type) {
          TYPE_VIDEO -> {
            if (view is MediaView) {
              // This runs on each instantiation, so the video setup starts again whenever its page
              // is rebuilt.
              setDefaultBanner(view, bannerBean)
            }
          }
          TYPE_IMAGE -> {
            if (view is ImageView) {
              Glide.with(context).load(bannerBean.resId).into(view)
            }
          }
        }
        return view
      }

      override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
      }
    }
    viewPager.adapter = pagerAdapter
    // Page 0 maps to item 0, which matches the dot already marked selected.
    viewPager.currentItem = 0
  }


  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
  }

  override fun onPageSelected(position: Int) {
    // The dot index is the page modulo the dot count; for example, with 3 dots position 7 selects
    // dot 1, and the dot of the previous position is reset.
    val count = navDotLayout.childCount
    (navDotLayout.getChildAt(position % count) as? ImageView)?.setImageResource(
        R.drawable.shape_carousel_dot_select_bg)
    (navDotLayout.getChildAt(currentPosition % count) as? ImageView)?.setImageResource(
        R.drawable.shape_carousel_dot_normal_bg)
    currentPosition = position
    // Clearing first and then posting makes the next advance come a full interval after this
    // selection.
    handler?.removeCallbacksAndMessages(null)
    handler?.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL)
  }

  override fun onPageScrollStateChanged(state: Int) {
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Restarts the delay after reattaching; nothing happens before startAutoScroll has created the
    // handler.
    handler?.removeCallbacksAndMessages(null)
    handler?.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL)
  }

  override fun onDetachedFromWindow() {
    // Drops pending advances so the task stops driving the pager while the view is off screen.
    handler?.removeCallbacksAndMessages(null)
    super.onDetachedFromWindow()
  }

  fun startAutoScroll() {
    // Auto-scroll runs only after this call, which creates the main-looper Handler the first time.
    if (handler == null) {
      handler = Handler(context.mainLooper)
    }
    handler?.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL)
  }

  private inner class AutoScrollTask : Runnable {
    override fun run() {
      // Advances one page, which also fires onPageSelected, and then posts itself again.
      viewPager.currentItem = viewPager.currentItem + 1
      handler?.postDelayed(this, AUTO_SCROLL_INTERVAL)
    }
  }

}
