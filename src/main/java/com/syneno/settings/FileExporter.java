/*
 * Writes a GIF89a by hand: export samples the video with MediaMetadataRetriever, writeHeader sizes
 * the screen and palette from the first decodable frame, and writeFrame maps each frame onto that
 * palette and LZW-encodes it through compress and writeCode. The output builds in a .part file and
 * is copied to the final .gif only after the trailer has been written.
 */
package com.syneno.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns an exported mp4 into a looping GIF: frames are read from the video at 10 per second and
 * written with a fixed 6x7x6 colour palette.
 */
public class FileExporter {

    /**
     * Serves as both the sampling step and the frame delay; the delay field takes hundredths of a
     * second, so it is written as 100 / 10 = 10.
     */
    private static final int FRAME_INTERVAL_MS = 100;
    private static final int COLOR_TABLE_SIZE = 256;

    /**
     * Null until init runs; export then builds the partial file beside the video.
     */
    private static File workDir;

    /**
     * Keeps the app's cache folder, where GIFs are written while they are built.
     */
    public static void init(Context context) {
        workDir = context.getCacheDir();
    }

    /**
     * Writes a GIF of the video next to it (same name, .gif) and returns it; the video is deleted.
     */
    public static File export(File video) throws IOException {
        String name = video.getName();
        int dot = name.lastIndexOf('.');
        // Only a dot after the first character splits off the extension: clip.mp4 gives clip.gif,
        // and .hidden gives .hidden.gif.
        File gif = new File(video.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + ".gif");
        File partial = new File(workDir != null ? workDir : video.getParentFile(), gif.getName() + ".part");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(partial))) {
            retriever.setDataSource(video.getPath());
            // A missing duration makes parseLong throw, which ends the export before anything is
            // copied or deleted.
            long durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            boolean headerWritten = false;
            // Samples at 0, 100, 200 ms and so on, staying below the duration, so a 1250 ms clip
            // yields 13 frames; the retriever wants microseconds, hence the multiply by 1000.
            for (long time = 0; time < durationMs; time += FRAME_INTERVAL_MS) {
                Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) {
                    continue;
                }
                // The header waits for the first frame that decodes, since the screen size comes
                // from it.
                if (!headerWritten) {
                    writeHeader(out, frame.getWidth(), frame.getHeight());
                    headerWritten = true;
                }
                writeFrame(out, frame);
            }
            if (!headerWritten) {
                throw new IOException("no frames in " + video);
            }
            out.write(0x3B);
        } finally {
            retriever.release();
        }
        // Reached only when the stream closed without error, so the video is deleted only after
        // the GIF has been copied.
        copy(partial, gif);
        partial.delete();
        video.delete();
        return gif;
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0xF7); // global colour table of 256 entries, 8 bits per primary
        out.write(0);
        out.write(0);
        for (int index = 0; index < COLOR_TABLE_SIZE; index++) {
            if (index < 252) {
                // Indexes 0 to 251 hold six red, seven green and six blue levels as red*42 +
                // green*6 + blue; index 43 is levels 1, 0, 1, which gives 51, 0, 51. Entries 252
                // to 255 stay black and are never produced.
                out.write((index / 42) * 255 / 5);
                out.write((index / 6 % 7) * 255 / 6);
                out.write((index % 6) * 255 / 5);
            } else {
                out.write(0);
                out.write(0);
                out.write(0);
            }
        }
        // loop for ever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    private static void writeFrame(OutputStream out, Bitmap frame) throws IOException {
        int width = frame.getWidth();
        int height = frame.getHeight();
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
        writeShort(out, FRAME_INTERVAL_MS / 10);
        out.write(0);
        out.write(0);
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        out.write(0);

        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] indexes = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int r = (pixels[i] >> 16) & 0xff;
            int g = (pixels[i] >> 8) & 0xff;
            int b = pixels[i] & 0xff;
            // Quantises each channel to the palette's levels and ignores alpha: pixel 255, 128, 0
            // becomes 5*42 + 3*6 + 0 = 228, whose palette entry is 255, 127, 0.
            indexes[i] = (byte) ((r * 6 / 256) * 42 + (g * 7 / 256) * 6 + b * 6 / 256);
        }
        out.write(8);
        byte[] data = compress(indexes);
        // Data goes out in length-prefixed sub-blocks of at most 255 bytes, so 600 bytes become
        // 255, 255 and 90, and the zero written after the loop ends the image.
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            out.write(length);
            out.write(data, offset, length);
        }
        out.write(0);
    }

    /**
     * GIF LZW with 8-bit symbols: codes start at 9 bits, widen as the table grows, and the table
     * starts over (with a clear code) when 12-bit codes run out.
     */
    private static byte[] compress(byte[] symbols) {
        final int clearCode = 256;
        final int endCode = 257;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<Integer, Integer> table = new HashMap<>();
        // bits[0] holds the pending bits, bits[1] their count, bits[2] the code size
        int[] bits = {0, 0, 9};
        int nextCode = endCode + 1;

        writeCode(out, bits, clearCode, nextCode);
        int prefix = symbols[0] & 0xff;
        for (int i = 1; i < symbols.length; i++) {
            int symbol = symbols[i] & 0xff;
            // Packs a prefix code of up to 12 bits with an 8-bit symbol, so each pair has its own
            // key.
            int key = (prefix << 8) | symbol;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(out, bits, prefix, nextCode);
            // Codes 258 to 4095 are handed out; at 4096 the table clears, and the clear code is
            // written at the current 12-bit width before the width drops back to 9.
            if (nextCode < 4096) {
                table.put(key, nextCode++);
            } else {
                table.clear();
                nextCode = endCode + 1;
                writeCode(out, bits, clearCode, nextCode);
                bits[2] = 9;
            }
            prefix = symbol;
        }
        writeCode(out, bits, prefix, nextCode);
        writeCode(out, bits, endCode, nextCode);
        if (bits[1] > 0) {
            out.write(bits[0] & 0xff);
        }
        return out.toByteArray();
    }

    /**
     * Writes code at the current size, then widens the size when the next code would not fit.
     */
    private static void writeCode(ByteArrayOutputStream out, int[] bits, int code, int nextCode) {
        bits[0] |= code << bits[1];
        bits[1] += bits[2];
        while (bits[1] >= 8) {
            out.write(bits[0] & 0xff);
            bits[0] >>>= 8;
            bits[1] -= 8;
        }
        // The width grows once nextCode reaches 512, 1024 or 2048, so later codes are 10, 11 or 12
        // bits; it never passes 12.
        if (nextCode > (1 << bits[2]) - 1 && bits[2] < 12) {
            bits[2]++;
        }
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }
}
