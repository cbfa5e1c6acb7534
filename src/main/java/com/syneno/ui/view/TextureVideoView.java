/*
 * Drives one MediaPlayer at a time that draws into a Surface wrapped around this view's
 * SurfaceTexture. openPlayer is reached from setVideoFilePath, the surface becoming available and
 * resume, and does nothing until both a path and a surface exist; release drops the player and
 * clears prepared and rendering. playWhenReady holds the last start or pause, so the prepared
 * listener and resume can act on it later. Sizes reported by the player feed onMeasure, which fits
 * the view to the video's aspect ratio.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video file on a TextureView, so the picture can be moved and scaled with
 * setTransform. The player opens when both the file and the surface are there; start before
 * that plays as soon as the video is prepared. Every player event goes to the callback with the
 * index it was registered with.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer player, int index);

        void onCompletion(MediaPlayer player, int index);

        void onBufferingUpdate(MediaPlayer player, int index, int percent);

        void onVideoSizeChanged(MediaPlayer player, int index, int width, int height);

        boolean onError(MediaPlayer player, int index, int what, int extra);

        boolean onInfo(MediaPlayer player, int index, int what, int extra);
    }

    private String videoPath;
    private Surface surface;
    private MediaPlayer player;
    /**
     * Set only by the prepared listener and cleared by release; calls that need a prepared player
     * check it together with player != null.
     */
    private boolean prepared;
    /**
     * Survives release, so a player opened later by resume or a new path starts on its own if
     * start was the last request.
     */
    private boolean playWhenReady;
    private boolean rendering;
    private boolean autoAdjustSize = true;
    /**
     * Zero until the player reports a size, which makes onMeasure fall back to the normal measure.
     */
    private int videoWidth;
    private int videoHeight;
    private MediaPlayerCallback callback;
    /**
     * Handed back unchanged with every callback, so one callback can tell several views apart.
     */
    private int index;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * When on (the default), the view measures itself to the video's aspect ratio.
     */
    public void setAutoAdjustSize(boolean autoAdjustSize) {
        this.autoAdjustSize = autoAdjustSize;
        requestLayout();
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    public void setVideoFilePath(String path) {
        this.videoPath = path;
        // The old player is released first; if the surface is not there yet, openPlayer returns
        // and onSurfaceTextureAvailable opens it later.
        release();
        openPlayer();
    }

    /**
     * True once a frame of the prepared video has reached the screen.
     */
    public boolean isRendering() {
        return rendering;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void start() {
        playWhenReady = true;
        // Before preparation only the flag is set, and the prepared listener starts playback.
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        // Before preparation this only clears the flag, so the player will not start on its own
        // once prepared.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int millis) {
        // A seek before preparation is dropped, not queued.
        if (player != null && prepared) {
            player.seekTo(millis);
        }
    }

    /**
     * Plays again from the beginning.
     */
    public void restart() {
        seekTo(0);
        start();
    }

    /**
     * Opens the player again after stop, and goes on playing if it was playing.
     */
    public void resume() {
        // After stop the player is null; opening it again lets the prepared listener start it when
        // playWhenReady is still true from before stop.
        if (player == null) {
            openPlayer();
        } else if (prepared && playWhenReady && !player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Stops and lets the player go; resume opens it again.
     */
    public void stop() {
        if (player != null && prepared && player.isPlaying()) {
            player.stop();
        }
        release();
    }

    private void openPlayer() {
        if (videoPath == null || surface == null) {
            return;
        }
        // player is set before the listeners and the try, so release in the catch frees this
        // instance.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playWhenReady) {
                    mp.start();
                }
                if (callback != null) {
                    callback.onPrepared(mp, index);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onCompletion(mp, index);
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (callback != null) {
                    callback.onBufferingUpdate(mp, index, percent);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                if (autoAdjustSize) {
                    requestLayout();
                }
                if (callback != null) {
                    callback.onVideoSizeChanged(mp, index, width, height);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Without a callback this returns false, and MediaPlayer then goes on to call the
                // completion listener.
                return callback != null && callback.onError(mp, index, what, extra);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return callback != null && callback.onInfo(mp, index, what, extra);
            }
        });
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            if (callback != null) {
                callback.onError(mediaPlayer, index, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        rendering = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!autoAdjustSize || videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // getDefaultSize gives the video size when the spec is UNSPECIFIED and the spec's size
        // otherwise.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Shrinks one side so the view has the video's aspect ratio.
        if (videoWidth * height > width * videoHeight) {
            height = width * videoHeight / videoWidth;
        } else {
            width = height * videoWidth / videoHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is released before the surface it draws into; returning true lets the view
        // release the SurfaceTexture itself.
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Frames that arrive before preparation do not count as rendering.
        if (prepared) {
            rendering = true;
        }
    }
}
