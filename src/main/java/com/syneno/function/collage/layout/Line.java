/*
 * Keeps the line as its two defining points in public fields and works out its slope and the
 * coordinate of a given x or y from them.
 */
package com.syneno.function.collage.layout;

/**
 * The straight line through (x1, y1) and (x2, y2).
 */
public class Line {
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    public Line(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public boolean isVertical() {
        return x1 == x2;
    }

    public boolean isHorizontal() {
        return y1 == y2;
    }

    /**
     * Infinite for a vertical line.
     */
    public float getSlope() {
        return (y2 - y1) / (x2 - x1);
    }

    /**
     * Point and slope form: for the line (0, 0) to (2, 4) the slope is 2, so yAt(3) is 6 and
     * xAt(6) is 3.
     */
    public float yAt(float x) {
        return y1 + getSlope() * (x - x1);
    }

    public float xAt(float y) {
        return x1 + (y - y1) / getSlope();
    }
}
