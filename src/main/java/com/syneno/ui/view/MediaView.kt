/*
 * Plays a path, URI or asset on a child SurfaceView, with a default image shown before playback,
 * during a start delay, after an error and after a non-looping end. onFinishInflate binds the
 * child views and makes the MediaPlayer. setDataSource, setAssertDataSource and surfaceCreated
 * call prepareAsync only while surfaceReady is set, so preparation waits for a display. onPrepared
 * in PlaybackListener sets prepared and starts playback if play was already called, while play
 * starts at once when prepared is already set. The player is released on detach and rebuilt on
 * attach.
 */
package com.syneno.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.android.absbase.helper.log.Logger
import java.io.FileDescriptor

class MediaView : FrameLayout {

  private val tag = MediaView::class.java.name

  /**
   * Path or URI string last given to setDataSource, which createPlayer loads again; setting an
   * asset clears it.
   */
  private var dataSource: String? = null
  /**
   * The asset last given to setAssertDataSource. A player made again after a detach loads it, as
   * createPlayer loads dataSource.
   */
  private var assetSource: String? = null
  private var surfaceView: SurfaceView? = null
  private var defaultImageView: ImageView? = null
  private var mediaPlayer: MediaPlayer? = null
  /**
   * True between surfaceCreated and surfaceDestroyed.
   */
  private var surfaceReady = false
  private var looping = false
  /**
   * Set by play and never cleared, so after the first play call every later onPrepared starts
   * playback on its own.
   */
  private var playRequested = false
  /**
   * Set only in onPrepared and cleared whenever a new source is set or the player is released.
   */
  private var prepared = false
  /**
   * Milliseconds the last play call asked to wait; surfaceCreated and looping restarts reuse it.
   */
  private var startDelay  = 0L

  private val listener = PlaybackListener()

