/*
 * Models a collage cell outline as a closed polygon whose vertices are stored as fractions of the
 * frame, so multiplying by width and height gives pixels. selectAt finds the edge under a touch
 * and records its two endpoint indices. moveSelected then slides that edge after the finger,
 * moving both endpoints along their neighbouring edges, and it refuses moves that would leave the
 * frame or collapse onto a neighbour. restoreSavedPoints undoes the last accepted move.
 * computeOffsetVertex derives an inset pixel vertex for drawing rounded corners, and it uses a
 * Region built from the outline to decide inward directions.
 */
package com.syneno.function.collage.layout;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import com.syneno.function.collage.GeometryUtils;

public class Polygon
  {
    /**
     * Touch offset remembered from selectAt and added to every later touch before it is
     * normalised.
     */
    private DragPoint dragOffset;
    private int pointCount;
    private DragPoint[] points;
    /**
     * selectedStart and selectedEnd are the endpoint indices of the selected edge, with end being
     * start+1 wrapped to 0; both are -1 when nothing is selected.
     */
    private int selectedEnd;
    /**
     * Copies of the endpoints from just before the last accepted move; they are null when there is
     * nothing to undo.
     */
    private DragPoint savedEndPoint;
    private DragPoint savedStartPoint;
    private int selectedStart;

    /**
     * Returns a deep copy of the vertices. Selection and saved state start empty in the copy.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException{
        return copy();
    }

    /**
     * Keeps the varargs array as passed, so a caller-supplied array stays shared until addPoint
     * replaces it.
     */
    public Polygon(DragPoint... points){
        this.selectedStart = -1;
        this.selectedEnd = -1;
        this.points = points;
        this.pointCount = this.points.length;
    }

    /**
     * Reads the values as x,y pairs, so an odd count overflows at vertexes[i+1]. Both coordinates
     * are divided by the same width: with width 1000, the pair (500, 250) becomes (0.5, 0.25). A
     * width of 0 or less keeps the raw values.
     */
    public static Polygon fromCoordinates(float imageViewWidth, float... vertexes){
        Polygon polygon = new Polygon(new DragPoint[0]);
        for(int i=0; i<vertexes.length; i+=2){
            if(imageViewWidth > 0){
                polygon.addPoint(DragPoint.createRegion(vertexes[i]/imageViewWidth, vertexes[i+1]/imageViewWidth));
            }else{
                polygon.addPoint(DragPoint.createRegion(vertexes[i], vertexes[i+1]));
            }
        }
        return polygon;
    }

    public int getPointCount(){
        return this.pointCount;
    }

    /**
     * Returns null past the end, but a negative index still throws.
     */
    public DragPoint getPoint(int position){
        return position < this.pointCount ? this.points[position] : null;
    }

    /**
     * Reallocates the array one slot larger on every call and returns this, so calls can be
     * chained.
     */
    public Polygon addPoint(DragPoint point){
        if(this.points == null){
            this.points = new DragPoint[0];
        }
        DragPoint[] grownPoints = new DragPoint[this.points.length+1];
        System.arraycopy(this.points, 0, grownPoints, 0, this.points.length);
        grownPoints[grownPoints.length-1] = point;
        this.points = grownPoints;
        this.pointCount = this.points.length;
        return this;
    }

    /**
     * Needs at least one point, because the first vertex seeds all four extremes and the loop
     * starts at 1.
     */
    public RectF getBounds(){
        RectF bounds = new RectF();
        DragPoint firstPoint = getPoint(0);
        float minimumX = firstPoint.x;
        float minimumY = firstPoint.y;
        float maximumX = firstPoint.x;
        float maximumY = firstPoint.y;
        for(int i=1; i<this.pointCount; i++){
            DragPoint point = getPoint(i);
            if(minimumX > point.x){
                minimumX = point.x;
            }
            if(minimumY > point.y){
                minimumY = point.y;
            }
            if(maximumX < point.x){
                maximumX = point.x;
            }
            if(maximumY < point.y){
                maximumY = point.y;
            }
        }

        bounds.set(minimumX, minimumY, maximumX, maximumY);
        return bounds;
    }

    // Returns the vertex in pixels, moved inward along the corner bisector by half the corner size.
    public DragPoint computeOffsetVertex(int index, float width, float height, int cornerSize){
        // With no corner size, the vertex is only scaled to pixels. Otherwise the steps are: a
        // border push, then a push along the corner bisector, then a final translate.
        if(cornerSize == 0){
            DragPoint point = getPoint(index);
            return new DragPoint(point.x * width, point.y * height);
        }
        // cornerSize is a percentage of CornerPath.CORNER_PADDING, so 50 gives half of it.
        float cornerSizeInPixel = (cornerSize / 100.0F) * CornerPath.CORNER_PADDING;

        float pushX = 0.0F, pushY = 0.0F;
        DragPoint previousPoint, pivotPoint, nextPoint;
        // Neighbours wrap around, so vertex 0 pairs with the last vertex and the last vertex pairs
        // with vertex 0. This assumes at least two vertices.
        if(index == 0){
            previousPoint = getPoint(this.pointCount-1);
            pivotPoint = getPoint(index);
            nextPoint = getPoint(index+1);
        }else if(index == this.pointCount-1){
            previousPoint = getPoint(index-1);
            pivotPoint = getPoint(index);
            nextPoint = getPoint(0);
        }else{
            previousPoint = getPoint(index-1);
            pivotPoint = getPoint(index);
            nextPoint = getPoint(index+1);
        }
        DragPoint pivotPointClone = new DragPoint(pivotPoint.x * width, pivotPoint.y * height);
        Line currentLine = new Line(previousPoint.x*width, previousPoint.y*height, pivotPointClone.x, pivotPointClone.y);
        Line nextLine = new Line(pivotPointClone.x, pivotPointClone.y, nextPoint.x*width, nextPoint.y*height);
        // Built from the unrounded outline in pixels and used below to test which direction lies
        // inside.
        Region region = createRegion(width, height);
        // When a neighbour edge runs along the frame border (y or x exactly 0 or 1), the pivot is
        // pushed half the corner size away from that border. A top-border edge, for example, gives
        // pushY = +c/2.
        if(currentLine.isHorizontal()){
            if(previousPoint.y == 0){
                pushY += cornerSizeInPixel / 2;
            }else if(previousPoint.y == 1){
                pushY += -(cornerSizeInPixel / 2);
            }
        }else if(currentLine.isVertical()){
            if(previousPoint.x == 0){
                pushX += cornerSizeInPixel / 2;
            }else if(previousPoint.x == 1){
                pushX += -(cornerSizeInPixel / 2);
            }
        }
        if(nextLine.isHorizontal()){
            if(nextPoint.y == 0){
                pushY += cornerSizeInPixel / 2;
            }else if(nextPoint.y == 1){
                pushY += -(cornerSizeInPixel / 2);
            }
        }else if(nextLine.isVertical()){
            if(nextPoint.x == 0){
                pushX += cornerSizeInPixel / 2;
            }else if(nextPoint.x == 1){
                pushX += -(cornerSizeInPixel / 2);
            }
        }
        // Pushes on both axes move the pivot diagonally. A push on one axis moves the pivot along
        // that axis and then recomputes the other coordinate from whichever neighbour edge is not
        // parallel to the push. The push values are kept because they decide signs later.
        if(pushX != 0.0F && pushY != 0.0F){
            pivotPointClone.translate(pushX, pushY);
        }else if(pushX != 0.0F){
            pivotPointClone.set(pivotPointClone.x + pushX, currentLine.isVertical() ? (nextLine.isVertical() ? pivotPointClone.y : nextLine.yAt(pivotPointClone.x+pushX)) : (currentLine.isVertical() ? pivotPointClone.y : currentLine.yAt(pivotPointClone.x+pushX)));
        }else if(pushY != 0.0F){
            pivotPointClone.set(currentLine.isHorizontal() ? (nextLine.isHorizontal() ? pivotPointClone.x : nextLine.xAt(pivotPointClone.y+pushY)) : (currentLine.isHorizontal() ? pivotPointClone.x : currentLine.xAt(pivotPointClone.y+pushY)), pivotPointClone.y + pushY);
        }

        // Scratch copy used only to probe the Region before a push direction is committed.
        DragPoint nextPointClone = new DragPoint(pivotPointClone);
        DragPoint relativePreviousPoint = new DragPoint(previousPoint.x - pivotPoint.x, previousPoint.y - pivotPoint.y);
        DragPoint relativePointClone = new DragPoint(0.0F, 0.0F);
        DragPoint relativeNextPoint = new DragPoint(nextPoint.x - pivotPoint.x, nextPoint.y - pivotPoint.y);
        // Each edge's angle is measured from the pivot toward its neighbour, using that
        // neighbour's quadrant relative to the pivot.
        int previousPointQuadrant = GeometryUtils.getQuadrant(relativePreviousPoint.x, relativePreviousPoint.y);
        int nextPointQuadrant = GeometryUtils.getQuadrant(relativeNextPoint.x, relativeNextPoint.y);
        double previousLineAngle = GeometryUtils.getLineAngle(currentLine, previousPointQuadrant);
        double nextLineAngle = GeometryUtils.getLineAngle(nextLine, nextPointQuadrant);

        // Folds the corner angle into 0..180 so a reflex reading becomes the interior opening.
        double angleDifference = Math.abs(nextLineAngle - previousLineAngle);
        double matchingAngleDifference = Math.min(angleDifference, 360 - angleDifference);
        // Distance along the bisector at which the point sits c/2 from both edges. For a 90°
        // corner with c = 40, this is 20 / sin 45° ≈ 28.28.
        double pushLength = (cornerSizeInPixel / 2) / Math.sin(Math.toRadians(matchingAngleDifference / 2));

        // The mean of the two edge angles gives the bisector direction. At 90 or 270 the bisector
        // is vertical and at 180 it is horizontal, so only one axis moves, and the sign flips when
        // the probe lands outside the Region.
        double angleIgnoreValue = (previousLineAngle+nextLineAngle) / 2;
        if(angleIgnoreValue == 90 || angleIgnoreValue == 270){
            pushY = (float) pushLength;
            pushX = 0.0F;
            nextPointClone.translate(pushX, pushY);
            if(!region.contains((int)nextPointClone.x, (int)nextPointClone.y)){
                pushY = -pushY;
            }
        }else if(angleIgnoreValue == 180){
            pushX = (float) pushLength;
            pushY = 0.0F;
            nextPointClone.translate(pushX, pushY);
            if(!region.contains((int)nextPointClone.x, (int)nextPointClone.y)){
                pushX = -pushX;
            }
        }else{
            // atan(tan(angle)) folds the bisector into 0..90°, so cos and sin give unsigned
            // components and the code below restores their signs.
            double tangent = Math.tan(Math.toRadians(angleIgnoreValue));
            double degrees = Math.abs(Math.toDegrees(Math.atan(tangent)));

            float offsetX = (float)(pushLength * Math.cos(Math.toRadians(degrees)));
            float offsetY = (float)(pushLength * Math.sin(Math.toRadians(degrees)));

            // An earlier border push fixes the sign on its axis. The other axis then follows from
            // the slope sign, so the offset runs along the bisector line rather than across it.
            if(pushX != 0.0F && pushY != 0.0F){
                if(pushX < 0.0F){
                    offsetX = -offsetX;
                }
                if(pushY < 0.0F){
                    offsetY = -offsetY;
                }
            }else if(pushX != 0.0F){
                if(pushX < 0.0F){
                    offsetX = -offsetX;
                }
                if(tangent > 0){
                    if(offsetX > 0){
                        offsetY = -offsetY;
                    }
                }else{
                    if(offsetX < 0){
                        offsetY = -offsetY;
                    }
                }
            }else if(pushY != 0.0F){
                if(pushY < 0.0F){
                    offsetY = -offsetY;
                }
                if(tangent > 0){
                    if(offsetY > 0){
                        offsetX = -offsetX;
                    }
                }else{
                    if(offsetY < 0){
                        offsetX = -offsetX;
                    }
                }
            }else{
                // With no border contact, the sign pair is chosen by probing the Region. For a
                // positive slope, the test is whether mirroring x stays inside. For a negative
                // slope, the test is whether mirroring both axes stays inside.
                if(tangent > 0){
                    float flippedX = -offsetX;
                    nextPointClone.translate(flippedX, offsetY);
                    if(region.contains((int)nextPointClone.x, (int)nextPointClone.y)){
                        offsetX = flippedX;
                    }else{
                        offsetY = -offsetY;
                    }
                }else{
                    float flippedX = -offsetX;
                    float flippedY = -offsetY;

                    nextPointClone.translate(flippedX, flippedY);
                    if(region.contains((int)nextPointClone.x, (int)nextPointClone.y)){
                        offsetX = flippedX;
                        offsetY = flippedY;
                    }
                }
            }
            pushX = offsetX;
            pushY = offsetY;
        }

        // This adds to any translation already made by the border push step above.
        pivotPointClone.translate(pushX, pushY);
        return pivotPointClone;
    }

    /**
     * Traces the polygon with zero corner size and clips the Region to the path's bounding box.
     * Coordinates are truncated to int, as Region works in whole pixels.
     */
    private Region createRegion(float width, float height){
        Path path = CornerPath.toPath(this, width, height, 0, 0);
        RectF rectF = new RectF();
        Region region = new Region();
        Region clippingRegion = new Region();

        CornerPath.drawOutline(path, this, width, height, 0, 0);
        path.computeBounds(rectF, false);
        clippingRegion.set((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
        region.setPath(path, clippingRegion);
        return region;
    }

    /**
     * Normalises the touch, after the optional offset, to frame fractions. It then keeps the first
     * edge in index order that passes isPointOnEdge.
     */
    public void selectAt(Point touchPoint, DragPoint dragOffset, int orientation, float width, float height){
        Point point = new Point(touchPoint);
        if(dragOffset != null){
            point.offset((int) dragOffset.x, (int) dragOffset.y);
        }
        DragPoint selectedPoint = new DragPoint((float)((((double)point.x)*1.0d)/((double)width)), (float)((((double)point.y)*1.0d)/((double)height)));
        boolean pointSelected = false;
        int index = 0;
        int selectedPointIndexStart = -1;
        int selectedPointIndexEnd = -1;
        // Edge i runs from vertex i to vertex i+1, and the last edge closes back to vertex 0.
        while(index < this.pointCount){
            selectedPointIndexStart = index;
            selectedPointIndexEnd = index+1 >= this.pointCount ? 0 : index+1;
            if(!isPointOnEdge(selectedPoint, orientation, this.points[index], this.points[selectedPointIndexEnd])){
                index++;
            }else{
                pointSelected = true;
                break;
            }
        }
        if(pointSelected){
            this.selectedStart = selectedPointIndexStart;
            this.selectedEnd = selectedPointIndexEnd;
            this.dragOffset = dragOffset;
        }else{
            this.selectedStart = -1;
            this.selectedEnd = -1;
            this.dragOffset = null;
        }
        // Any new selection or miss discards the undo state, so restoreSavedPoints cannot revert
        // across selections.
        this.savedStartPoint = null;
        this.savedEndPoint = null;
    }

    // Orientation 0 only matches mostly horizontal edges, 1 only mostly vertical ones.
    private boolean isPointOnEdge(DragPoint outPoint, int orientation, DragPoint startPoint, DragPoint endPoint){
        // Distances are measured to the infinite line through the edge, not the segment, with a
        // tolerance of 0.013 in frame fractions. A vertical edge compares x only and a horizontal
        // edge compares y only.
        if(startPoint.x == endPoint.x){
            if(orientation == 0){
                return false;
            }
            return Math.abs(outPoint.x - startPoint.x) < 0.013F;
        }else if(startPoint.y == endPoint.y){
            if(orientation == 1){
                return false;
            }
            return Math.abs(outPoint.y - startPoint.y) < 0.013F;
        }else{
            // Distance for a sloped edge is the vertical gap |slope·x + b − y| at the touch's x.
            float slope = (startPoint.y-endPoint.y)/(startPoint.x-endPoint.x);
            float yIntercept = startPoint.y - (slope*startPoint.x);
            // A slope steeper than ±1 counts as vertical and is rejected for orientation 0. A
            // shallower slope counts as horizontal and is rejected for orientation 1.
            if((slope > 1.0f || slope < -1.0f) ? orientation == 0 : orientation == 1){
                return false;
            }
            return Math.abs((slope*outPoint.x) + yIntercept - outPoint.y) < 0.013F;
        }
    }

    /**
     * Returns true when the move is rejected and the points are left unchanged. Returns false when
     * the move is applied, or when nothing is selected.
     */
    public boolean moveSelected(Point touchPoint, float width, float height){
        Point point = new Point(touchPoint);
        if(this.selectedStart != -1 && this.selectedEnd != -1){
            if(this.dragOffset != null){
                point.offset((int) this.dragOffset.x, (int) this.dragOffset.y);
            }
            DragPoint selectedPoint = new DragPoint((float)((((double)point.x)*1.0d)/((double)width)), (float)((((double)point.y)*1.0d)/((double)height)));
            DragPoint startPoint = getPoint(this.selectedStart);
            DragPoint endPoint = getPoint(this.selectedEnd);
            DragPoint newStartPoint = new DragPoint(startPoint);
            DragPoint newEndPoint = new DragPoint(endPoint);
            // before is the vertex preceding start, so start 0 wraps to the last vertex. after is
            // the vertex following end, wrapping to 0.
            DragPoint before = getPoint((this.selectedStart-1 < 0 ? getPointCount(): this.selectedStart)-1);
            DragPoint after = getPoint(this.selectedEnd+1 > getPointCount()-1 ? 0 : this.selectedEnd+1);
            float slope;
            float yIntercept;
            // A vertical edge moves to the touch's x while each endpoint stays on its neighbour
            // edge. Example: edge (0.5,0)-(0.5,1) with horizontal neighbours to (0,0) and (0,1),
            // dragged to x = 0.6, gives (0.6,0)-(0.6,1).
            if(newStartPoint.x == newEndPoint.x){
                if(newStartPoint.y == before.y){
                    newStartPoint.x = selectedPoint.x;
                }else{
                    slope = (newStartPoint.y-before.y)/(newStartPoint.x-before.x);
                    yIntercept = newStartPoint.y - (newStartPoint.x*slope);
                    newStartPoint.x = selectedPoint.x;
                    newStartPoint.y = (newStartPoint.x*slope) + yIntercept;
                }
                if(newEndPoint.y == after.y){
                    newEndPoint.x = selectedPoint.x;
                }else{
                    slope = (newEndPoint.y-after.y)/(newEndPoint.x-after.x);
                    yIntercept = newEndPoint.y - (newEndPoint.x*slope);
                    newEndPoint.x = selectedPoint.x;
                    newEndPoint.y = (newEndPoint.x*slope) + yIntercept;
                }
            }else if(newStartPoint.y == newEndPoint.y){
                // A horizontal edge is the mirror case: both endpoints take the touch's y, and x
                // is solved on each sloped neighbour.
                if(newStartPoint.x == before.x){
                    newStartPoint.y = selectedPoint.y;
                }else{
                    slope = (newStartPoint.y-before.y)/(newStartPoint.x-before.x);
                    yIntercept = newStartPoint.y - (newStartPoint.x*slope);
                    newStartPoint.y = selectedPoint.y;
                    newStartPoint.x = (newStartPoint.y-yIntercept)/slope;
                }
                if(newEndPoint.x == after.x){
                    newEndPoint.y = selectedPoint.y;
                }else{
                    slope = (newEndPoint.y-after.y)/(newEndPoint.x-after.x);
                    yIntercept = newEndPoint.y - (newEndPoint.x*slope);
                    newEndPoint.y = selectedPoint.y;
                    newEndPoint.x = (newEndPoint.y-yIntercept)/slope;
                }
            }else{
                // A sloped edge keeps its slope but passes through the touch point. Each endpoint
                // becomes the crossing of that line with its neighbour edge, solved directly when
                // the neighbour is vertical or horizontal.
                slope = (newStartPoint.y-newEndPoint.y)/(newStartPoint.x-newEndPoint.x);
                yIntercept = selectedPoint.y - (selectedPoint.x*slope);
                float beforeStartSlope;
                float beforeStartYIntercept;
                if(newStartPoint.x == before.x){
                    newStartPoint.y = (newStartPoint.x*slope)+yIntercept;
                }else if(newStartPoint.y == before.y){
                    newStartPoint.x = (newStartPoint.y-yIntercept)/slope;
                }else{
                    beforeStartSlope = (newStartPoint.y-before.y)/(newStartPoint.x-before.x);
                    beforeStartYIntercept = newStartPoint.y - (newStartPoint.x*beforeStartSlope);
                    // Both lines are in slope-intercept form, so x = (b1 − b2)/(m2 − m1). Parallel
                    // lines would divide by zero here.
                    float intersectionX = (yIntercept-beforeStartYIntercept)/(beforeStartSlope-slope);
                    newStartPoint.y = (beforeStartSlope*intersectionX)+beforeStartYIntercept;
                    newStartPoint.x = intersectionX;
                }
                if(newEndPoint.x == after.x){
                    newEndPoint.y = (newEndPoint.x*slope)+yIntercept;
                }else if(newEndPoint.y == after.y){
                    newEndPoint.x = (newEndPoint.y-yIntercept)/slope;
                }else{
                    beforeStartSlope = (newEndPoint.y-after.y)/(newEndPoint.x-after.x);
                    beforeStartYIntercept = newEndPoint.y - (newEndPoint.x*beforeStartSlope);
                    float intersectionX = (yIntercept-beforeStartYIntercept)/(beforeStartSlope-slope);
                    newEndPoint.y = (beforeStartSlope*intersectionX)+beforeStartYIntercept;
                    newEndPoint.x = intersectionX;
                }
            }
            // A move is refused if either new endpoint leaves the unit square, comes within the
            // margin of its neighbour vertex, or reaches or passes that neighbour.
            if(isBetweenEndpoints(newStartPoint, startPoint, before) || isBetweenEndpoints(newEndPoint, endPoint, after)){
                this.savedStartPoint = null;
                this.savedEndPoint = null;
                return true;
            }
            // The vertices are changed in place, so anything holding these DragPoint objects sees
            // the move. The old positions are saved first so restoreSavedPoints can revert them.
            this.savedStartPoint = new DragPoint(startPoint);
            this.savedEndPoint = new DragPoint(endPoint);
            startPoint.set(newStartPoint);
            endPoint.set(newEndPoint);
            return false;
        }else{
            return false;
        }
    }

    /**
     * Reverts only the most recent accepted move. It does nothing after a rejected move, because a
     * rejection clears the saved points.
     */
    public void restoreSavedPoints(){
        if(this.selectedStart != -1 && this.selectedEnd != -1){
            if(this.savedStartPoint != null){
                getPoint(this.selectedStart).set(this.savedStartPoint);
            }
            if(this.savedEndPoint != null){
                getPoint(this.selectedEnd).set(this.savedEndPoint);
            }
        }
    }

    /**
     * Despite the name, returns true when the point is unacceptable. endPoint is the neighbour
     * vertex and startPoint the endpoint's current position.
     */
    private boolean isBetweenEndpoints(DragPoint point, DragPoint startPoint, DragPoint endPoint){
        // The proximity margin is CornerPath.CORNER_PADDING/1080 + 1/15 on each axis, and both
        // axes must be within it.
        boolean z = point.x < 0 || point.x > 1.0f || point.y < 0 || point.y > 1.0f ||
                (Math.abs(point.x - endPoint.x) < ((CornerPath.CORNER_PADDING / 1080f) + (1.0f / 15.0f)) && Math.abs(point.y - endPoint.y) < ((CornerPath.CORNER_PADDING / 1080f) + (1.0f / 15.0f)));
        // On each axis, if the endpoint is heading toward the neighbour, reaching or crossing the
        // neighbour's coordinate counts as a collapse.
        if(startPoint.x > endPoint.x){
            if(point.x <= endPoint.x){
                z = true;
            }
        }else if(startPoint.x < endPoint.x && point.x >= endPoint.x){
            z = true;
        }

        if(startPoint.y > endPoint.y){
            if(point.y <= endPoint.y){
                z = true;
            }
        }else if(startPoint.y < endPoint.y && point.y >= endPoint.y){
            z = true;
        }
        return z;
    }

    /**
     * Drops the selection, the undo state and the drag offset together, so a later moveSelected
     * does nothing until selectAt runs again.
     */
    public void clearSelection(){
        this.selectedStart = -1;
        this.selectedEnd = -1;
        this.savedStartPoint = null;
        this.savedEndPoint = null;
        this.dragOffset = null;
    }

    /**
     * Polygons are equal when they have the same number of vertices and DragPoint.equals holds in
     * the same order. A rotated vertex order does not match.
     */
    @Override
    public boolean equals(Object object){
        if(object == null || !(object instanceof Polygon)){
            return false;
        }
        if(object == this){
            return true;
        }
        Polygon polygon = (Polygon) object;
        if(this.pointCount != polygon.pointCount){
            return false;
        }
        for(int i=0; i<this.pointCount; i++){
            DragPoint currentPoint = getPoint(i);
            DragPoint otherPoint = polygon.getPoint(i);
            if(currentPoint != otherPoint){
                if(currentPoint == null || otherPoint == null){
                    return false;
                }else if(!currentPoint.equals(otherPoint)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies each vertex through DragPoint.copy, so moving points on the copy leaves the original
     * untouched.
     */
    protected Polygon copy() {
        Polygon polygonClone = new Polygon();
        if(this.points != null && this.points.length > 0){
            DragPoint[] dragPoints = this.points;
            for(DragPoint point : dragPoints){
                polygonClone.addPoint(point.copy());
            }
        }
        return polygonClone;
    }
  }
