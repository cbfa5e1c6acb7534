/*
 * Plain mutable holder for the four float edges of a rectangle, stored without any validation or
 * ordering.
 */
package com.syneno.function.geometry;

public class FloatRect {
    public float left, top, right, bottom;

    public FloatRect(float left, float top, float right, float bottom){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
