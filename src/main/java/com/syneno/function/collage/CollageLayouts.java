/*
 * Describes collage layouts as fractional cell rectangles and keeps the current layout and output
 * size. LAYOUTS stores each layout as rows of left, top, right and bottom values in the 0..1
 * range, one row per cell. Layout2 turns such rows into RectF cells, and layoutsFor selects every
 * layout with a given cell count. A new instance starts on the single full-frame layout with empty
 * bitmap and view lists.
 */
package com.syneno.function.collage;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.syneno.function.collage.ui.CollageView;

import java.util.ArrayList;
import java.util.List;

public class CollageLayouts
{
    /**
     * Table order matters: layoutsFor returns matches in this order, and entry 0 is
     * DEFAULT_LAYOUT. Values are fractions of the collage, so {0.5, 0, 1, 1} is the right half.
     */
    private static final float[][][] LAYOUTS = new float[][][]{
            {{0, 0, 1, 1}},
            {{0, 0, 0.5f, 1}, {0.5f, 0, 1, 1}},
            {{0, 0, 1, 0.5f}, {0, 0.5f, 1, 1}},
            {{0, 0, 0.33333334f, 1}, {0.33333334f, 0, 0.6666667f, 1}, {0.6666667f, 0, 1, 1}},
            {{0, 0, 1, 0.33333334f}, {0, 0.33333334f, 1, 0.6666667f}, {0, 0.6666667f, 1, 1}},
            {{0, 0, 0.5f, 0.5f}, {0, 0.5f, 0.5f, 1}, {0.5f, 0, 1, 1}},
            {{0, 0, 0.5f, 0.5f}, {0.5f, 0, 1, 0.5f}, {0, 0.5f, 1, 1}},
            {{0, 0, 0.5f, 0.5f}, {0.5f, 0, 1, 0.5f}, {0, 0.5f, 0.5f, 1}, {0.5f, 0.5f, 1, 1}},
            {{0, 0, 0.5f, 0.33333334f}, {0.5f, 0, 1, 0.33333334f}, {0, 0.33333334f, 0.5f, 0.6666667f}, {0.5f, 0.33333334f, 1, 0.6666667f}, {0, 0.6666667f, 0.5f, 1}, {0.5f, 0.6666667f, 1, 1}}
    };
    public static final Layout2 DEFAULT_LAYOUT = new Layout2(LAYOUTS[0], 0);
    private static final String TAG = "K";
    private List<Bitmap> bitmaps;
    private List<CollageView> views;
    private Layout2 layout;
    private int width;
    private int height;

    public CollageLayouts()
    {
        this.layout = DEFAULT_LAYOUT;

        this.bitmaps = new ArrayList();
        this.views = new ArrayList();
    }

    /**
     * The layouts with count cells, in table order.
     */
    public static List<Layout2> layoutsFor(int count)
    {
        List<Layout2> layouts = new ArrayList<>();
        for (float[][] data : LAYOUTS)
        {
            // A count of 3 yields four layouts: vertical thirds, horizontal thirds and two
            // half-and-quarters splits. A count with no entry, such as 5, gives an empty list.
            if (data.length == count) { layouts.add(new Layout2(data, 0)); }
        }
        return layouts;
    }

    public synchronized float getAspectRatio()
    {
        // Falls back to 0.75 while either side is zero; otherwise the result is width over height,
        // so 1080x1440 also gives 0.75.
        if ((this.width == 0) || (this.height == 0)) { return 0.75f; }

        return (float) this.width / this.height;
    }

    public static class Layout2
    {
        private RectF[] rects;
        private int id;
        private int type;

        public Layout2(float[][] data, int type)
        {
            // Each row must hold at least four values, read as left, top, right and bottom.
            this.rects = new RectF[data.length];

            for (int i = 0; i < data.length; ++i)
            {
                this.rects[i] = new RectF(data[i][0], data[i][1], data[i][2], data[i][3]);
            }

            this.type = type;
        }

        public RectF[] getRects()
        {
            return this.rects;
        }

        public int getId()
        {
            return this.id;
        }

        public RectF getRect(int index)
        {
            // An out-of-range index returns null instead of throwing.
            if ((index >= 0) && (index < this.rects.length)) { return this.rects[index]; }
            return null;
        }

    }
}
