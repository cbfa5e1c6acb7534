/*
 * Builds android.graphics.Path outlines of a Polygon, either with straight edges or with each
 * corner rounded by a cubic curve sized as a percentage of CORNER_RADIUS. drawOutline refills a
 * caller's Path and toPath returns a new one; both place each vertex through computeOffsetVertex.
 * A rounded outline starts at the midpoint of the first edge, and for each vertex in turn
 * addCorner draws from the previous edge midpoint around that vertex to the next edge midpoint,
 * ending where it began.
 */
package com.syneno.function.collage.layout;

import android.graphics.Path;

import com.android.absbase.AppContext;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.function.collage.GeometryUtils;

public class CornerPath {
    /**
     * Converted from dp once at class load, so the pixel sizes follow the app context's screen
     * density.
     */
    public static final int CORNER_RADIUS = ScreenUtils.dpToPx(AppContext.getContext(), 75f);
    public static final int CORNER_PADDING = ScreenUtils.dpToPx(AppContext.getContext(), 20f);

    public static DragPoint midpoint(DragPoint p1, DragPoint p2) {
        return new DragPoint((p1.x + p2.x)/2, (p1.y + p2.y)/2);
    }

    public static void addCorner(Path path,
                                 float ax, float ay,
                                 float bx, float by,
                                 float cx, float cy, int factor) {
        float dx1 = ax - bx;
        float dy1 = ay - by;
        float dx2 = cx - bx;
        float dy2 = cy - by;

        // factor is a percent of CORNER_RADIUS: 50 gives half of it.
        float radius = factor * CORNER_RADIUS * 1f / 100f;
        float o1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float o2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
        int q1 = GeometryUtils.getQuadrant(dx1, dy1);
        int q2 = GeometryUtils.getQuadrant(dx2, dy2);

        // Line receives the y deltas negated; the offsets are brought back by subtracting p.y from
        // by.
        Line l1 = new Line(dx1, -dy1, 0f, -0f);
        Line l2 = new Line(dx2, -dy2, 0f, -0f);

        // Each offset is capped at its edge length; e.g. with radius 80 and an edge of 50, p lands
        // on a itself.
        DragPoint p = cornerOffset(l1, q1, Math.min(o1, radius));
        p.x += bx;
        p.y = by + -p.y;
        DragPoint p1 = cornerOffset(l2, q2, Math.min(o2, radius));
        p1.x += bx;
        p1.y = by + -p1.y;

        path.lineTo(p.x, p.y);
        // The first control point equals the start and the second is vertex b, so the curve bends
        // toward the corner without passing through it; a straight line then reaches c.
        path.cubicTo(p.x, p.y , bx, by, p1.x, p1.y);
        path.lineTo(cx, cy);
    }

    private static DragPoint cornerOffset(Line l1, int q1, float radius) {
        DragPoint p = new DragPoint(0, 0);
        if (l1.isHorizontal()) {
            p.x = radius;
            p.y = 0;
        }  else if (l1.isVertical()) {
            p.x = 0;
            p.y = radius;
        }  else {
            // The angle's magnitude, 0 to 90 degrees, gives non-negative x and y components of
            // length radius; the quadrant then sets the signs.
            float angle = (float) Math.toRadians(Math.abs(Math.toDegrees(Math.atan(l1.getSlope()))));
            p.x = (float) (radius * Math.cos(angle));
            p.y = (float) (radius * Math.sin(angle));
        }

        // Quadrant 2 negates x, 3 both, 4 y; any other value keeps both positive.
        if (q1 == 2) {
            p.x = -p.x;
        } else if (q1 == 3) {
            p.x = -p.x;
            p.y = -p.y;
        } else if (q1 == 4) {
            p.y = -p.y;
        }
        return p;
    }

