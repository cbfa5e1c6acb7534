/*
 * Runs ContourBuilder on 400 x 400 images of a flat light tone, with an optional dark band across
 * the top above the eye line. It checks the outline the builder collects and the mask
 * generateContour returns. With 120 dark rows, the outline points must stay near the band, and the
 * mask is 200 px wide and clear below the hair. With no dark rows there must be no outline and an
 * empty mask, yet smoothAndRender still returns a full 400 px image.
 */
package com.syneno.function.camera.contour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.syneno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContourBuilderTest {

    /**
     * Paints the first darkRows rows dark by clipping the canvas before drawColor. With darkRows 0
     * the clip is empty and nothing is painted. head and tail are set on the builder as fields
     * before generateContour reads them.
     */
    private static Bitmap trace(ContourBuilder builder, int darkRows) {
        Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(230, 220, 210));
        // dark hair above the eye line, which runs from (150, 200) to (250, 200)
        Canvas canvas = new Canvas(image);
        canvas.clipRect(0, 0, 400, darkRows);
        canvas.drawColor(Color.rgb(30, 25, 20));
        builder.image = image;
        builder.head = Vector2.create(150, 200);
        builder.tail = Vector2.create(250, 200);
        Context context = RuntimeEnvironment.getApplication();
        return builder.generateContour(context, R.drawable.face_cloud_70);
    }

    /**
     * Counts pixels with any non-zero alpha, so partly transparent edge pixels of the mask count
     * as drawn.
     */
    private static int opaquePixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) count++;
            }
        }
        return count;
    }

    @Test
    public void darkAreaAboveTheEyesBecomesAMaskedOutline() {
        ContourBuilder builder = new ContourBuilder();
        Bitmap mask = trace(builder, 120);

        // More than two points means a shape was traced rather than a single sample or an edge.
        assertTrue(builder.outline.size() > 2);
        for (Vector2 point : builder.outline) {
            assertTrue(point.y <= 120 + 6);      // only dark samples join the outline
        }
        assertEquals(200, mask.getWidth());      // half the image size
        assertTrue(opaquePixels(mask) > 0);
        assertEquals(0, Color.alpha(mask.getPixel(100, 190)));  // below the hair stays clear
    }

    @Test
    public void evenlyLitImageGivesNoOutline() {
        ContourBuilder builder = new ContourBuilder();
        Bitmap mask = trace(builder, 0);

        assertEquals(0, builder.outline.size());
        assertEquals(0, opaquePixels(mask));
        // Even with an empty outline, smoothAndRender returns a bitmap at the full 400 px image
        // width, not the 200 px of the mask.
        assertEquals(400, builder.smoothAndRender(RuntimeEnvironment.getApplication(), R.drawable.face_cloud_70).getWidth());
    }
}
