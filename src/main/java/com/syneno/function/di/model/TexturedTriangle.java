/*
 * Holds a triangle of three mesh points over a shared bitmap and serves three uses: geometry
 * queries (shared edge, opposite vertex, circumcircle and point-in-triangle tests), an editing
 * preview, and a warped render. The preview dashes edges that touch a non-static vertex and fills
 * fully static triangles in the brush colour. For the warped render, renderTexture paints the
 * triangle with the repeating bitmap shader, crops it to the triangle's bounding box and caches
 * the crop; drawWarped then maps that crop onto the vertices' warped positions. The bounding box
 * is set in the constructor, and the cache lasts until resetTexture or setBitmap.
 */
package com.syneno.function.di.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;

import com.syneno.function.di.engine.BrushTool;

import java.util.ArrayList;

public class TexturedTriangle implements Cloneable {

    /**
     * Fills the triangle with the repeating bitmap texture when renderTexture builds the crop.
     */
    private Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When true, draw paints nothing once every vertex is static; createTriangles sets it on both
     * of its triangles.
     */
    private boolean closed = false;
    /**
     * Used only by drawWarped, with bitmap filtering for the transformed draw.
     */
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * dashPaint outlines edges that touch a non-static vertex; fillPaint draws edges between
     * static vertices and fills an all-static triangle in the brush colour.
     */
    private Paint dashPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path= new Path();
    private BitmapShader shader;
    private Bitmap bitmap;
    /**
     * Dash length before the view scale is applied; the gap is twice as long, and draw divides
     * both by the scale.
     */
    public static float dashLength=8.0f;
    private static float strokeWidth=0.8f;
    /**
     * Crop size set in renderTexture, at least 1 px and cut to the bitmap bounds.
     */
    private float cropWidth;
    private float cropHeight;
    /**
     * Bounding box of the vertices. Minima start at Float.MAX_VALUE and maxima at 0, so a triangle
     * lying wholly at negative coordinates keeps a maximum of 0.
     */
    private float maxX=0.0f;
    private float minX=Float.MAX_VALUE;
    private float maxY=0.0f;
    private float minY=Float.MAX_VALUE;

