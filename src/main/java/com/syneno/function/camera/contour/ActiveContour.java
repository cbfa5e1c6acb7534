/*
 * Holds a warp grid of (cols+1) by (rows+1) vertices, stored as interleaved x,y pairs in
 * normalized coordinates from -1 to 1, and bends it toward a drag. initGrid must run first,
 * because it sets the image size, the grid dimensions and both arrays that every other method
 * reads. Each update stores the target, anchor and range, then relaxGrid (mode 2) or relaxGridAlt
 * (mode 3) moves vertices near the target by a share of anchor minus target. That share comes from
 * a distance falloff and, after setAttractor, from a curve over the distance to the attractor
 * start. Reads convert vertices to pixels with toPixels and writes convert them back, so both
 * directions depend on imageSize.
 */
package com.syneno.function.camera.contour;

public class ActiveContour {
    private Size2 cellSize;
    private Size2 imageSize;
    /**
     * Chooses the routine update runs: 2 runs relaxGrid, 3 runs relaxGridAlt, and any other value
     * leaves the grid unchanged.
     */
    private int mode = 2;
    /**
     * Interleaved x,y per vertex at index (row*(cols+1)+col)*2; initGrid returns this same array,
     * so a caller holding it sees every later relaxation.
     */
    public float[] points;
    /**
     * Rest positions copied in initGrid; relaxGridAlt reads these instead of points when
     * useInitial is true, so displacements do not build up across updates.
     */
    private float[] initialPoints;
    private float range;
    private int cols;
    private int rows;
    private Vector2 anchor;
    private Vector2 target;
    private Vector2 start;
    private float offset;
    private boolean attracted;
    private boolean useInitial;
    /**
     * Falloff exponent; 1 gives a linear fall to zero at the edge of the range.
     */
    private float exponent = 1.0f;

    /**
     * 1 selects the falloff 1-(d/r)^e, and any other value, including the default 0, selects
     * (1-d/r)^e.
     */
    private float falloffMode = 0.0f;
    /**
     * Exponent of the attractor curve; larger values make attract reach 1 closer to the start
     * point.
     */
    private float steepness = 5.0f;

    /**
     * target and anchor are pixel positions and range is in pixels; each vertex in range moves by
     * a fraction of anchor minus target.
     */
    public void update(Vector2 target, Vector2 anchor, float range) {
        this.range = range;
        this.target = target;
        this.anchor = anchor;
        if (mode == 2) {
            this.relaxGrid();
        } else if (mode == 3) {
            this.relaxGridAlt();
        }
    }


    /**
     * Until clearAttractor, the relax methods scale each vertex's factor by the attract curve, and
     * a vertex no farther than offset pixels from start gets only 5% of its move.
     */
    public void setAttractor(Vector2 start, float offset) {
        this.attracted = true;
        this.start = start;
        this.offset = offset;
    }

    public void clearAttractor() {
        // start and offset stay set; with attracted false the relax methods skip the attract curve
        // and apply the full move.
        this.attracted = false;
    }

    /**
     * Pixel-space variant: for vertices with indices 1 to cols-2 and 1 to rows-2, the falloff
     * compares the pixel distance from the vertex to target with range. Positions come from
     * initialPoints when useInitial is true.
     */
    public void relaxGridAlt() {
        Vector2 point = new Vector2();
        Vector2 neighbour = new Vector2();
        float neighbourDistance = 10000.0F;

        for (int i = 1; i < this.cols - 1; ++i) {
            for (int j = 1; j < this.rows - 1; ++j) {
                point.x = i;
                point.y = j;
                Vector2 pos;
                if (!this.useInitial) {
                    pos = this.getPoint(point);
                } else {
                    pos = this.getInitialPoint(point);
                }

                float distance = Vector2.distance(this.target, this.toPixels(pos));
                if (distance < neighbourDistance) {
                    neighbour.x = i;
                    neighbour.y = j;
                    neighbourDistance = distance;
                }
            }
        }

        // Denominator of the attractor curve; unlike relaxGrid it adds range, so attract rises
        // more slowly with distance from start.
        float limit = Vector2.distance(this.target, this.start) + this.range - this.offset;
        float distance = 0.0F;

        for (int i = 1; i < this.cols - 1; ++i) {
            for (int j = 1; j < this.rows - 1; ++j) {
                Vector2 vec = this.toPixels(!this.useInitial ? this.getPoint(Vector2.create((float) i, (float) j)) : this.getInitialPoint(Vector2.create((float) i, (float) j)));
                // Without an attractor, distance stays 0, so vertices move only while offset is 0
                // or less; with one, vertices closer than offset to start are skipped.
                if (this.attracted) {
                    distance = Vector2.distance(this.start, vec);
                }

                if (distance >= this.offset) {
                    float dist = Vector2.distance(vec, this.target);
                    if (dist < this.range) {
                        float factor;
                        if (this.falloffMode == 1.0F) {
                            // Example with range 100, dist 50 and exponent 2: this branch gives
                            // 1-0.25=0.75 and the other gives 0.5^2=0.25; with exponent 1 both
                            // give 0.5.
                            factor = (float) (1.0D - Math.pow((double) (dist / this.range), (double) this.exponent));
                        } else {
                            factor = (float) Math.pow((double) (1.0F - dist / this.range), (double) this.exponent);
                        }

                        if (this.attracted) {
                            float attract = (float) (1.0F - Math.pow(1.0D - (double) ((Vector2.distance(vec, this.start) - this.offset) / limit), this.steepness));
                            if (Float.isNaN(attract) || !((double) attract <= 1.0D) || !((double) attract >= 0.0D) || Float.isInfinite(attract)) {
                                attract = 1.0F;
                            }

                            factor *= attract;
                        }

                        Vector2 direction = Vector2.scale(Vector2.subtract(this.anchor, this.target), factor);
                        Vector2 result;
                        if (!this.attracted) {
                            result = Vector2.add(vec, direction);
                        } else {
                            // The two parts add up to the full move once the vertex lies farther
                            // than offset from start; at exactly offset only 5% is applied.
                            result = Vector2.add(vec, Vector2.scale(direction, 0.05F));
                            if (distance > this.offset) {
                                result = Vector2.add(result, Vector2.scale(direction, 0.95F));
                            }
                        }

                        this.setPoint(Vector2.create((float) i, (float) j), result);
                    }
                }
            }
        }

    }

