package com.syneno.function.collage.layout;

/**
 * A point of a collage layout. Polygon vertices and offsets keep only x and y (fractions of the
 * view, or pixels); the drag handles Contour.getDragPoints builds also carry the edge's extent
 * (width, height), its angle in degrees (rotation), the shift along its long axis (offset) and
 * whether it runs along Y (orientation 1) or along X (orientation 0).
 */
public class DragPoint {
    public float x;
    public float y;
    public float width;
    public float height;
    public float rotation;
    public float offset;
    public int orientation;

    public DragPoint() {
    }

    public DragPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public DragPoint(DragPoint point) {
        this(point.x, point.y, point.width, point.height, point.rotation, point.offset, point.orientation);
    }

    public DragPoint(float x, float y, float width, float height, float rotation, float offset, int orientation) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.offset = offset;
        this.orientation = orientation;
    }

    /**
     * A vertex of a layout region, in fractions of the view size.
     */
    public static DragPoint createRegion(float x, float y) {
        return new DragPoint(x, y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(DragPoint point) {
        set(point.x, point.y);
    }

    public void translate(float dx, float dy) {
        this.x += dx;
        this.y += dy;
    }

    public DragPoint copy() {
        return new DragPoint(this);
    }

    /**
     * Same position within 0.0001, so a vertex that two segments moved separately still matches
     * after float rounding.
     */
    public boolean isSamePoint(DragPoint point) {
        return point != null && Math.abs(x - point.x) < 0.0001f && Math.abs(y - point.y) < 0.0001f;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof DragPoint)) {
            return false;
        }
        DragPoint point = (DragPoint) object;
        return x == point.x && y == point.y;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }
}
