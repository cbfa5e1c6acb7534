package com.syneno.function.camera.contour;

/**
 * Three public ints with no range checks.
 */
public class Triplet {
    public int first;
    public int second;
    public int third;

    public Triplet(int paramInt1, int paramInt2, int paramInt3) {
        this.first = paramInt1;
        this.second = paramInt2;
        this.third = paramInt3;
    }

    /**
     * Same as new Triplet(0, 0, 0).
     */
    public Triplet() {
        this.first = 0;
        this.second = 0;
        this.third = 0;
    }
}
