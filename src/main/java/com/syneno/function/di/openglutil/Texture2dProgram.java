/*
 * Builds one GL program that draws a texture through two 4x4 matrices. The vertex shader
 * multiplies positions by uMVPMatrix and texture coordinates by uTexMatrix, and the fragment
 * shader samples texture unit 0 at the result. The constructor compiles the program and caches its
 * locations. draw then sets state, draws one triangle strip and unbinds the program, the texture
 * and both attribute arrays.
 */
package com.syneno.function.di.openglutil;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GL program that draws a 2D texture through a position matrix and a texture matrix. Must be
 * created and used on a thread with a current GL context.
 */
public class Texture2dProgram {

    /**
     * Only xy of the transformed texture coordinate reaches the fragment shader, so texMatrix can
     * flip or offset the area that is sampled.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final int program;
    private final int mvpMatrixLocation;
    private final int texMatrixLocation;
    private final int positionLocation;
    private final int textureCoordLocation;

    public Texture2dProgram() {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        // Locations are looked up once. The names must match the shader sources above, or the
        // lookup gives -1.
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    /**
     * Positions are read with coordsPerVertex floats each, and texture coordinates always in
     * pairs. A Drawable2d full rectangle gives 4 vertices, 2 coordinates each and a stride of 8
     * bytes.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                     int textureId, int texStride) {
        GLES20.glUseProgram(program);
        // The sampler uniform is never set, so it keeps its default of unit 0, which is the unit
        // the texture is bound to here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        // This throws before the cleanup below, so after a GL error the program and the attribute
        // arrays stay bound.
        GlUtil.checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