    /**
     * Delegates to copy, which performs Object's shallow clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Stores the vertices, sets up the paints and computes the bounding box; the box is computed
     * only here, though renderTexture may later shift its minima.
     */
    public TexturedTriangle(Bitmap bitmap, Point firstVertex, Point secondVertex, Point thirdVertex) {
        this.bitmap = bitmap;

        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shaderPaint.setFilterBitmap(true);


        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(shader);
        shaderPaint.setStrokeWidth(10);

        this.firstVertex = firstVertex;
        this.secondVertex = secondVertex;
        this.thirdVertex = thirdVertex;

        Point[] v = {firstVertex,secondVertex,thirdVertex};

        for(int i=0;i<3;i++) {
            minX=minX<v[i].getX()?minX:v[i].getX();
            minY=minY<v[i].getY()?minY:v[i].getY();

            maxX=maxX>v[i].getX()?maxX:v[i].getX();
            maxY=maxY>v[i].getY()?maxY:v[i].getY();

        }

        // Minima are clamped to 0 because renderTexture crops from minX and minY inside the
        // bitmap; triangles from createTriangles start at -inset and so are cropped from 0.
        minX=minX<0.0f?0.0f:minX;
        minY=minY<0.0f?0.0f:minY;



        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setFilterBitmap(true);
        // With dashLength 8 this draws 8 units of line, then a 16-unit gap.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, 2 * dashLength}, 0));
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setColor(Color.BLUE);

        fillPaint.setStrokeWidth(strokeWidth);
        dashPaint.setFilterBitmap(true);
        // The brush colour is read once here; the brush alpha is reapplied on every fill in draw.
        fillPaint.setColor(BrushTool.getColor());
        fillPaint.setFilterBitmap(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares its Paints, Path, vertices, bitmap
     * and any cached crop with the original.
     */
    public TexturedTriangle copy() throws CloneNotSupportedException {
        return (TexturedTriangle)super.clone();
    }

    @Override
    public String toString() {
        return ""+firstVertex +" "+ secondVertex +" "+ thirdVertex;
    }

    /**
     * Builds two triangles, TL-TR-BR and BR-BL-TL, that split a rectangle reaching past the bitmap
     * by a tenth of its width on every side. For a 1000x500 bitmap the inset is 100, giving
     * corners (-100,-100), (1100,-100), (1100,600) and (-100,600). Both triangles hold the same TL
     * and BR Point objects.
     */
    public static ArrayList<TexturedTriangle> createTriangles(Bitmap baseLock) {



        ArrayList<TexturedTriangle> trianglesAryList =  new ArrayList<>();

        int ratio = baseLock.getWidth() / baseLock.getHeight();

        float inset = baseLock.getWidth() * 0.1f;
        Point texturedTriangleTL = new Point(-1 * inset, -1 * inset, true);
        Point texturedTriangleTR = new Point(baseLock.getWidth() + inset, -1 * inset, true);
        Point texturedTriangleBR = new Point(baseLock.getWidth() + inset, baseLock.getHeight() + inset, true);
        Point texturedTriangleBL = new Point(-1 * inset, baseLock.getHeight() + inset, true);

        TexturedTriangle texturedTriangle1 = new TexturedTriangle(baseLock, texturedTriangleTL,
                texturedTriangleTR, texturedTriangleBR);

        TexturedTriangle texturedTriangle2 = new TexturedTriangle(baseLock, texturedTriangleBR,
                texturedTriangleBL, texturedTriangleTL);

        texturedTriangle1.setClosed(true);
        texturedTriangle2.setClosed(true);

        trianglesAryList.add(texturedTriangle1);
        trianglesAryList.add(texturedTriangle2);


        return trianglesAryList;
    }

    /**
     * Clears the cached crop before swapping the shader, so the next renderTexture redraws from
     * the new bitmap; the bounding box is kept.
     */
    public void setBitmap(Bitmap bitmap) {
        resetTexture();
        this.bitmap = bitmap;
        shader = new BitmapShader(this.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shaderPaint.setShader(shader);
    }

    public boolean hasBothVertices(Point a, Point b) {
        return hasVertex(a) && hasVertex(b);
    }

    /**
     * Compares with Point.equals, not identity.
     */
    public boolean hasVertex(Point vertex) {
        return vertex.equals(firstVertex) || vertex.equals(secondVertex) || vertex.equals(thirdVertex);
    }

    /**
     * Circumcircle test: the radius is the distance from the first vertex to the circumcenter, and
     * isInCircle settles the boundary case. A null point gives false.
     */
    public boolean containsPoint(Point point) {
        if (point == null) {
            return false;
        }
        Point cc = circumcenter();
        return point.isInCircle(cc, firstVertex.distanceTo(cc));
    }

    /**
     * Tests the other triangle's edges in the order first-second, second-third, third-first. It
     * returns the first edge whose endpoints are both vertices here, oriented as in the other
     * triangle, or null if none is shared.
     */
    public Segment findSharedEdge(TexturedTriangle triangle) {
        if(hasBothVertices(triangle.getFirstVertex(), triangle.getSecondVertex())) {
            return new Segment(triangle.getFirstVertex(), triangle.getSecondVertex());
        }else if(hasBothVertices(triangle.getSecondVertex(), triangle.getThirdVertex())) {
            return new Segment(triangle.getSecondVertex(), triangle.getThirdVertex());
        }else if(hasBothVertices(triangle.getThirdVertex(), triangle.getFirstVertex())) {
            return new Segment(triangle.getThirdVertex(), triangle.getFirstVertex());
        }
        return null;
    }

    /**
     * Returns the first vertex in stored order that is neither endpoint of seg, or null when all
     * three match an endpoint.
     */
    public Point findOppositeVertex(Segment seg) {
        if(!firstVertex.equals(seg.start) && !firstVertex.equals(seg.end)) {
            return firstVertex;
        }else if(!secondVertex.equals(seg.start) && !secondVertex.equals(seg.end)) {
            return secondVertex;
        }else if(!thirdVertex.equals(seg.start) && !thirdVertex.equals(seg.end)) {
            return thirdVertex;
        }else {
            return null;
        }
    }

    /**
     * Sums the absolute slopes from the opposite vertex to each endpoint and returns their
     * arctangent in radians. For opposite vertex (0,0) and seg (1,1)-(-1,1) the slopes are 1 and
     * -1, so the result is atan(2), about 1.107. With no opposite vertex the result is 0.
     */
    public double edgeAngle(Segment seg) {
        Point oppPoint = findOppositeVertex(seg);
        float  k;
        float j;
        if(oppPoint != null) {
            k = Math.abs(new Segment(oppPoint, seg.start).slope());
            j = Math.abs(new Segment(oppPoint, seg.end).slope());
        }else {
            k = j = 0;
        }

        return Math.atan(k + j);
    }

    /**
     * Intersects the perpendicular bisectors of the first-second and second-third edges, each
     * written as y = mb*x + b through its edge midpoint.
     */
    public Point circumcenter() {
        Point m1 = firstVertex.midpoint(secondVertex);
        Point m2 = secondVertex.midpoint(thirdVertex);

        // slope of perpendicular bisector (slope = -1 / slope PQ)
        float mb1 = -1 / firstVertex.slopeTo(secondVertex);
        // A zero edge slope makes -1/slope infinite, so the bisector of the third-first edge is
        // used in its place; the second edge gets the same substitution below.
        if(Float.isInfinite(mb1)) {
            m1 = thirdVertex.midpoint(firstVertex);
            mb1 = -1 / thirdVertex.slopeTo(firstVertex);
        }

        float mb2 = -1 / secondVertex.slopeTo(thirdVertex);
        if(Float.isInfinite(mb2)) {
            m2 = thirdVertex.midpoint(firstVertex);
            mb2 = -1 / thirdVertex.slopeTo(firstVertex);
        }
        // intercept from y = mx + b (b = y - mx) of perpendicular bisectors
        float b1 = m1.getY() - mb1 * m1.getX();
        float b2 = m2.getY() - mb2 * m2.getX();
        // intercept of the two perpendicular bisectors

        float intercept = (b1-b2)/(mb2-mb1);


        // Solving mb1*x + b1 = mb2*x + b2 gives x = (b1-b2)/(mb2-mb1), held in intercept; y comes
        // from the first bisector. With mb1 = 0, b1 = 1, mb2 = 1, b2 = 0 the center is (1,1).
        Point circumcenter = new Point( intercept, mb1 * intercept + b1, true);
        return circumcenter;
    }

    public boolean allStatic() {
        return firstVertex.isStatic() && secondVertex.isStatic() && thirdVertex.isStatic();
    }

    /**
     * Edges between two static vertices are drawn solid with fillPaint whatever drawDashes is;
     * other edges are dashed only when drawDashes is true.
     */
    private void drawEdge(Canvas c, Point a, Point b, boolean drawDashes) {
        if(a.isStatic() && b.isStatic()) {
            c.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), fillPaint);
        }else if(drawDashes) {
            c.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), dashPaint);
        }
    }

    /**
     * Any non-static vertex gives an outline of three edges; an all-static open triangle is
     * filled; an all-static closed one draws nothing.
     */
    public void draw(Canvas c, float scale) {
        if(!allStatic()) {
            // Dividing by the canvas scale keeps dashes and stroke the same size on screen: at
            // scale 2 the dash is 4, the gap 8 and the stroke 0.4.
            dashPaint.setPathEffect(new DashPathEffect(new float[]{dashLength/scale, 2 * dashLength/scale}, 0));
            dashPaint.setStrokeWidth(strokeWidth/scale);
            drawEdge(c, firstVertex, secondVertex, true);
            drawEdge(c, secondVertex, thirdVertex, true);
            drawEdge(c, thirdVertex, firstVertex, true);
        }else if(!closed) {
            fillPaint.setStrokeWidth(strokeWidth/scale);
            fillPaint.setAlpha(BrushTool.getAlpha());
            path.reset();
            path.moveTo(firstVertex.getX(), firstVertex.getY());
            path.lineTo(secondVertex.getX(), secondVertex.getY());
            path.lineTo(thirdVertex.getX(), thirdVertex.getY());
            path.close();
            c.drawPath(path, fillPaint);
        }
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * renderTexture must run first, because it can move minX and minY, which are the crop's
     * origin. The three vertices, shifted into crop coordinates, are mapped onto their warped
     * positions; three point pairs fix an affine transform.
     */
    public void drawWarped(Canvas canvas, Bitmap.Config format) {
        Bitmap t = renderTexture(format); //Obtain texture
        Matrix m = new Matrix();

        m.setPolyToPoly(
                new float[] {
                        firstVertex.getX() - minX, firstVertex.getY() - minY,
                        secondVertex.getX() - minX, secondVertex.getY() - minY,
                        thirdVertex.getX() - minX, thirdVertex.getY() - minY
                }, 0,
                new float[] {
                        firstVertex.getWarpedX(), firstVertex.getWarpedY(),
                        secondVertex.getWarpedX(), secondVertex.getWarpedY(),
                        thirdVertex.getWarpedX(), thirdVertex.getWarpedY()
                }, 0, 3);


        // Add a little bit to the width and height of the bitmap
        float scaleX = (t.getWidth() + 3f) / t.getWidth();
        float scaleY = (t.getHeight() + 3f) / t.getHeight();

        // Enlarges the crop by 3 px in each direction about its centre before the warp; a 100 px
        // wide crop is scaled by 1.03. The centre uses integer division.
        m.preScale(scaleX, scaleY, t.getWidth() / 2, t.getHeight() / 2);




        canvas.drawBitmap(t, m, bitmapPaint);

    }


    /**
     * Cropped, textured triangle reused by each drawWarped until resetTexture or setBitmap clears
     * it.
     */
    private Bitmap cachedBitmap;

    /**
     * Draws the triangle with the texture paint onto a transparent bitmap of the texture's size,
     * then copies out the bounding box. If cropping throws, the error is logged, the cache stays
     * null and the next call tries again.
     */
    private Bitmap renderTexture(Bitmap.Config format) {
        if(cachedBitmap==null) {
            Bitmap bitmapCrop = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),format);


            Path path = new Path();
            path.moveTo(firstVertex.getX(), firstVertex.getY());
            path.lineTo(secondVertex.getX(), secondVertex.getY());
            path.lineTo(thirdVertex.getX(), thirdVertex.getY());
            path.close();

            Canvas canvas = new Canvas(bitmapCrop);
            canvas.drawPath(path, shaderPaint);

            try {

                // For a 1000 px wide texture with minX 0 and maxX 1100, the width is first 1100,
                // then cut to 1000 so it stays inside the bitmap.
                cropWidth=maxX-minX;
                cropHeight=maxY-minY;
                cropWidth=cropWidth<1?1:cropWidth;
                cropHeight=cropHeight<1?1:cropHeight;

                cropHeight=Math.round(cropHeight)+Math.round(minY)>bitmapCrop.getHeight()?bitmapCrop.getHeight()-Math.round(minY):cropHeight;
                cropWidth=Math.round(cropWidth)+Math.round(minX)>bitmapCrop.getWidth()?bitmapCrop.getWidth()-Math.round(minX):cropWidth;
                // If the box starts at or past the right or bottom edge, the crop falls back to
                // the last 1 px column or row. This moves minX or minY, which drawWarped then
                // uses.
                if( cropWidth <1) {
                    minX=bitmapCrop.getWidth()-1;
                    cropWidth=1;

                }
                if( cropHeight <1) {
                    minY=bitmapCrop.getHeight()-1;
                    cropHeight=1;
                }

                cachedBitmap = Bitmap.createBitmap(bitmapCrop, (int) minX, (int) minY, (int) cropWidth, (int) cropHeight);


            } catch (Exception e) {
                Log.e("INFO",e.getMessage());


            }

        }
        return cachedBitmap;
    }

    /**
     * 2D cross product of (a-c) and (b-c); its sign tells which side of the line through c and b
     * the point a lies on.
     */
    private float crossProduct(Point a, Point b, Point c) {
        return (a.getX() - c.getX()) * (b.getY() - c.getY()) - (b.getX() - c.getX()) * (a.getY() - c.getY());
    }

    /**
     * A point is inside when it is on the same side of all three edges, for either winding. For
     * triangle (0,0),(1,0),(0,1) and point (0.2,0.2) the products are 0.2, 0.6 and 0.2, none
     * negative, so it is inside. A zero product counts with the non-negative side.
     */
    public boolean isInside(Point point) {
        boolean b1 = crossProduct(point, firstVertex,secondVertex) < 0;
        boolean b2 = crossProduct(point, secondVertex,thirdVertex) < 0;
        boolean b3 = crossProduct(point, thirdVertex,firstVertex) < 0;

        return ((b1 == b2) && (b2 == b3));
    }

    public Point getFirstVertex() {
        return firstVertex;
    }

    public Point getSecondVertex() {
        return secondVertex;
    }

    public Point getThirdVertex() {
        return thirdVertex;
    }

    /**
     * Assigned only in the constructor.
     */
    private Point firstVertex;
    private Point secondVertex;
    private Point thirdVertex;

    /**
     * Drops the cached crop so the next drawWarped rebuilds it.
     */
    public void resetTexture() {
        cachedBitmap=null;
    }
}