    public static void drawOutline(Path path, Polygon pol, float width, float height, int factor, int index) {
        path.reset();
        // A zero factor draws straight edges and closes the path.
        if (factor != 0) {
            int size = pol.getPointCount();

            // Vertex 1 is read unconditionally, so the polygon needs at least two points.
            DragPoint firstPoint = pol.computeOffsetVertex(0, width, height, index);
            DragPoint secondPoint = pol.computeOffsetVertex(1, width, height, index);
            DragPoint pointFrom = midpoint(firstPoint, secondPoint);
            path.moveTo(pointFrom.x, pointFrom.y);
            // Vertices 1 to size - 2 are rounded here; a square rounds vertices 1 and 2 here and
            // vertices 3 and 0 below, four corners in all.
            for (int i = 1; i < size - 1; i++) {
                DragPoint pc = pol.computeOffsetVertex(i, width, height, index);
                DragPoint pc1 = pol.computeOffsetVertex(i + 1, width, height, index);
                DragPoint cornerMidpoint = midpoint(pc, pc1);
                addCorner(path, pointFrom.x, pointFrom.y, pc.x, pc.y, cornerMidpoint.x, cornerMidpoint.y, factor);
                pointFrom.set(cornerMidpoint);
            }

            DragPoint pc = pol.computeOffsetVertex(size - 1, width, height, index);
            DragPoint cornerMidpoint = midpoint(firstPoint, pc);
            addCorner(path, pointFrom.x, pointFrom.y, pc.x, pc.y, cornerMidpoint.x, cornerMidpoint.y, factor);
            pointFrom.set(cornerMidpoint);
            cornerMidpoint = midpoint(firstPoint, secondPoint);
            // Vertex 0 rounds back to the midpoint of edge 0-1, the point the path started from.
            addCorner(path, pointFrom.x, pointFrom.y, firstPoint.x, firstPoint.y, cornerMidpoint.x, cornerMidpoint.y, factor);
        } else {
            int size = pol.getPointCount();
            DragPoint firstPoint = pol.computeOffsetVertex(0, width, height, index);
            path.moveTo(firstPoint.x, firstPoint.y);
            for (int i = 1; i < size; i++) {
                DragPoint pc = pol.computeOffsetVertex(i, width, height, index);
                path.lineTo(pc.x, pc.y);
            }
            path.close();
        }
    }

    /**
     * Same construction as drawOutline, drawn into a new Path that is returned.
     */
    public static Path toPath(Polygon pol, float width, float height, int factor, int index) {
        Path path = new Path();
        if (factor != 0) {
            int size = pol.getPointCount();

            DragPoint firstPoint = pol.computeOffsetVertex(0, width, height, index);
            DragPoint secondPoint = pol.computeOffsetVertex(1, width, height, index);
            DragPoint pointFrom = midpoint(firstPoint, secondPoint);
            path.moveTo(pointFrom.x, pointFrom.y);
            for (int i = 1; i < size - 1; i++) {
                DragPoint pc = pol.computeOffsetVertex(i, width, height, index);
                DragPoint pc1 = pol.computeOffsetVertex(i + 1, width, height, index);
                DragPoint cornerMidpoint = midpoint(pc, pc1);
                addCorner(path, pointFrom.x, pointFrom.y, pc.x, pc.y, cornerMidpoint.x, cornerMidpoint.y, factor);
                pointFrom.set(cornerMidpoint);
            }

            DragPoint pc = pol.computeOffsetVertex(size - 1, width, height, index);
            DragPoint cornerMidpoint = midpoint(firstPoint, pc);
            addCorner(path, pointFrom.x, pointFrom.y, pc.x, pc.y, cornerMidpoint.x, cornerMidpoint.y, factor);
            pointFrom.set(cornerMidpoint);
            cornerMidpoint = midpoint(firstPoint, secondPoint);
            addCorner(path, pointFrom.x, pointFrom.y, firstPoint.x, firstPoint.y, cornerMidpoint.x, cornerMidpoint.y, factor);
        } else {
            int size = pol.getPointCount();
            DragPoint firstPoint = pol.computeOffsetVertex(0, width, height, index);
            path.moveTo(firstPoint.x, firstPoint.y);
            for (int i = 1; i < size; i++) {
                DragPoint pc = pol.computeOffsetVertex(i, width, height, index);
                path.lineTo(pc.x, pc.y);
            }
            path.close();
        }
        return path;
    }
}
