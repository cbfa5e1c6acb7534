/*
 * Draws a texture over a full-frame rectangle by passing a fixed quad's vertex and
 * texture-coordinate arrays, the identity matrix, the caller's projMatrix and the texture id to
 * the shader program.
 */
package com.syneno.function.di.openglutil;

public class FullFrameRenderer {

    private final Drawable2d quad = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    private  Texture2dProgram program;

    public FullFrameRenderer(Texture2dProgram program) {
        this.program = program;
    }


    public void draw(int texId, float[] projMatrix) {
        program.draw(GlUtil.IDENTITY_MATRIX,
                quad.getVertexArray(), 0,
                quad.getVertexCount(),
                quad.getCoordsPerVertex(),
                quad.getVertexStride(),
                projMatrix, quad.getTexCoordArray(), texId, quad.getTexCoordStride());
    }
}
