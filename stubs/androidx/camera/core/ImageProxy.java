// Stand-in for CameraX's camera frame (androidx.camera is not served). A frame is made from a
// picture: plane 0 holds the luminance (Y, 0..255, BT.601 weights) of each pixel, row by row.
package androidx.camera.core;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class ImageProxy {
    private final PlaneProxy[] planes;

    public ImageProxy(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer luma = ByteBuffer.allocate(pixels.length);
        for (int pixel : pixels) {
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = pixel & 0xFF;
            luma.put((byte) Math.round(0.299f * r + 0.587f * g + 0.114f * b));
        }
        luma.rewind();
        planes = new PlaneProxy[] {new PlaneProxy(luma)};
    }

    public PlaneProxy[] getPlanes() {
        return planes;
    }

    public static final class PlaneProxy {
        private final ByteBuffer buffer;

        PlaneProxy(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
