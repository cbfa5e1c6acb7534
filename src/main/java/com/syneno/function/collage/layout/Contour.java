/*
 * Keeps an ordered list of Polygon segments with a parallel list of CropState styles, where entry
 * i of one list belongs to entry i of the other and count mirrors their shared size. Segments are
 * only appended, through addSegment or addSegmentWithStyle, and are read back by index.
 * getDragPoints matches the edges of the other segments against a chosen polygon and builds a drag
 * handle on each polygon edge whose direction agrees at a shared vertex, using crossesEdges for
 * the test. copy duplicates the segments and carries over the flags and the cursor and lastIndex
 * values read by isSmooth.
 */
package com.syneno.function.collage.layout;

import com.syneno.function.collage.layout.state.CropState;
import com.syneno.function.collage.layout.state.StateFactory;

import java.util.ArrayList;
import java.util.List;

public class Contour {
    private ArrayList<Polygon> segments;
    private ArrayList<CropState> styles;
    private int type;
    /**
     * Size of segments, refreshed after each append; getSegment and getStyle return null for an
     * index at or past it, while a negative index goes straight to the list.
     */
    private int count;
    private boolean closed;
    private boolean locked = false;
    private boolean fixed = false;
    /**
     * cursor and lastIndex start at -1, so isSmooth is false until cursor exceeds zero unless
     * fixed is set.
     */
    private int cursor = -1;
    private int lastIndex = -1;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so no CloneNotSupportedException is raised here.
        return this.copy();
    }

    public Contour(int t) {
        type = t;
        segments = new ArrayList<Polygon>();
        styles = new ArrayList<>();
        count = 0;
    }

    public Polygon getSegment(int index) {
        if (index < count)
            return segments.get(index);
        return null;
    }

    public void setClosed(boolean value) {
        closed = value;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public boolean isSmooth() {
        // Example: cursor 5 with lastIndex 3 gives 5 - 1 - 3 = 1, below 3, so smooth; lastIndex 0
        // gives 4 and is not.
        if (fixed || (cursor > 0 && cursor - 1 - lastIndex < 3))
            return true;
        return false;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public CropState getStyle(int index) {
        if (index < count)
            return styles.get(index);
        return null;
    }

    public void addSegment(Polygon polygon) {
        segments.add(polygon);
        // A fresh default style keeps the style list aligned with the new segment.
        styles.add(StateFactory.create());
        count = segments.size();
    }

    public void addSegmentWithStyle(Polygon polygon, CropState style) {
        segments.add(polygon);
        styles.add(style);

        count = segments.size();
    }

    public boolean hasType(int t) {
        return type == t ? true : false;
    }

    public int size() {
        return count;
    }


    public List<DragPoint> getDragPoints(Polygon polygon, float width, float height, int index) {
        List<DragPoint> target = new ArrayList<DragPoint>();

        if (isClosed() || polygon == null)
            return target;

        // The polygon is found by equals; if it is none of the segments, the list stays empty.
        int skip = -1;
        for (int i = 0; i < count; i++) {
            if (polygon.equals(getSegment(i))) {
                skip = i;
                break;
            }
        }
        if (skip == -1)
            return target;

        for (int i = 0; i < count; i++) {
            if (i == skip)
                continue;

            Polygon another = getSegment(i);
            int anotherSize = another.getPointCount();
            for (int j0 = 0; j0 < anotherSize; j0++) {
                // Wrap-around neighbours: with 4 points and j0 = 3, j1 = 0, k0 = 2 and k1 = 1.
                int j1 = j0 + 1 >= anotherSize ? 0 : j0 + 1;
                int k0 = j0 - 1 < 0 ? anotherSize - 1 : j0 - 1;
                int k1 = j1 + 1 >= anotherSize ? 0 : j1 + 1;

                DragPoint g0 = another.getPoint(j0);
                DragPoint g1 = another.getPoint(j1);
                DragPoint f0 = another.getPoint(k0);
                DragPoint f1 = another.getPoint(k1);

                // An edge of the other segment with both ends on the line x = 0, x = 1, y = 0 or y
                // = 1 is skipped, so only interior edges can yield handles.
                boolean ocToX_0 = g0.x == g1.x && (g1.x == 0f || g1.x == 1f);
                boolean ocToY_0 = g0.y == g1.y && (g1.y == 0f || g1.y == 1f);
                if (ocToX_0 || ocToY_0)
                    continue;

                int size = polygon.getPointCount();
                for (int c0 = 0; c0 < size; c0++) {
                    int c1 = c0 + 1 >= size ? 0 : c0 + 1;
                    int d0 = c0 - 1 < 0 ? size - 1 : c0 - 1;
                    int d1 = c1 + 1 >= size ? 0 : c1 + 1;
                    boolean cross = false;

                    DragPoint c = polygon.getPoint(c0);
                    DragPoint d = polygon.getPoint(c1);
                    DragPoint e0 = polygon.getPoint(d0);
                    DragPoint e1 = polygon.getPoint(d1);
                    // Each Edge is built with the shared vertex as start and a neighbour as
                    // secondStart: k0 before j0 or k1 after j1, against d0 before c0 in the
                    // polygon.
                    if (g0.isSamePoint(c)) {
                        cross = crossesEdges(new Edge(g0, g1, f0, f1), new Edge(c, d, e0, e1));
                    } else if (g1.isSamePoint(c)) {
                        cross = crossesEdges(new Edge(g1, g0, f1, f0), new Edge(c, d, e0, e1));
                    }

                    if (cross) {
                        DragPoint p1 = polygon.computeOffsetVertex(c0, width, height, index);
                        DragPoint p2 = polygon.computeOffsetVertex(c1, width, height, index);
                        boolean isParallelToY = false;
                        // Parallel to Y means vertical or |dx| < |dy|, so dx/dy lies strictly
                        // between -1 and 1; a horizontal edge stays false.
                        if (p1.x == p2.x) {
                            isParallelToY = true;
                        } else if (p1.y != p2.y) {
                            float d2 = (p1.x - p2.x) / (p1.y - p2.y);
                            if (d2 > -1 && d2 < 1) {
                                isParallelToY = true;
                            }
                        }

                        float deltaX = Math.abs(p2.x - p1.x);
                        float deltaY = Math.abs(p2.y - p1.y);
                        float longAxisOffset = 0;
                        float angle = 0;
                        // Example: p1 (0,0), p2 (100,50) give dx/dy = 2, not parallel to Y; angle
                        // = atan(0.5) ≈ 26.57 degrees and offset = sin(26.57°) × 100 / 4 ≈ 11.18.
                        // Both coordinates grow together, so the angle stays and the offset
                        // becomes -11.18; the handle sits at (50,25).
                        if (!isParallelToY) {
                            angle = Math.abs((float) (Math.atan(deltaX == 0 ? 0 : deltaY / (float) deltaX) * 180 / Math.PI));
                            longAxisOffset = Math.abs((float) Math.sin(angle * Math.PI / 180f) * deltaX / 4f);
                            if (p2.x > p1.x && p2.y < p1.y || p2.x < p1.x && p2.y > p1.y) {
                                angle = -angle;
                            } else {
                                longAxisOffset = -longAxisOffset;
                            }
                        } else {
                            // Here the angle is taken from dx/dy and the offset scales deltaY;
                            // when x and y change in the same direction both signs flip.
                            angle = Math.abs((float) (Math.atan(deltaY == 0 ? 0 : deltaX / deltaY) * 180 / Math.PI));
                            longAxisOffset = Math.abs((float) Math.sin(angle * Math.PI / 180f) * deltaY / 4f);
                            if ((p2.x > p1.x && p2.y < p1.y) || (p2.x < p1.x && p2.y > p1.y)) {

                            } else {
                                angle = -angle;
                                longAxisOffset = -longAxisOffset;
                            }
                        }
                        // The last argument records the orientation: 1 for parallel to Y, 0
                        // otherwise.
                        DragPoint dragPoint = new DragPoint((p1.x + p2.x) / 2f, (p1.y + p2.y) / 2f, deltaX, deltaY, angle, longAxisOffset, isParallelToY ? 1 : 0);
                        target.add(dragPoint);
                    }
                }
            }
        }
        return target;
    }

    // Compares the directions of the segments from start to secondStart of both edges.
    private boolean crossesEdges(Edge e1, Edge e2) {
        // A vertical direction matches only another vertical one, and likewise for horizontal
        // below; this also keeps the slope divisions from dividing by zero.
        if (e1.start.x == e1.secondStart.x || e2.start.x == e2.secondStart.x) {
            return e1.start.x != e1.secondStart.x || e2.start.x != e2.secondStart.x ? false : true;
        }
        if (e1.start.y == e1.secondStart.y || e2.start.y == e2.secondStart.y) {
            return e1.start.y != e1.secondStart.y || e2.start.y != e2.secondStart.y ? false : true;
        }
        float k1 = (e1.secondStart.y - e1.start.y) / (e1.secondStart.x - e1.start.x);
        float k2 = (e2.secondStart.y - e2.start.y) / (e2.secondStart.x - e2.start.x);
        // Other directions match when their slopes differ by less than 0.013.
        return Math.abs(k1 - k2) < .013f;
    }

    /**
     * Only start and secondStart are read by crossesEdges.
     */
    private class Edge {
        DragPoint start, end, secondStart, secondEnd;

        public Edge(DragPoint start, DragPoint end, DragPoint secondStart, DragPoint secondEnd) {
            this.start = start;
            this.end = end;
            this.secondStart = secondStart;
            this.secondEnd = secondEnd;
        }
    }

    public Contour copy() {
        Contour c = new Contour(this.type);
        // Segments are copied through Polygon.copy, but each style reference is passed on as is,
        // so copy and original share the same CropState objects.
        if (segments != null) {
            for (int i = 0; i < segments.size(); i++) {
                c.addSegmentWithStyle(segments.get(i).copy(), this.getStyle(i));
            }
        }
        c.setClosed(this.closed);
        c.setLocked(this.locked);
        c.setFixed(this.fixed);
        c.setLastIndex(this.lastIndex);
        c.setCursor(this.cursor);

        return c;
    }
}
