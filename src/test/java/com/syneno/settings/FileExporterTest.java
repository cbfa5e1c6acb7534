package com.syneno.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The animated photo's GIF format: the saved video's frames, 10 a second, become a GIF beside it. */
@RunWith(RobolectricTestRunner.class)
public class FileExporterTest {

    @Test
    public void theVideosFramesBecomeAGifAndTheVideoIsDeleted() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_1.mp4");
        new FileOutputStream(video).close();
        // what the device's decoder reads from the video: 300 ms, a frame every 100 ms
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "300");
        for (int ms = 0; ms < 300; ms += 100) {
            Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            frame.eraseColor(ms == 100 ? Color.RED : Color.BLUE);
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), ms * 1000L, frame);
        }

        File gif = FileExporter.export(video);

        byte[] bytes = Files.readAllBytes(gif.toPath());
        assertEquals("VID_1.gif", gif.getName());
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));
        assertEquals(8, bytes[6]);
        assertEquals(6, bytes[8]);
        int images = 0;
        for (int i = 13; i < bytes.length; i++) {
            // each frame: graphic control extension 21 F9 04, then its image descriptor
            if (bytes[i] == 0x21 && bytes[i + 1] == (byte) 0xF9 && bytes[i + 2] == 4) {
                images++;
            }
        }
        assertEquals(3, images);
        assertEquals(0x3B, bytes[bytes.length - 1]);
        assertFalse(video.exists());
    }
}