  constructor(context: Context) : super(context) {}

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context,
      attrs, defStyle)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
      : super(context, attrs, defStyleAttr, defStyleRes)

  fun isLooping() = looping

  fun setLooping(looping: Boolean) {
    this.looping = looping
  }

  /**
   * Children exist only after inflation, so views are bound before the player is made.
   * createPlayer needs surfaceView for setDisplay.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()
    bindViews()
    createPlayer()
  }

  fun setDefaultImage(resId: Int) {
    defaultImageView?.setImageResource(resId)
  }

  fun setDefaultImage(bitmap: Bitmap) {
    defaultImageView?.setImageBitmap(bitmap)
  }

  /**
   * A null source is ignored and the current one kept. Without a surface, only the source is set
   * and surfaceCreated prepares it later. Exceptions are printed and swallowed, leaving prepared
   * false.
   */
  fun setDataSource(source: String?) {
    if(source == null) return
    dataSource = source
    assetSource = null

    // mark this as not prepared
    prepared = false

    try {
      mediaPlayer?.run {
        // back to idle, where setDataSource is allowed again after a previous source
        reset()
        // set the new data source
        setDataSource(source)
      }
      if(surfaceReady) mediaPlayer?.prepareAsync()
    } catch(ex:Exception) {
      ex.printStackTrace()
    }
  }

  fun setAssertDataSource(source: String?) {
    if(source == null) return
    assetSource = source
    dataSource = null

    // mark this as not prepared
    prepared = false

    try {
      // openFd works only for assets stored uncompressed. The player reads length bytes from
      // startOffset within the package file.
      resources?.assets?.openFd(source)?.apply {
        val descriptor : FileDescriptor = fileDescriptor
        mediaPlayer?.reset()
        mediaPlayer?.setDataSource(fileDescriptor, startOffset, length)
        if(surfaceReady) mediaPlayer?.prepareAsync()
      }
    } catch(ex:Exception) {
      ex.printStackTrace()
    }
  }

  /**
   * With a delay, the default image stays in front until the posted runnable hides it, raises the
   * surface and starts the player. Exceptions from start are ignored.
   */
  private fun startPlayback() {
    if(mediaPlayer == null) createPlayer()

    val runnable = object : Runnable {
      override fun run() {
        defaultImageView?.visibility = View.GONE
        surfaceView?.bringToFront()

        try {

          val videoWidth = mediaPlayer?.videoWidth
          val videoHeight = mediaPlayer?.videoHeight

          mediaPlayer?.start()

        } catch(ignored:Exception) {}
      }
    }

    // Example: play(500) shows the default image and starts 500 ms later, while play() starts at
    // once on the calling thread.
    if(startDelay > 0) {
      showDefaultImage()
      handler.postDelayed(runnable, startDelay)
    } else {
      runnable.run()
    }
  }

  private fun showDefaultImage() {
    defaultImageView?.visibility = View.VISIBLE
    defaultImageView?.bringToFront()
  }

  private fun prepareMedia() {
    try {
      mediaPlayer?.prepareAsync()
    } catch(ignored:Exception) {
    }
  }

  /**
   * Playback starts only when prepared and not already playing. Otherwise the request is
   * remembered, and onPrepared starts playback when preparation ends.
   */
  fun play(startDelay: Long = 0L) {
    this.startDelay = startDelay
    // mark that client has requested playback
    playRequested = true
    // if player is prepared, launch playback
    if(prepared && (mediaPlayer == null || !mediaPlayer!!.isPlaying)) startPlayback()
  }

  /**
   * Does nothing without a player or when it is not playing. A later start continues from the
   * paused position.
   */
  fun pause() {
    mediaPlayer?.run {

      // if player is playing, pause it
      if(isPlaying) {
        try {
          pause()
        } catch(ignored:Exception) {}
      }

    }
  }

  /**
   * Both lookups use as?, so a missing or differently typed child leaves its field null and later
   * calls on it do nothing. Registering the surface callback here lets surfaceCreated drive
   * preparation.
   */
  private fun bindViews() {
    defaultImageView = findViewById(com.syneno.R.id.image_view) as? ImageView
    surfaceView = findViewById(com.syneno.R.id.surfaceView) as? SurfaceView
    surfaceView?.run {
      setZOrderOnTop(false)
      holder.addCallback(listener)
    }
    defaultImageView?.visibility = View.VISIBLE
    defaultImageView?.bringToFront()
  }

  /**
   * When the surface already exists, the display is attached now; otherwise surfaceCreated
   * attaches it. Every player event goes to the one listener.
   */
  private fun createPlayer() {
    // create local player instance
    val player = MediaPlayer()

    if (surfaceReady) {
      //  -  activate current active surface
      player.setDisplay(surfaceView?.holder)
    }
      // -  set listeners
      player.setOnCompletionListener(listener)
      player.setOnErrorListener(listener)
      player.setOnInfoListener(listener)
      player.setOnPreparedListener(listener)
      player.setOnSeekCompleteListener(listener)
      player.setOnVideoSizeChangedListener(listener)

    // set player instance in field, so that the data source below reaches this player
    mediaPlayer = player

      // -  set data source
      setDataSource(dataSource)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // A player released on detach is made again with its last source; surfaceCreated prepares it.
    if (mediaPlayer == null) {
      // createPlayer loads dataSource, and setAssertDataSource returns at once when assetSource is
      // null. Each setter clears the other source, so only the last kind set is loaded.
      createPlayer()
      setAssertDataSource(assetSource)
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Frees the native player and its decoder; onAttachedToWindow makes a new one.
    mediaPlayer?.release()
    mediaPlayer = null
    // Cleared so that play cannot start the new player before it is prepared again.
    prepared = false
  }

  /**
   * One object is every player listener and the surface callback, so all state changes go through
   * the outer fields.
   */
  private inner class PlaybackListener : MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
      MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
      MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    override fun onCompletion(player: MediaPlayer) {
      Logger.log(tag, "onCompletion")
      // Looping is done here rather than by the player, so each restart waits the last startDelay
      // again.
      if(isLooping()) startPlayback()
      else showDefaultImage()
    }

    override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
      Logger.log(tag, "onError: what=$what, extra=$extra")
      showDefaultImage()
      // Returning true marks the error handled, so the player does not also call onCompletion.
      return true
    }

    override fun onInfo(player: MediaPlayer, what: Int, extra: Int): Boolean {
      Logger.log(tag, "onInfo: what=$what, extra=$extra")
      return false
    }

    override fun onPrepared(player: MediaPlayer) {
      Logger.log(tag, "onPrepared")

      prepared = true

      // The image is hidden as soon as preparation ends, even when playback has not been
      // requested.
      defaultImageView?.visibility = View.GONE
      surfaceView?.bringToFront()

      if(playRequested) startPlayback()
    }

    override fun onSeekComplete(player: MediaPlayer?) {
      Logger.log(tag, "onSeekComplete: ${player?.currentPosition ?: "null"}")
    }

    override fun onVideoSizeChanged(player: MediaPlayer, width: Int, height: Int) {
      Logger.log(tag, "onVideoSizeChanged: width=$width, height=$height")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
      Logger.log(tag, "surfaceChanged: format=$format, width=$width, height=$height")
    }

    /**
     * Without a surface the player cannot draw, so playback pauses; surfaceCreated resumes it.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
      Logger.log(tag, "surfaceDestroyed")
      surfaceReady = false
      pause()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
      Logger.log(tag, "surfaceCreated")

      surfaceReady = true
      mediaPlayer?.setDisplay(holder)

      // Example: a surface recreated after preparation calls play with the stored delay. This sets
      // playRequested and starts playback even if the client never called play.
      if(!prepared) prepareMedia()
      else play(startDelay)
    }
  }
}
