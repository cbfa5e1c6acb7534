/*
 * Axis-aligned rectangle with a float origin and an integer size, used for pixel boxes; float
 * widths and heights are truncated toward zero.
 */
package com.syneno.function.camera.contour;

public class Region2 {
    public Vector2 origin = new Vector2();
    public Size2 size;

    public Region2(float x, float y, float width, float height) {
        this.origin.x = x;
        this.origin.y = y;
        this.size = new Size2((int)width, (int)height);
    }


    public Region2(int x, int y, int width, int height) {
        this.origin.x = (float)x;
        this.origin.y = (float)y;
        this.size = new Size2(width, height);
    }

    /**
     * Builds the box spanned by two corners after clamping negative coordinates to 0 in the passed
     * vectors themselves, so the caller's vectors change.
     */
    public Region2(Vector2 v1, Vector2 v2) {
        if (v1.x < 0.0F) {
            v1.x = 0.0F;
        }

        if (v1.y < 0.0F) {
            v1.y = 0.0F;
        }

        if (v2.x < 0.0F) {
            v2.x = 0.0F;
        }

        if (v2.y < 0.0F) {
            v2.y = 0.0F;
        }

        this.origin.x = Math.min(v1.x, v2.x);
        this.origin.y = Math.min(v1.y, v2.y);
        this.size = new Size2((int)Math.abs(v1.x - v2.x), (int)Math.abs(v1.y - v2.y));
    }


    /**
     * Example: r1 (0,0,10,10) and r2 (20,20,5,5) give near corner (20,20) and far corner (10,10);
     * the near corner is pulled back to (10,10), so a missing overlap yields a zero-size region.
     */
    public Region2 intersect(Region2 r1, Region2 r2) {
        Vector2 v1 = new Vector2();
        v1.x = Math.max(r1.origin.x, r2.origin.x);
        v1.y = Math.max(r1.origin.y, r2.origin.y);
        Vector2 v2 = new Vector2();
        v2.x = Math.min(r1.origin.x + (float)r1.size.width, r2.origin.x + (float)r2.size.width);
        v2.y = Math.min(r1.origin.y + (float)r1.size.height, r2.origin.y + (float)r2.size.height);
        v1.x = Math.min(v1.x, v2.x);
        v1.y = Math.min(v1.y, v2.y);
        return new Region2(v1, v2);
    }


    /**
     * Scales this region in place, then returns a new region clipped to 0..width and 0..height:
     * origin (10,20) size 100x50 at scale 0.5 in a 40x40 frame becomes (5,10) size 35x25.
     */
    public Region2 scaleAndClip(float scale, int width, int height) {
        this.origin.x *= scale;
        this.origin.y *= scale;
        this.size.width = (int)((float)this.size.width * scale);
        this.size.height = (int)((float)this.size.height * scale);
        return this.intersect(this, new Region2(0, 0, width, height));
    }
}
