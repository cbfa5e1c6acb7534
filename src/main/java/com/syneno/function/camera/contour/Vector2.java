/*
 * Mutable 2D float vector with static helpers; most return a new instance, while addInto,
 * subtractInto and lengthOfDifference write into a vector the caller supplies. Angles are in
 * radians.
 */
package com.syneno.function.camera.contour;

public class Vector2 {
    public float x;
    public float y;

    public Vector2() {
        this(0.0F, 0.0F);
    }

    /**
     * Same as create.
     */
    public static Vector2 of(float x, float y) {
        return new Vector2(x, y);
    }

    private Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ")";
    }

    /**
     * Exact float comparison, with no tolerance.
     */
    public static boolean isEqual(Vector2 lhs, Vector2 rhs) {
        return lhs.x == rhs.x && lhs.y == rhs.y;
    }

    public static Vector2 create(float x, float y) {
        return new Vector2(x, y);
    }

    public static Vector2 negate(Vector2 v) {
        return create(-v.x, -v.y);
    }

    public static Vector2 addInto(Vector2 into, Vector2 lhs, Vector2 rhs) {
        into.x = lhs.x + rhs.x;
        into.y = lhs.y + rhs.y;
        return into;
    }

    public static Vector2 add(Vector2 lhs, Vector2 rhs) {
        Vector2 result = new Vector2();
        addInto(result, lhs, rhs);
        return result;
    }

    public static Vector2 subtractInto(Vector2 into, Vector2 lhs, Vector2 rhs) {
        into.x = lhs.x - rhs.x;
        into.y = lhs.y - rhs.y;
        return into;
    }

    public static Vector2 subtract(Vector2 lhs, Vector2 rhs) {
        Vector2 result = new Vector2();
        subtractInto(result, lhs, rhs);
        return result;
    }

    public static Vector2 scale(Vector2 v, float scalar) {
        return create(v.x * scalar, v.y * scalar);
    }

    public static Vector2 midpoint(Vector2 lhs, Vector2 rhs) {
        Vector2 result = scale(add(lhs, rhs), 0.5F);
        return result;
    }

    public static float dot(Vector2 lhs, Vector2 rhs) {
        return lhs.x * rhs.x + lhs.y * rhs.y;
    }

    /**
     * Rotates by 90 degrees: (x,y) becomes (-y,x), e.g. (1,0) becomes (0,1).
     */
    public static Vector2 perpendicular(Vector2 v) {
        return create(-v.y, v.x);
    }

    public static float lengthSquared(Vector2 v) {
        return dot(v, v);
    }

    public static float length(Vector2 v) {
        return (float) Math.sqrt((double) lengthSquared(v));
    }

    /**
     * Overwrites temp with lhs minus rhs before measuring it.
     */
    public static float lengthOfDifference(Vector2 temp, Vector2 lhs, Vector2 rhs) {
        temp = subtractInto(temp, lhs, rhs);
        return length(temp);
    }

    public static float distance(Vector2 lhs, Vector2 rhs) {
        return lengthOfDifference(new Vector2(), lhs, rhs);
    }

    /**
     * A zero-length vector divides by zero and yields NaN components.
     */
    public static Vector2 normalize(Vector2 v) {
        return scale(v, 1.0F / length(v));
    }

    public static Vector2 fromAngle(float angle) {
        return create((float) Math.cos((double) angle), (float) Math.sin((double) angle));
    }

    /**
     * atan2 result from -pi to pi, measured from the positive x axis.
     */
    public static float angle(Vector2 v) {
        return (float) Math.atan2((double) v.y, (double) v.x);
    }
}
