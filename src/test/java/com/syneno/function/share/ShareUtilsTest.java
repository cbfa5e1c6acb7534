/*
 * Checks ShareUtils' square export and its later save. compressToSquare pads a non-square image
 * with white into a square PNG and writes it to a MediaStore Uri. That Uri is recorded in
 * ExportCounter's cached list. saveCachedImages later copies each cached entry into the export
 * directory and clears the list. The content resolver is the shared state: the test captures what
 * is written to the copy's Uri and replays those bytes when the save reads them back.
 */
package com.syneno.function.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.absbase.AppContext;
import com.syneno.stats.ExportCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * NATIVE graphics mode gives bitmaps real pixels, so PNG compress, decode and getPixel behave as
 * on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareUtilsTest {

    @Test
    public void wideImageIsPaddedWhiteToASquareCopyThatIsSavedOnResumeAndUncached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File wide = new File(app.getCacheDir(), "wide.png");
        // A solid red 40 x 20 image: wider than tall, so padding must be added above and below.
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(wide)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The resolver is taken from AppContext's context, the same one the code under test writes
        // through, so the registrations below affect its calls.
        ShadowContentResolver resolver = shadowOf(AppContext.getContext().getContentResolver());
        // Images Uri with id 1; only this Uri's output stream is captured, so the export must
        // write here for the assertions to see any bytes.
        Uri copy = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Every byte the export writes to the copy ends up in written, which is then decoded as
        // the resulting PNG.
        resolver.registerOutputStream(copy, written);

        assertEquals(copy, ShareUtils.compressToSquare(Uri.fromFile(wide)));
        Bitmap square = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        // The square side is the longer side, 40. Centred, the 20-row red image fills rows 10 to
        // 29, with 10 white rows above and 10 below.
        assertEquals(40, square.getHeight());
        // Row 4 lies in the top white band: white has green 255, above 200.
        assertTrue(Color.green(square.getPixel(20, 4)) > 200);
        // Row 20 lies inside the red band: pure red has green 0, below 60.
        assertTrue(Color.green(square.getPixel(20, 20)) < 60);
        // After one export, the cached list is exactly the copy's Uri string.
        assertEquals(copy.toString(), ExportCounter.getCachedUris());

        RoboCursor data = new RoboCursor();
        data.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        // A single row whose DATA value is null, returned for any query on the copy's Uri during
        // the save.
        data.setResults(new Object[][]{{null}});
        resolver.setCursor(copy, data);
        // The save reads the copy back through the resolver; feeding it the bytes written earlier
        // lets the size check compare like with like.
        resolver.registerInputStream(copy, new ByteArrayInputStream(written.toByteArray()));
        ShareUtils.saveCachedImages();
        File[] saved = new File(ExportCounter.getExportDir()).listFiles();
        // Exactly one file is saved, byte for byte the same length as the exported PNG, and the
        // cached list is empty afterwards.
        assertEquals(1, saved.length);
        assertEquals(written.size(), saved[0].length());
        assertEquals("", ExportCounter.getCachedUris());
    }
}
