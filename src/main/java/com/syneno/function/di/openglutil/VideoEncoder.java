/*
 * Turns bitmaps into an H.264 mp4. addFrame converts each frame to NV12 in a reused buffer, queues
 * it with a timestamp taken from the frame count, and drains the encoded output into a MediaMuxer.
 * The muxer track is added and started only when the codec reports its output format, and samples
 * are written only after that. Calls go constructor, any number of addFrame, then finish; release
 * takes the place of finish after a failure.
 */
package com.syneno.function.di.openglutil;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes bitmaps as H.264 frames at a fixed frame rate into an mp4 file.
 */
public class VideoEncoder {

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Microseconds that drain waits for each output buffer.
     */
    private static final long TIMEOUT_US = 10000;

    private final MediaCodec codec;
    private final MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final int width;
    private final int height;
    private final int frameRate;
    /**
     * A full Y plane plus half as many bytes again for U and V. For 640x480 that is 307200 +
     * 153600 = 460800 bytes.
     */
    private final byte[] yuv;
    private int track = -1;
    private boolean muxerStarted = false;
    /**
     * Frame n gets presentation time n * 1000000 / frameRate microseconds. At 30 fps, frame 30
     * lands at 1000000 us.
     */
    private long frameIndex = 0;

    /**
     * width and height must be even; durationMs is given to the encoder as the stream's length.
     * The bit rate is 2 bits per pixel of one frame, per second.
     */
    public VideoEncoder(File output, int width, int height, int frameRate, int durationMs) throws IOException {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.yuv = new byte[width * height * 3 / 2];

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // For 640x480 this is 614400 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 2);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Requests one key frame each second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);

        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Queues one frame; the bitmap must be width x height.
     */
    public void addFrame(Bitmap frame) {
        toNv12(frame);
        // A timeout of -1 waits without limit for a free input buffer.
        int inputIndex = codec.dequeueInputBuffer(-1);
        ByteBuffer input = codec.getInputBuffer(inputIndex);
        input.clear();
        input.put(yuv);
        codec.queueInputBuffer(inputIndex, 0, yuv.length, frameIndex * 1000000L / frameRate, 0);
        frameIndex++;
        // Draining after each frame hands encoded output back to the codec, which lets later
        // inputs be taken.
        drain(false);
    }

    /**
     * Ends the stream, writes what is left and closes the file.
     */
    public void finish() {
        int inputIndex = codec.dequeueInputBuffer(-1);
        // The end of stream is an empty buffer with the flag set. Its timestamp follows the last
        // frame.
        codec.queueInputBuffer(inputIndex, 0, 0, frameIndex * 1000000L / frameRate,
                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(true);
        codec.stop();
        codec.release();
        // The muxer is stopped only if an output format was reported, since only then was it
        // started.
        if (muxerStarted) {
            muxer.stop();
        }
        muxer.release();
    }

    /**
     * Frees the codec and the file without ending the stream, for an export that failed.
     */
    public void release() {
        codec.release();
        muxer.release();
    }

    private void drain(boolean endOfStream) {
        while (true) {
            int outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            // Outside end of stream, an empty poll ends the drain and returns to addFrame. At end
            // of stream the loop keeps polling until the flagged buffer comes out.
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The reported format carries the codec config data, which is why config buffers
                // below are not written as samples.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (outputIndex >= 0) {
                ByteBuffer output = codec.getOutputBuffer(outputIndex);
                // Setting the size to zero skips writing codec config buffers as samples; the
                // buffer is still released below.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                // Output that arrives before the muxer has started is released without being
                // written.
                if (info.size > 0 && muxerStarted) {
                    // Position and limit narrow the write to the valid bytes that info describes.
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    muxer.writeSampleData(track, output, info);
                }
                codec.releaseOutputBuffer(outputIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * ARGB to NV12 (a Y plane, then interleaved U and V at half resolution), BT.601 limited range.
     */
    private void toNv12(Bitmap frame) {
        // Pixels are read with a row stride of width, so the bitmap must be at least width x
        // height.
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        // Chroma starts right after the Y plane.
        int uvIndex = width * height;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pixel = argb[row * width + col];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                // Fixed point: the coefficients are scaled by 256, adding 128 rounds, and shifting
                // by 8 divides. White gives (220 * 255 + 128) >> 8 = 219, plus 16 = 235.
                yuv[row * width + col] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // One U,V pair is written per 2x2 block, taken from its top-left pixel and not
                // averaged. Grey gives U = V = 128.
                if (row % 2 == 0 && col % 2 == 0) {
                    yuv[uvIndex++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uvIndex++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
