/*
 * Static helpers for GL ES 2 setup. createProgram compiles both shaders through loadShader and
 * links them, checkGlError turns a pending GL error into an exception, and createFloatBuffer
 * copies coordinates into memory that glVertexAttribPointer can read. Every GL call here needs a
 * context that is current on the calling thread.
 */
package com.syneno.function.di.openglutil;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2 helpers for the export renderer.
 */
public class GlUtil {

    /**
     * The static block below sets this to identity once; callers pass it where no transform is
     * wanted.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Compiles and links the two shaders; throws with the GL log when either step fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Any status other than GL_TRUE counts as a failed link. The log is read before the
        // program is deleted.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile status of 0 means failure. The type in the message is the raw GL enum value.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    public static void checkGlError(String operation) {
        int error = GLES20.glGetError();
        // glGetError returns one error flag per call, so only the first pending error is reported.
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(operation + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Each float takes 4 bytes. GL reads client vertex arrays from direct memory in native
        // byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        // The buffer is rewound after put so that GL reads it from the first coordinate, not from
        // its end.
        buffer.position(0);
        return buffer;
    }
}
