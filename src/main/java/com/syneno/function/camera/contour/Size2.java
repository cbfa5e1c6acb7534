/*
 * Mutable integer width and height pair, used for the original and target camera preview sizes.
 */
package com.syneno.function.camera.contour;

public class Size2
{
    public int width;
    public int height;

    public Size2(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString()
    {
        return "Size [height=" + this.height + ", width=" + this.width + "]";
    }
}