    /**
     * Grid-space variant: finds the vertex nearest to target, then moves each vertex with indices
     * 1 to cols-1 and 1 to rows-1 whose grid-index distance from it is below range converted to
     * cells. Vertices on index 0 and on the last row and column stay fixed.
     */
    public void relaxGrid() {
        // Without setAttractor, start defaults to the pixel origin with zero offset so that limit
        // below is defined.
        if (this.start == null) {
            this.start = Vector2.create(0.0F, 0.0F);
            this.offset = 0.0F;
        }

        Vector2 origin = new Vector2();
        float distance = 10000.0F;
        // integer division: width of one grid cell in pixels
        float cellSize = this.imageSize.width / this.cols;
        // Range converted from pixels to cells; e.g. range 120 on an image 640 wide with 16
        // columns gives cellSize 40 and radius 3.
        float radius = this.range / cellSize;

        // The search covers indices 0 to cols-1 and 0 to rows-1 and keeps the first vertex with
        // the smallest pixel distance to target.
        for (int i = 0; i < this.cols; ++i) {
            for (int j = 0; j < this.rows; ++j) {
                // getGridPoint returns the shared scratch vector and toPixels converts it in
                // place, so the value is read before the next lookup overwrites it.
                float dist = Vector2.distance(this.target, this.toPixels(this.getGridPoint(i, j)));
                if (dist < distance) {
                    origin.x = (float) i;
                    origin.y = (float) j;
                    distance = dist;
                }
            }
        }

        float limit = Vector2.distance(this.target, this.start) - this.offset;
        // Distance from start to this vertex in pixels; it stays 0 while no attractor is set and
        // is read only when attracted.
        float angle = 0.0F;

        for (int i = 1; i < this.cols; ++i) {
            for (int j = 1; j < this.rows; ++j) {
                Vector2 pos = this.toPixels(this.getGridPoint(i, j));
                if (this.attracted) {
                    angle = Vector2.distance(this.start, pos);
                }

                // Falloff distance is measured between grid indices, not between moved pixel
                // positions, so the affected area keeps its shape in cells however far the grid is
                // already bent.
                float dist = Vector2.distance(origin, Vector2.create((float) i, (float) j));
                if (dist < radius) {
                    float factor;
                    if (this.falloffMode == 1.0F) {
                        factor = (float) (1.0D - Math.pow((double) (dist / radius), (double) this.exponent));
                    } else {
                        factor = (float) Math.pow((double) (1.0F - dist / radius), (double) this.exponent);
                    }

                    if (this.attracted) {
                        // Example with limit 100, offset 10 and the vertex 60 pixels from start:
                        // (60-10)/100=0.5, and 1-0.5^5=0.96875.
                        float attract = (float) (1.0F - Math.pow(1.0D - (double) ((Vector2.distance(pos, this.start) - this.offset) / limit), this.steepness));
                        // A vertex beyond limit makes the base negative, and with the default
                        // steepness of 5 attract rises above 1; such values, and NaN or infinity,
                        // become 1, the full move.
                        if (Float.isNaN(attract) || !((double) attract <= 1.0D) || !((double) attract >= 0.0D) || Float.isInfinite(attract)) {
                            attract = 1.0F;
                        }

                        factor *= attract;
                    }

                    // Every moved vertex shifts parallel to anchor minus target; only the length
                    // varies with factor.
                    Vector2 direction = Vector2.scale(Vector2.subtract(this.anchor, this.target), factor);
                    Vector2 result;
                    if (!this.attracted) {
                        result = Vector2.add(pos, direction);
                    } else {
                        result = Vector2.add(pos, Vector2.scale(direction, 0.05F));
                        if (angle > this.offset) {
                            result = Vector2.add(result, Vector2.scale(direction, 0.95F));
                        }
                    }

                    // result is in pixels; setPointCoords stores it normalized.
                    this.setPointCoords(i, j, result.x, result.y);
                }
            }
        }

    }

