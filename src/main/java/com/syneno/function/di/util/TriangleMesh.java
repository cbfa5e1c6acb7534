/*
 * Holds a triangulation of a bitmap as textured triangles. It starts from
 * TexturedTriangle.createTriangles and inserts points one at a time. addPoint replaces the first
 * triangle containing the point with three triangles fanned to it, then checks each original edge
 * against the triangle across it. It flips the shared edge when containsPoint holds or the two
 * opposite angles sum past π, recursing on the new outer edges, which is the edge-flip step of
 * incremental Delaunay insertion. Removing points rebuilds the mesh and re-inserts the remaining
 * points in order.
 */
package com.syneno.function.di.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.Segment;
import com.syneno.function.di.model.TexturedTriangle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TriangleMesh {
    /**
     * Both lists are CopyOnWriteArrayList, so the loops below iterate a snapshot while add and
     * remove change the list.
     */
    private List<Point> points;
    private List<TexturedTriangle> triangles;
    private Bitmap bitmap;

    public TriangleMesh(Bitmap bitmap) {
        this.points = new CopyOnWriteArrayList<>();
        this.triangles = new CopyOnWriteArrayList<>();
        this.bitmap = bitmap;

        triangles.addAll(TexturedTriangle.createTriangles(bitmap));
    }

    public void recycleTriangles() {
        for (TexturedTriangle triangle : triangles) triangle.resetTexture();
        // Only a request; the runtime decides whether to collect.
        System.gc();
    }

    public Bitmap render(Bitmap.Config colorConfig) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), colorConfig);
        Canvas canvas = new Canvas(result);

        for (TexturedTriangle triangle : getTriangles()) {
            // Only triangles whose allStatic is true are drawn; the rest keep the new bitmap's
            // initial pixels.
            if (triangle.allStatic()) {
                triangle.drawWarped(canvas, colorConfig);
            }
        }

        return result;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public List<TexturedTriangle> getTriangles() {
        return triangles;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void rebuild() {
        // rebuild the mesh from scratch and re-insert the current points
        List<Point> buffer = new CopyOnWriteArrayList<>(points);
        triangles.clear();
        points.clear();

        triangles.addAll(TexturedTriangle.createTriangles(bitmap));

        // add previously added points to our triangle mesh
        for (Point p : buffer) {
            addPoint(p);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        // Existing triangles get the new bitmap here; triangles created later take it from the
        // field.
        for (TexturedTriangle triangle : triangles) triangle.setBitmap(bitmap);
    }

    public void updatePoints() {
        for (Point point : getPoints()) {
            if (!point.isStatic()) point.setPosition(point.getEndX(), point.getEndY());
        }
    }

    public void removePoints(List<Point> targetPoints) {
        // Triangles are not edited directly; rebuild recreates them from the points that remain.
        points.removeAll(targetPoints);

        rebuild();
    }

    public void addPoint(Point point) {
        points.add(point);

        // find the triangle containing the point
        TexturedTriangle target = null;

        // The first containing triangle wins. If none contains the point it stays in points, but
        // the triangles are unchanged.
        for (TexturedTriangle triangle : triangles) {
            if (triangle.isInside(point)) {
                target = triangle;
                break;
            }
        }

        // and split our triangle if possible
        if (target != null) {
            TexturedTriangle p1, p2, p3;

            p1 = new TexturedTriangle(bitmap, target.getFirstVertex(), target.getSecondVertex(), point);
            p2 = new TexturedTriangle(bitmap, target.getSecondVertex(), target.getThirdVertex(), point);
            p3 = new TexturedTriangle(bitmap, target.getThirdVertex(), target.getFirstVertex(), point);

            // The three new triangles are added before target is removed, so findNeighbor below
            // searches the updated list and finds the triangles across the original edges.
            triangles.add(p1);
            triangles.add(p2);
            triangles.add(p3);
            triangles.remove(target);

            splitTriangle(point, p1, new Segment(target.getFirstVertex(), target.getSecondVertex()));
            splitTriangle(point, p2, new Segment(target.getSecondVertex(), target.getThirdVertex()));
            splitTriangle(point, p3, new Segment(target.getThirdVertex(), target.getFirstVertex()));
        }
    }

    private void splitTriangle(Point center, TexturedTriangle target, Segment segment) {
        // Returns the first other triangle that has both segment endpoints, or null on the mesh
        // border, where no flip is possible.
        TexturedTriangle neighbor = findNeighbor(target, segment);

        if (neighbor != null) {
            Point neighborO = neighbor.findOppositeVertex(segment);
            double angle = target.edgeAngle(segment) + neighbor.edgeAngle(segment);

            // The edge stays when the neighbor's opposite vertex is not contained and the opposite
            // angles sum to at most π.
            if (!containsPoint(target, neighborO) && angle <= Math.PI) return;

            List<TexturedTriangle> split = splitPair(neighbor, target);

            // After the flip the new diagonal runs from the inserted point to neighborO. Each new
            // triangle's vertex opposite that diagonal is an end of the old edge, and the two
            // edges it forms with neighborO are checked next.
            Segment catalyst = new Segment(center, neighborO);
            Point split1, split2;

            split1 = split.get(0).findOppositeVertex(catalyst);
            split2 = split.get(1).findOppositeVertex(catalyst);

            splitTriangle(center, split.get(0), new Segment(split1, neighborO));
            splitTriangle(center, split.get(1), new Segment(neighborO, split2));
        }
    }

    private boolean containsPoint(TexturedTriangle reference, Point oppositeOfNeighbor) {
        return reference.containsPoint(oppositeOfNeighbor);
    }

    private TexturedTriangle findNeighbor(TexturedTriangle triangle, Segment segment) {
        for (TexturedTriangle neighbor : triangles) {
            if (neighbor.equals(triangle)) continue;

            if (neighbor.hasBothVertices(segment.start, segment.end)) {
                return neighbor;
            }
        }

        return null;
    }

    // flips the shared edge of two adjacent triangles, replacing them with two new ones
    private List<TexturedTriangle> splitPair(TexturedTriangle neighbor, TexturedTriangle triangle) {
        List<TexturedTriangle> result = new CopyOnWriteArrayList<>();

        // Both triangles leave the list and their textures are reset before two replacements are
        // built on the same four vertices.
        triangles.remove(neighbor);
        triangles.remove(triangle);

        neighbor.resetTexture();
        triangle.resetTexture();

        Segment shared = neighbor.findSharedEdge(triangle);
        Point first = neighbor.findOppositeVertex(shared);
        Point last = triangle.findOppositeVertex(shared);

        // The diagonal first–last replaces the shared edge. Called from splitTriangle, first is
        // neighborO and last is the inserted point, matching catalyst.
        TexturedTriangle triangle1 = new TexturedTriangle(bitmap, first, shared.start, last);
        TexturedTriangle triangle2 = new TexturedTriangle(bitmap, first, shared.end, last);

        triangles.add(triangle1);
        triangles.add(triangle2);

        result.add(triangle1);
        result.add(triangle2);

        return result;
    }
}
