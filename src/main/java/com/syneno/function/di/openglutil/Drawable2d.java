package com.syneno.function.di.openglutil;

import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a 2D shape drawn as a triangle strip.
 */
public class Drawable2d {

    private static final int SIZEOF_FLOAT = 4;

    public enum Prefab {
        /**
         * The whole clip space, -1..1 on both axes, with the whole texture on it.
         */
        FULL_RECTANGLE
    }

    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int coordsPerVertex = 2;
    private final int vertexCount;

    public Drawable2d(Prefab shape) {
        // FULL_RECTANGLE is the only shape
        vertexArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
        texCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
        vertexCount = FULL_RECTANGLE_COORDS.length / coordsPerVertex;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getCoordsPerVertex() {
        return coordsPerVertex;
    }

    public int getVertexStride() {
        return coordsPerVertex * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }
}
