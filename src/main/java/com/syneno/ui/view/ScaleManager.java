package com.syneno.ui.view;

import android.graphics.Matrix;

/**
 * Works out the transform a TextureView needs to show content of one size in a view of another,
 * given that the view first stretches the content to its own bounds.
 */
public class ScaleManager {

    public enum ScaleType {
        /**
         * Fills the view keeping the content's aspect ratio, cutting off what overflows, centred.
         */
        CENTER_CROP
    }

    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Size viewSize;
    private final Size contentSize;

    public ScaleManager(Size viewSize, Size contentSize) {
        this.viewSize = viewSize;
        this.contentSize = contentSize;
    }

    /**
     * An identity matrix when either size is empty.
     */
    public Matrix getScaleMatrix(ScaleType scaleType) {
        Matrix matrix = new Matrix();
        if (viewSize.getWidth() <= 0 || viewSize.getHeight() <= 0
                || contentSize.getWidth() <= 0 || contentSize.getHeight() <= 0) {
            return matrix;
        }
        switch (scaleType) {
            case CENTER_CROP:
                // The stretch put the content at sx by sy; both axes get the larger of the two.
                float sx = (float) viewSize.getWidth() / contentSize.getWidth();
                float sy = (float) viewSize.getHeight() / contentSize.getHeight();
                float scale = Math.max(sx, sy);
                matrix.setScale(scale / sx, scale / sy, viewSize.getWidth() / 2f, viewSize.getHeight() / 2f);
                break;
        }
        return matrix;
    }
}
