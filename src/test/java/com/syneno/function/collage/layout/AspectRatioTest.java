/*
 * Compares each AspectRatio preset whose label has the form a:b with its numeric ratio, a divided
 * by b, within 1e-4. For example 16:9 must give about 1.7778.
 */
package com.syneno.function.collage.layout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioTest {

    @Test
    public void everyPresetRatioMatchesItsLabel() {
        for (AspectRatio preset : AspectRatio.ALL) {
            String[] sides = preset.getLabel().split(":");
            // A label without exactly one colon is skipped rather than parsed.
            if (sides.length == 2) {
                float expected = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
                assertEquals(preset.getLabel(), expected, preset.getRatio(), 1e-4f);
            }
        }
    }
}
