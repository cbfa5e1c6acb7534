/*
 * Checks that Layout2 turns each row of left, top, right and bottom fractions into a RectF, in row
 * order, and returns null past the last row. It also checks that the default layout is one full
 * cell and that a new CollageLayouts reports an aspect ratio of 0.75.
 */
package com.syneno.function.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollageLayoutsTest {

    @Test
    public void rowsBecomeCellRectanglesInOrder() {
        CollageLayouts.Layout2 layout = new CollageLayouts.Layout2(new float[][]{{0, 0, 0.5f, 1}, {0.5f, 0, 1, 1}}, 1);
        assertEquals(new RectF(0, 0, 0.5f, 1), layout.getRect(0));
        assertEquals(new RectF(0.5f, 0, 1, 1), layout.getRect(1));
        assertNull(layout.getRect(2));
        assertEquals(new RectF(0, 0, 1, 1), CollageLayouts.DEFAULT_LAYOUT.getRect(0));
        assertEquals(0.75f, new CollageLayouts().getAspectRatio(), 0f);
    }
}
