package com.syneno.function.di.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A mesh vertex. (x, y) is where the point sits on the photo; the end is where its motion arrow
 * points; the warped position is where the photo's texture at (x, y) is drawn now. A static point
 * (an anchor, or a mesh corner) never moves.
 */
public class Point {

    public static final String CREATE_TABLE = "CREATE TABLE tb_ponto ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "projeto INTEGER, "
            + "x REAL, "
            + "y REAL, "
            + "x_final REAL, "
            + "y_final REAL, "
            + "estatico INTEGER, "
            + "ativo INTEGER)";

    private static final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final float LINE_WIDTH = 4f;
    private static final float DOT_RADIUS = 6f;

    private long id = -1;
    private float x;
    private float y;
    private float endX;
    private float endY;
    private float warpedX;
    private float warpedY;
    private final boolean isStatic;
    private boolean selected = false;
    private boolean active = true;
    private boolean added = false;
    private boolean shown = true;

    public Point(float x, float y, boolean isStatic) {
        this(x, y, x, y, isStatic);
    }

    public Point(float x, float y, float endX, float endY) {
        this(x, y, endX, endY, false);
    }

    public Point(float x, float y, float endX, float endY, boolean isStatic) {
        this.x = x;
        this.y = y;
        this.endX = endX;
        this.endY = endY;
        this.warpedX = endX;
        this.warpedY = endY;
        this.isStatic = isStatic;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public float getWarpedX() {
        return warpedX;
    }

    public float getWarpedY() {
        return warpedY;
    }

    /**
     * Moves where the texture of this point is drawn; (x, y) and the end stay.
     */
    public void setPosition(float x, float y) {
        warpedX = x;
        warpedY = y;
    }

    /**
     * Shifts the whole point (position, end and warped position) by (dx, dy).
     */
    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
        endX += dx;
        endY += dy;
        warpedX += dx;
        warpedY += dy;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * True while the point is live in the picture (not removed), whatever the tool's shown filter
     * (PointHistory.applyMode) says: the brush picks among these.
     */
    public boolean isVisible() {
        return active;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public double distanceTo(Point other) {
        return Math.hypot(other.x - x, other.y - y);
    }

    public boolean isNear(Point other, double radius) {
        return distanceTo(other) <= radius;
    }

    public boolean isInCircle(Point center, double radius) {
        return distanceTo(center) <= radius;
    }

    /**
     * True when (px, py) lies within radius of this point's arrow, the segment from (x, y) to the
     * warped position.
     */
    public boolean contains(float px, float py, float radius) {
        float dx = warpedX - x;
        float dy = warpedY - y;
        float lengthSquared = dx * dx + dy * dy;
        float t = lengthSquared == 0 ? 0 : ((px - x) * dx + (py - y) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(px - (x + t * dx), py - (y + t * dy)) <= radius;
    }

    public Point midpoint(Point other) {
        return new Point((x + other.x) / 2, (y + other.y) / 2, true);
    }

    public float slopeTo(Point other) {
        return (other.y - y) / (other.x - x);
    }

    /**
     * A copy with every coordinate multiplied by factor; the copy's end is this point's warped
     * position, and it keeps the static and active flags.
     */
    public Point scaled(float factor) {
        Point copy = new Point(x * factor, y * factor, warpedX * factor, warpedY * factor, isStatic);
        copy.id = id;
        copy.active = active;
        return copy;
    }

    /**
     * Draws the arrow's shadow: a wider dark line under the arrow drawn by the other draw.
     */
    public void draw(Canvas canvas, int alpha, float scale) {
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(alpha / 2);
        shadowPaint.setStrokeWidth(LINE_WIDTH * 2 / scale);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(x, y, warpedX, warpedY, shadowPaint);
    }

    /**
     * Draws the arrow from (x, y) to the warped position, with a dot at its start, or icon centred
     * there when given. A highlighted point is drawn in yellow, others in white.
     */
    public void draw(Canvas canvas, int alpha, float scale, boolean highlighted, Bitmap icon) {
        linePaint.setColor(highlighted ? Color.YELLOW : Color.WHITE);
        linePaint.setAlpha(alpha);
        linePaint.setStrokeWidth(LINE_WIDTH / scale);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(x, y, warpedX, warpedY, linePaint);
        if (icon != null) {
            canvas.save();
            canvas.scale(1f / scale, 1f / scale, x, y);
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, linePaint);
            canvas.restore();
        } else {
            canvas.drawCircle(x, y, DOT_RADIUS / scale, linePaint);
        }
    }

    /**
     * Points are equal when they sit at the same (x, y).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        Point other = (Point) o;
        return Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
