/*
 * Animates a view's transformation matrix by linearly interpolating each of the nine matrix values
 * between a start matrix and an end matrix. The matrices are copied into internal arrays when they
 * are set. applyTransformation then writes the blend for the current interpolated time into the
 * Transformation it is given.
 */
package com.syneno.function.util;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MatrixAnimation extends Animation {

    private Matrix fromMatrix = new Matrix();
    private Matrix toMatrix = new Matrix();
    private float[] fromValues = new float[9];
    private float[] toValues = new float[9];
    /**
     * Seeded from the start matrix, so entries that never change keep their start value.
     */
    private float[] currentValues = new float[9];

    public MatrixAnimation(Matrix from, Matrix to) {
        if (from == null || to == null) {
            throw new IllegalArgumentException(("from and to can not be null!"));
        }
        this.fromMatrix.set(from);
        this.fromMatrix.getValues(fromValues);
        this.fromMatrix.getValues(currentValues);
        this.toMatrix.set(to);
        this.toMatrix.getValues(toValues);
    }

    public void setFromMatrix(Matrix matrix) {
        this.fromMatrix.set(matrix);
        this.fromMatrix.getValues(fromValues);
        this.fromMatrix.getValues(currentValues);
    }

    public void setToMatrix(Matrix matrix) {
        this.toMatrix.set(matrix);
        this.toMatrix.getValues(toValues);
        this.fromMatrix.getValues(currentValues);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (t == null) {
            return;
        }
        for (int i = 0; i < 9; i++) {
            float fromV = fromValues[i];
            float toV = toValues[i];
            // Entries that are equal at both ends are skipped, because currentValues already holds
            // their value. Example: going from 1 to 3 at time 0.5 gives 1 + (3 - 1) * 0.5 = 2.
            if (fromV != toV) {
                currentValues[i] = fromV + ((toV - fromV) * interpolatedTime);
            }
        }
        t.getMatrix().setValues(currentValues);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return true;
    }
}