    /**
     * Shared return value of getGridPoint; each call overwrites it, and relaxGrid converts it to
     * pixels in place.
     */
    Vector2 scratch = new Vector2();

    public Vector2 getPoint(Vector2 vec) {
        // Row-major index with stride cols+1; e.g. with cols 4, vertex (2,1) gives (1*5+2)*2=14,
        // so x is points[14] and y points[15]. The result is a new vector, so toPixels can convert
        // it without touching points.
        int idx = (int) ((vec.y * (float) (this.cols + 1) + vec.x) * 2.0F);
        Vector2 point = new Vector2();
        point.x = this.points[idx];
        point.y = this.points[idx + 1];
        return point;
    }

    public Vector2 getInitialPoint(Vector2 vec) {
        int idx = (int) ((vec.y * (float) (this.cols + 1) + vec.x) * 2.0F);
        Vector2 point = new Vector2();
        point.x = this.initialPoints[idx];
        point.y = this.initialPoints[idx + 1];
        return point;
    }

    public void setPoint(Vector2 vec, Vector2 point) {
        int idx = (int) ((vec.y * (float) (this.cols + 1) + vec.x) * 2.0F);
        // Inverse of toPixels: x 320 on a width of 640 maps to 320/640*2-1=0.
        this.points[idx] = point.x / (float) this.imageSize.width * 2.0F - 1.0F;
        this.points[idx + 1] = point.y / (float) this.imageSize.height * 2.0F - 1.0F;
    }

    public void setPointCoords(int i, int j, float x, float y) {
        int idx = (j * (this.cols + 1) + i) * 2;
        this.points[idx] = x / (float) this.imageSize.width * 2.0F - 1.0F;
        this.points[idx + 1] = y / (float) this.imageSize.height * 2.0F - 1.0F;
    }

    /**
     * Mutates and returns its argument, mapping -1..1 to 0..width and 0..height; pass a copy when
     * the normalized value is still needed.
     */
    public Vector2 toPixels(Vector2 point) {
        point.x = (point.x + 1.0F) / 2.0F * (float) this.imageSize.width;
        point.y = (point.y + 1.0F) / 2.0F * (float) this.imageSize.height;
        return point;
    }

    public Vector2 getGridPoint(int i, int j) {
        int idx = (j * (this.cols + 1) + i) * 2;
        this.scratch.x = this.points[idx];
        this.scratch.y = this.points[idx + 1];
        return this.scratch;
    }

    /**
     * Example: a 640x480 image with 40x40 cells gives 16 columns and 12 rows, so 17*13 vertices
     * and arrays of 442 floats; integer division drops any partial cell.
     */
    public float[] initGrid(Size2 cellSize, Size2 imageSize) {
        this.cellSize = cellSize;
        this.imageSize = imageSize;
        this.cols = imageSize.width / cellSize.width;
        this.rows = imageSize.height / cellSize.height;
        this.points = new float[(this.rows + 1) * (this.cols + 1) * 2];
        this.initialPoints = new float[(this.rows + 1) * (this.cols + 1) * 2];

        for (int i = 0; i < this.rows + 1; ++i) {
            for (int j = 0; j < this.cols + 1; ++j) {
                int idx = ((this.cols + 1) * i + j) * 2;
                // Vertex j of a row lands at j/cols*2-1, so column 0 sits at -1 and column cols at
                // 1, spread evenly across the image.
                this.points[idx] = (float) j / (float) this.cols * 2.0F - 1.0F;
                this.points[idx + 1] = (float) i / (float) this.rows * 2.0F - 1.0F;
                this.initialPoints[idx] = this.points[idx];
                this.initialPoints[idx + 1] = this.points[idx + 1];
            }
        }

        // Returns the live array, not a copy.
        return this.points;
    }

    public void setExponent(float exponent) {
        this.exponent = exponent;
    }
}
