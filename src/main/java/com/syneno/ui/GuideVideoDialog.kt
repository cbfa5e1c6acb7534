/*
 * Shows a tutorial dialog with a title, an HTML-unescaped description, an optional tinted icon and
 * a looping guide video whose width comes from a dimension resource and whose height follows the
 * video's aspect ratio. The views are looked up once in init and then filled by bindData. bindData
 * plays a video file that is already on disk, or hands the dialog's VideoView to loadVideo, which
 * downloads the file and then starts playback. A preview image stays as the VideoView background
 * until the first video frame renders. setListener must be called before the dialog is closed,
 * because both ways of closing call the lateinit listener.
 */
package com.syneno.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.VideoView
import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.ui.widget.RippleTextView
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.FileUtils
import com.syneno.R
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.download.FileDownloader
import com.syneno.function.download2.DownloadCallback
import com.syneno.function.download2.TaskInfo
import com.syneno.glide.GlideImageLoader
import java.io.File

class GuideVideoDialog @JvmOverloads constructor(context: Context) : BaseDialog(context) {
    private var titleTypeView: RippleTextView? = null
    private var descriptionView: RippleTextView? = null
    private var tryItNowButton: RippleTextView? = null
    private var videoView: VideoView? = null
    private var iconView: RippleImageView? = null
    private var guideImageView: ImageView? = null
    private var closeButton: ImageView? = null
    private var buttonLayout: LinearLayout? = null
    private lateinit var listener: CancelListener
    private var showIcon = false

    // Callers bind the data before show, so the views are built here rather than on first show.
    init {
        create()
    }

    /**
     * Hides the guide image and reuses the try-it-now button as a close button; the button
     * layout's click dismisses the dialog first and only then notifies the listener.
     */
    override fun init(context: Context) {
        super.init(context)
        setContentView(R.layout.pe_guide_video_item)
        iconView = findViewById(R.id.title_icon)
        titleTypeView = findViewById(R.id.title_type)
        descriptionView = findViewById(R.id.guide_description)
        tryItNowButton = findViewById(R.id.guide_try_it_now)
        videoView = findViewById(R.id.guide_video_view)
        guideImageView = findViewById(R.id.iv_guide)
        closeButton = findViewById(R.id.iv_close)
        buttonLayout = findViewById(R.id.btn_layout)

        guideImageView?.visibility = View.GONE
        tryItNowButton?.visibility = View.VISIBLE
        tryItNowButton?.text = context.resources.getString(R.string.guide_text_close)

        buttonLayout?.setOnClickListener {
            dismiss()
            listener.onCancelClick()
        }
    }


    /**
     * Cancelling also ends in onCancelClick, so the listener gets the same callback whether the
     * dialog is cancelled or closed from the button layout.
     */
    override fun cancel() {
        super.cancel()
        listener.onCancelClick()
    }

