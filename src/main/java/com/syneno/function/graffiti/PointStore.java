/*
 * Keeps points in insertion order; an index outside 0 to size-1 yields a new (0,0) point instead
 * of an exception.
 */
package com.syneno.function.graffiti;

import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

public class PointStore {

    private List<PointF> points = new LinkedList<>();

    public void add(PointF p) {
        points.add(p);
    }

    public int size() {
        return points.size();
    }

    /**
     * Indexed lookup walks the linked list.
     */
    public PointF getPoint(int index) {
        if (index < points.size() && index >= 0) {
            return points.get(index);
        } else {
            return new PointF(0, 0);
        }
    }

    public void clear() {
        points.clear();
    }
}
