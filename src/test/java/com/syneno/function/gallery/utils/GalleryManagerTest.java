/*
 * Encrypts a small file through GalleryManager.INSTANCE and reads it back from the vault directory
 * to check that the content survives unchanged. The vault file is parsed in two steps:
 * EncodedPhoto.loadFromFile reads its record, and a stream from GapStreamFactory reads the content
 * after it.
 */
package com.syneno.function.gallery.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.absbase.AppContext;
import com.syneno.bean.EncodedPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryManagerTest {

    @Test
    public void encryptedPhotoReadsBackFromTheVault() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        byte[] data = "vault content of eleven+".getBytes();
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(data);
        }
        final EncodedPhoto[] done = new EncodedPhoto[1];
        // The EncodedPhoto carries the data length, date 7, source path and album name.
        GalleryManager.INSTANCE.encrypt(new EncodedPhoto(data.length, 7L, source.getPath(), "Camera"),
                new SelectionListener() {
                    public void onSuccess(EncodedPhoto encodedPhoto) { done[0] = encodedPhoto; }
                    public void onStart() { }
                    public void onFailed(String error, EncodedPhoto encodedPhoto) { throw new AssertionError(error); }
                });
        // Polls up to 500 times at 10 ms while idling the main looper, so a success callback
        // posted there can run.
        for (int i = 0; i < 500 && done[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The vault directory is expected to hold just this one file.
        File vaultFile = GalleryManager.INSTANCE.getVaultDir().listFiles()[0];
        EncodedPhoto record = new EncodedPhoto();
        assertTrue(record.loadFromFile(vaultFile.getPath()));
        assertEquals(source.getPath(), record.getOriginalPath());
        try (FileInputStream in = new FileInputStream(vaultFile)) {
            // Skipping getTotalLength bytes moves the shared descriptor past the record, so the
            // stream built on that descriptor starts at the content.
            in.skip(record.getTotalLength());
            InputStream content = GapStreamFactory.create(in.getFD());
            byte[] read = new byte[data.length];
            int count = 0;
            // Reads until -1. Any byte beyond data.length would overflow the array, and the count
            // check catches a short read.
            for (int b; (b = content.read()) >= 0; ) {
                read[count++] = (byte) b;
            }
            assertEquals(data.length, count);
            assertArrayEquals(data, read);
        }
    }
}