    fun bindData(data: TutorialLocalDataBean) {
        // The fallback colour only tints the resource icon; an icon that Glide later loads from
        // the URL is placed into the same ImageView.
        val color = data.color ?: DimenUtils.getColor(R.color.guide_icon_color)
        if (showIcon && iconView != null) {
            iconView?.visibility = View.VISIBLE
            val resIcon: Drawable? = DimenUtils.getDrawable(data.resIconId)
            if (resIcon != null) {
                iconView?.setImageDrawable(resIcon)
                iconView?.setColorFilter(color)
            }
            val defaultSmallImgUrl = data.defaultSmallImgUrl
            if (defaultSmallImgUrl != null) {
                GlideImageLoader.load(defaultSmallImgUrl, iconView)
            }
        } else {
            iconView?.visibility = View.GONE
        }

        val titleResId = data.titleResId
        // A string resource id takes precedence over the raw title, and a null title becomes an
        // empty string; the description follows the same rule.
        val titleType = if (titleResId != null) DimenUtils.getString(titleResId) else data.title
        titleTypeView?.text = if (titleType == null) "" else titleType

        val detailedResId = data.detailedResId
        val desc = if (detailedResId != null) DimenUtils.getString(detailedResId) else data.detailed
        // unescapeHtml4 turns entities such as &amp; into their characters before the text is
        // shown.
        descriptionView?.text = org.apache.commons.text.StringEscapeUtils.unescapeHtml4(if (desc == null) "" else desc)

        val defaultBigImgUrl = data.defaultBigImgUrl
        // Without a video view, binding stops after the texts, so neither the preview image nor
        // the video is set up.
        videoView ?: return

        // A resImgId of -1 means there is no bundled preview image.
        if (data.resImgId != -1) {
            DimenUtils.getDrawable(data.resImgId)?.let {
                videoView?.background = it
            }
        }
        if (defaultBigImgUrl != null) {
            val resources = videoView?.context?.resources
            GlideImageLoader.loadBitmap(videoView?.context, defaultBigImgUrl, object : GlideImageLoader.ImageLoadCallback {
                override fun onLoadSuccess(result: Any?) {
                    if (result is Bitmap) {
                        val drawable = BitmapDrawable(resources, result)
                        // Keep the preview image only while the video is not playing yet
                        if (!videoView?.isPlaying!!) {
                            videoView?.background = drawable
                        }
                    }
                }
            }
            )
        }

        if (data.url.isNotEmpty()) {
            val videoWidth = data.videoWidth
            val videoHeight = data.videoHeight
            val width = DimenUtils.getDimension(R.dimen.guide_video_width)
            // The height keeps the video's aspect ratio: with a width of 300 and a 1280x720 video,
            // 300 * (720 / 1280) = 168.75, which toInt truncates to 168.
            val height = width * (videoHeight.toFloat() / videoWidth.toFloat())
            val lp = videoView?.layoutParams
            lp?.width = width.toInt()
            lp?.height = height.toInt()

            val isVideoExists = FileUtils.exists(data.path)

            videoView?.setOnCompletionListener(NoOpCompletionListener)
            videoView?.setOnPreparedListener { mp ->
                mp.isLooping = true
                videoView?.start()
            }
            videoView?.setOnErrorListener(NoOpErrorListener)
            // The first rendered frame clears the preview background so it no longer shows behind
            // the video.
            videoView?.setOnInfoListener { _: MediaPlayer?, what: Int, extra: Int ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView?.background = null
                }
                true
            }
            // Any playback still running from an earlier bind is stopped before a new path is set.
            if (videoView?.isPlaying!!) videoView?.stopPlayback()
            when {
                isVideoExists -> {
                    videoView?.setVideoPath(data.path)
                    videoView?.start()
                }
                else -> {
                    videoView?.stopPlayback()
                    // With no local file, playback stays stopped until loadVideo's download
                    // finishes.
                    loadVideo(videoView, data)
                }
            }
        }
    }

    // Downloads the video and plays it; a partly written file is removed on failure
    private fun loadVideo(videoView: VideoView?, bean: TutorialLocalDataBean) {
        FileDownloader.download(bean.url, bean.fileNameMd5, bean.dir, object : DownloadCallback {
            override fun onStart() {}

            override fun onComplete(taskInfo: TaskInfo) {
                // Playback reads bean.path, so the download is expected to produce the file at
                // that path from bean.dir and bean.fileNameMd5.
                videoView?.setVideoPath(bean.path)
                videoView?.start()
            }

            override fun onError(e: Exception) {
                val partialFile = File(bean.path)
                if (partialFile.exists()) {
                    FileUtils.delete(partialFile)
                }
                videoView?.stopPlayback()
            }
        })
    }

    fun setListener(listener: CancelListener) {
        this.listener = listener
    }

    interface CancelListener {
        fun onCancelClick()
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener.
     */
    private object NoOpErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean = true
    }

    private object NoOpCompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer?) {}
    }
}
