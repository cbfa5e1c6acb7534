/*
 * Shows tutorial cards. Each card has an optional tinted icon, a title, an HTML-unescaped
 * description, an action button and a looping video preview. Three lists indexed by position hold
 * each row's VideoView, whether it should play, and the still image shown behind it. setItems
 * rebuilds these lists to match the data. A video plays from its local file if that file exists;
 * otherwise it is downloaded and plays once the download succeeds. Binding, Glide and download
 * callbacks check the view's tag against their position before touching a recycled view.
 */
package com.syneno.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.view.View
import android.widget.LinearLayout
import android.widget.VideoView

import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.FileUtils
import com.syneno.R
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.camera.CameraLauncher
import com.syneno.function.download.FileDownloader
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.download2.DownloadCallback
import com.syneno.function.download2.TaskInfo
import com.syneno.glide.GlideImageLoader

import org.apache.commons.text.StringEscapeUtils

import java.io.File
import java.util.Collections

/**
 * Guide adapter
 */
class TutorialAdapter(
    context: Context,
    layoutId: Int,
    items: List<TutorialLocalDataBean>?
) : BaseListAdapter<TutorialLocalDataBean>(context, layoutId, items) {

    /**
     * While this is false, every row's icon is hidden.
     */
    private var showIcons = false

    // Parallel arrays indexed by list position
    private var videoViews: MutableList<VideoView?> = MutableList(getDataList().size) { null }
    /**
     * True for a row whose video should start when its player finishes preparing. Binding and
     * download results set it.
     */
    private var playing: MutableList<Boolean> = MutableList(getDataList().size) { false }
    /**
     * Holds each row's still image, so playAt can put it back as the video background before it
     * restarts the video.
     */
    private var fallbackDrawables: MutableList<Drawable?> = MutableList(getDataList().size) { null }

    override fun setItems(list: List<TutorialLocalDataBean>?) {
        super.setItems(list)
        // These lists are recreated at the new size, so indexing them by position stays in range
        // after the data changes.
        videoViews = MutableList(getDataList().size) { null }
        playing = MutableList(getDataList().size) { false }
        fallbackDrawables = MutableList(getDataList().size) { null }
    }

    override fun bindItem(holder: CachedViewHolder, position: Int, item: TutorialLocalDataBean) {
        // The bean's own color is used if it has one; otherwise the shared guide icon color is
        // used. This color tints both the icon and the title text.
        val color = item.color ?: DimenUtils.getColor(R.color.guide_icon_color)
        val icon = holder.findView<RippleImageView>(R.id.title_icon)
        if (showIcons && icon != null) {
            icon.visibility = View.VISIBLE
            val drawable = DimenUtils.getDrawable(item.resIconId)
            if (drawable != null) {
                icon.setImageDrawable(drawable)
                icon.setColorFilter(color)
            }
            // If a small image url is set, Glide replaces the resource drawable with the loaded
            // image.
            if (item.defaultSmallImgUrl != null) {
                GlideImageLoader.load(item.defaultSmallImgUrl, icon)
            }
        } else {
            icon?.visibility = View.GONE
        }

        val videoUrl = item.defaultBigImgUrl
        val titleResId = item.titleResId
        // A title resource id takes precedence over the plain title. With neither, the title is
        // empty.
        val titleText = if (titleResId != null) DimenUtils.getString(titleResId) else item.title ?: ""
        holder.setText(R.id.title_type, titleText)
        val detailedResId = item.detailedResId
        val detailedText = if (detailedResId != null) DimenUtils.getString(detailedResId) else item.detailed ?: ""
        // Detail text may carry HTML entities, such as "&amp;", which become "&" here.
        holder.setText(R.id.guide_description, StringEscapeUtils.unescapeHtml4(detailedText))
        holder.setTextColor(R.id.title_type, color)

        holder.findView<LinearLayout>(R.id.btn_layout)?.setOnClickListener {
            // Looks up the item id when the click happens, using the position captured at bind
            // time.
            handleAction(getDataList()[position].id)
        }

        val videoView = holder.findView<VideoView>(R.id.guide_video_view)
        if (videoView != null) {
            // The tag records which position this view now shows. Asynchronous callbacks compare
            // it with their own position before they change the view.
            videoView.tag = position

            // A value of -1 means there is no still image resource. The drawable is stored for
            // playAt even when it is null.
            if (item.resImgId != -1) {
                val drawable = DimenUtils.getDrawable(item.resImgId)
                fallbackDrawables[position] = drawable
                if (drawable != null) {
                    videoView.background = drawable
                }
            }

            // The big image url is loaded as a bitmap poster. It replaces the stored fallback
            // image, and it becomes the background unless the video is already playing.
            if (videoUrl != null) {
                val resources = videoView.context.resources
                GlideImageLoader.loadBitmap(videoView.context, videoUrl, object : GlideImageLoader.ImageLoadCallback {
                    override fun onLoadSuccess(result: Any?) {
                        if (result is Bitmap && videoView.tag == position) {
                            val bg = BitmapDrawable(resources, result)
                            fallbackDrawables[position] = bg
                            if (!videoView.isPlaying) {
                                videoView.background = bg
                            }
                        }
                    }
                })
            }

            if (item.url.isNotEmpty()) {
                val videoWidth = item.videoWidth
                val videoHeight = item.videoHeight
                val targetWidth = DimenUtils.getDimension(R.dimen.guide_video_width)
                val lp = videoView.layoutParams
                lp.width = targetWidth.toInt()
                // The width comes from a dimension, and the height keeps the video's aspect ratio.
                // For example, a 1080x1920 video at a 300px target gives 1920/1080*300 = 533px.
                lp.height = (videoHeight.toFloat() / videoWidth.toFloat() * targetWidth).toInt()

                val isVideoCached = FileUtils.isFileExists(item.path)

                // Listeners are set again on every bind because the view may have been recycled
                // from another row.
                videoView.setOnCompletionListener(NoOpCompletionListener)
                // The player loops. The tag is read when preparation ends, so playback follows the
                // row the view shows at that moment, not the row it showed when this bind ran.
                videoView.setOnPreparedListener { mp ->
                    mp.isLooping = true
                    if (playing[videoView.tag as Int]) startPlayback(videoView)
                }
                videoView.setOnErrorListener(NoOpErrorListener)
                // The background stays until the first video frame renders.
                videoView.setOnInfoListener(ClearBackgroundInfoListener(videoView))

                // A view still playing from its previous row is only stopped here. It is not
                // started for this row during this bind.
                if (videoView.isPlaying) {
                    videoView.stopPlayback()
                } else if (isVideoCached) {
                    // The file is cached, so the row is marked playing and the video starts at
                    // once from the local path.
                    playing[position] = true
                    videoView.setVideoPath(item.path)
                    startPlayback(videoView)
                } else {
                    // The file is not cached, so any playback is stopped and the file is fetched.
                    // playing stays false until the download succeeds.
                    playing[position] = false
                    videoView.stopPlayback()
                    downloadAndPlay(videoView, item, position)
                }

                // Only rows with a video url are recorded here, so playAt, stopAll and release
                // reach only these views.
                videoViews[position] = videoView
            }
        }
    }

    private fun startPlayback(videoView: VideoView) {
        videoView.start()
    }

    /**
     * Once the download reports success, it plays item.path, but only if the view still shows this
     * position.
     */
    private fun downloadAndPlay(videoView: VideoView, item: TutorialLocalDataBean, position: Int) {
        FileDownloader.download(item.url, item.fileNameMd5, item.dir, object : DownloadCallback {
            override fun onStart() {}
            override fun onProgress(downloaded: Long, total: Long) {}
            override fun onComplete(taskInfo: TaskInfo) {
                if (taskInfo.isSuccess() && videoView.tag == position) {
                    playing[position] = true
                    videoView.setVideoPath(item.path)
                    startPlayback(videoView)
                }
            }
            // On failure, any file left at item.path is deleted so a later bind does not treat it
            // as cached. The size check covers setItems having shrunk the lists in the meantime.
            override fun onError(e: Exception) {
                val videoFile = File(item.path)
                if (videoFile.exists()) FileUtils.deleteFile(videoFile)
                if (videoView.tag == position && position < playing.size) {
                    playing[position] = false
                    videoView.stopPlayback()
                }
            }
            override fun onFileSize(length: Long) {}
            override fun onCancel(taskInfo: TaskInfo) {}
        })
    }

    /**
     * Stops a playing video when its row is recycled, so the view does not keep playing for a row
     * that is no longer shown.
     */
    override fun onViewRecycled(holder: CachedViewHolder) {
        super.onViewRecycled(holder)
        setVideoViewRecycle(holder)
    }

    private fun setVideoViewRecycle(holder: CachedViewHolder) {
        val videoView = holder.findView<VideoView>(R.id.guide_video_view)
        if (videoView != null && videoView.isPlaying) {
            videoView.stopPlayback()
        }
    }

    /**
     * Restarts the video at the given index from its local file and restores the still image as
     * the background until the first frame. It does nothing if the view is missing or already
     * playing, if the view now shows another row, or if the file is absent.
     */
    fun playAt(index: Int) {
        if (getDataList().isEmpty() || index < 0) return
        val item = getDataList()[index]
        if (index < videoViews.size) {
            val videoView = videoViews[index]
            if (videoView != null && !videoView.isPlaying) {
                if (FileUtils.isFileExists(item.path) && videoView.tag == index) {
                    videoView.background = fallbackDrawables[index]
                    videoView.setVideoPath(item.path)
                    videoView.start()
                }
            }
        }
    }

    /**
     * Stops every recorded video but keeps the views, so playAt can start them again.
     */
    fun stopAll() {
        for (videoView in videoViews) {
            videoView?.stopPlayback()
        }
    }

    /**
     * Also clears the stored views and images, so playAt finds nothing to restart until the rows
     * are bound again.
     */
    fun release() {
        for (videoView in videoViews) {
            videoView?.stopPlayback()
        }
        Collections.fill(videoViews, null)
        Collections.fill(fallbackDrawables, null)
    }

    /**
     * Maps the item id to a camera or gallery launch. Any other id does nothing.
     */
    private fun handleAction(id: String) {
        when (id) {
            "201" -> getContext()?.let { CameraLauncher.launchCamera(it, 5, true) }
            "202" -> GalleryActivity.startSelectForCollageWithType(getContext(), "main", false, 6)
            "203" -> GalleryActivity.startSelectForCollageWithType(getContext(), "main", false, 5)
            "204" -> GalleryActivity.startSelectForCollageWithPrivate(getContext(), "main", false, true)
            "205", "206", "207" -> GalleryActivity.startSelectForCollageWithType(getContext(), "main", false, 7)
            "208" -> GalleryActivity.startSelectForAnimate(getContext(), "main", false, 9)
        }
    }

    companion object {
        private val TAG = TutorialAdapter::class.java.simpleName
    }
}

/**
 * Ignores completion, because looping is turned on when the player is prepared.
 */
private object NoOpCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {}
}

/**
 * Returning true marks every error as handled, so VideoView shows no error dialog and no
 * completion callback follows.
 */
private object NoOpErrorListener : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int) = true
}

/**
 * Clears the background once the first frame renders, which uncovers the video. It returns true
 * for every info event.
 */
private class ClearBackgroundInfoListener(private val videoView: VideoView) : MediaPlayer.OnInfoListener {
    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            videoView.background = null
        }
        return true
    }
}
