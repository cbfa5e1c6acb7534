/*
 * Mutable public-field record of an image's bounds, origin, indices, scale and display flags. mode
 * starts at 2, and every other field keeps its Java default.
 */
package com.syneno.settings;

import android.graphics.Point;
import android.graphics.Rect;

public class ImageState {
    public Rect bounds;
    public int index;
    public boolean selected;
    public int mode = 2;

    public int level;

    public boolean visible;
    public String label;
    public float scale;
    public int order;

    public Point origin;
    public int id;
}
