/*
 * Traces a region beside the segment from head to tail in image and returns it as a half-size mask
 * bitmap. Callers set image, head, tail and flipped before generateContour. That method samples
 * averaged colors along 24 rays fanned from both ends and at 10 anchor points beside the segment,
 * then flags each ray sample with a small state machine. selectRaySamples smooths outlying rays,
 * and the first and last flagged samples of each ray are joined into outline. renderOutline fills
 * that polygon in white and multiplies a drawable resource over it; smoothAndRender reshapes
 * outline first and relies on direction, length and outline left by generateContour.
 */
package com.syneno.function.camera.contour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.syneno.function.camera.engine.pixel.BitmapProcessor;
import com.syneno.function.camera.engine.pixel.FaceDarkFilter;

import java.util.ArrayList;

public class ContourBuilder {
    public Bitmap image;
    public Vector2 direction;
    public Vector2 head;
    public Vector2 tail;
    public float length;
    public boolean flipped;
    public Vector2 normal;
    /**
     * One TrackState per ray: 16 sample positions, their average colors, and one pass flag per
     * position once classified.
     */
    public ArrayList<TrackState> rays;
    /**
     * Polygon in full-image pixels; renderOutline halves it when drawing.
     */
    public ArrayList<Vector2> outline;
    public ArrayList<Vector2> anchorPoints;
    public ArrayList<Triplet> anchorSamples;
    public Triplet sample;
    public Triplet triplet;
    public Region2 bounds;

    /**
     * paintBoundsId is a drawable resource id passed on to renderOutline.
     */
    public Bitmap generateContour(Context context, int paintBoundsId) {
        this.direction = Vector2.subtract(this.tail, this.head);
        float rotation = Vector2.angle(this.direction);
        this.length = Vector2.length(this.direction);
        Vector2 normal = Vector2.normalize(Vector2.perpendicular(this.direction));
        BitmapProcessor processor = new BitmapProcessor(this.image, 0.5F);
        Vector2 midpoint = Vector2.midpoint(this.head, this.tail);
        // Box 1.6*length wide and 1.3*length tall, centered horizontally on the midpoint and
        // raised by 0.62 of its height; e.g. length 100 at midpoint (200,300) gives left 120, top
        // 154 and size 160x130.
        this.bounds = new Region2((int) (midpoint.x - this.length * 1.6F / 2.0F), (int) (midpoint.y - this.length * 1.3F / 2.0F - this.length * 1.3F * 0.62F), (int) (this.length * 1.6F), (int) (this.length * 1.3F));
        processor.autoLevels(this.bounds);
        Region2 imageBounds = new Region2(0, 0, this.image.getWidth(), this.image.getHeight());
        float brightness = processor.histogramRange(imageBounds);
        int threshold;
        // Below 120 and above 255 the threshold is 50; in between it is interpolated from 50 to 50
        // over that brightness range.
        if (brightness < 120.0F) {
            threshold = 50;
        } else if (brightness > 255.0F) {
            threshold = 50;
        } else {
            threshold = (int) FaceDarkFilter.interpolate(brightness, 120.0F, 255.0F, 50.0F, 50.0F);
        }

        this.rays = new ArrayList<>();

        // rays 0..11 fan out from the head, rays 12..23 from the tail
        for (int rayIndex = 0; rayIndex < 24; ++rayIndex) {
            int baseIndex = 12;
            float angle;
            Vector2 pole;
            int side;
            float sign;
            if (rayIndex < 12) {
                angle = 180.0F;
                pole = this.head;
                baseIndex = 0;
                // side 76 marks a head ray and 82 a tail ray in the test below.
                side = 76;
                sign = 1.0F;
            } else {
                pole = this.tail;
                side = 82;
                angle = 0.0F;
                sign = -1.0F;
            }

            // Each fan spans 155 degrees in 11 steps of about 14.1 degrees: head rays run from
            // rotation-205 to rotation-50 degrees, tail rays from rotation+25 to rotation-130
            // degrees.
            float radians = (rayIndex - baseIndex) * ((float) Math.toRadians(155.0D) * sign / 11.0F) + (rotation - (float) Math.toRadians((double) angle)) + (float) Math.toRadians(-25.0D) * sign;
            Vector2 rayDirection = Vector2.normalize(Vector2.fromAngle(radians));
            // Sampling starts 0.65*length out along the ray, clear of the pole itself.
            Vector2 originPoint = Vector2.add(pole, Vector2.scale(rayDirection, this.length * 0.65F));
            // A plain difference of atan2 angles with no wrapping; a head ray whose difference
            // lies strictly between 0 and pi/2, or a tail ray whose difference exceeds pi/2, is
            // redirected along the negated normal.
            float offset = Vector2.angle(this.direction) - Vector2.angle(rayDirection);
            if (side == 76 && !(offset >= 1.5707963267948966D) && !(offset <= 0.0F)
                    || side == 82 && !(offset <= 1.5707963267948966D)) {
                rayDirection = Vector2.negate(normal);
            }

            // lobeCenter equals the last of the 16 samples, 2*length from originPoint.
            Vector2 lobeCenter = Vector2.add(originPoint, Vector2.scale(rayDirection, this.length * 2.0F));
            ArrayList<Vector2> positions = new ArrayList<>();
            ArrayList<Triplet> triplets = new ArrayList<>();

            for (int index = 0; index < 16; ++index) {
                // Steps of 2*length/15, so index 0 is originPoint and index 15 is lobeCenter; each
                // sample averages a 12x12 box centered on the position.
                Vector2 position = Vector2.add(originPoint, Vector2.scale(rayDirection, this.length * 2.0F / 15.0F * (float) index));
                positions.add(position);
                triplets.add(processor.averageColor(new Region2(position.x - 6.0F, position.y - 6.0F, 12.0F, 12.0F)));
            }

            ArrayList<Boolean> inBounds = new ArrayList<>();
            TrackState trackState = new TrackState(this);
            trackState.velocity = lobeCenter;
            trackState.position = originPoint;
            trackState.positions = positions;
            trackState.triplets = triplets;
            // flags starts empty and gets exactly one entry per position in the classification
            // pass, which keeps it aligned with positions.
            trackState.flags = inBounds;
            this.rays.add(trackState);
        }

        this.anchorPoints = new ArrayList<>();
        this.anchorSamples = new ArrayList<>();

        // Ten points spaced 1.3*length/9 apart along the segment, starting 0.15*length before
        // head, so they cover 1.3*length centered on the segment; e.g. length 100 spans -15 to 115
        // from head.
        for (int index = 0; index < 10; ++index) {
            float offset = 1.0F;
            float sign;
            // Unflipped points sit 0.5*length toward the negative normal; flipped ones 0.25*length
            // toward the positive normal.
            if (this.flipped) {
                offset = 0.5F;
                sign = 1.0F;
            } else {
                sign = -1.0F;
            }

            Vector2 position = Vector2.add(this.head, Vector2.scale(normal, offset * sign * this.length * 0.5F));
            position = Vector2.add(position, Vector2.scale(Vector2.normalize(this.direction), -(this.length * 1.3F - this.length) / 2.0F));
            position = Vector2.add(position, Vector2.scale(Vector2.normalize(this.direction), this.length * 1.3F / 9.0F * (float) index));
            this.anchorPoints.add(position);
            this.anchorSamples.add(processor.averageColor(new Region2(position.x - 6.0F, position.y - 6.0F, 12.0F, 12.0F)));
        }

        // All color sampling is done by here; classification below only reads the stored triplets.
        processor.release();

        for (int rayIndex = 0; rayIndex < 24; ++rayIndex) {
            TrackState trackState = this.rays.get(rayIndex);
            ArrayList<Vector2> positions = trackState.positions;
            ArrayList<Triplet> triplets = trackState.triplets;
            ArrayList<Boolean> inBounds = trackState.flags;
            int positionCount = positions.size();
            // 83: compare with the nearest anchor sample, 72: follow the running average, 66: stopped
            int state = 83;

            for (int index = 0; index < positionCount; ++index) {
                Triplet triplet = triplets.get(index);
                Vector2 position = positions.get(index);
                // Leaving the image stops the ray for good, since nothing sets the state back, and
                // every later sample is flagged false.
                if (position.x < 0.0F || position.y < 0.0F || position.x > this.image.getWidth() || position.y > this.image.getHeight()) {
                    state = 66;
                }

                boolean passed;
                if (state == 83) {
                    int anchorCount = this.anchorPoints.size();
                    int nearestAnchor = 0;
                    float minDistance = -1.0F;

                    for (int anchorIndex = 0; anchorIndex < anchorCount; ++anchorIndex) {
                        float distance = Vector2.distance(position, this.anchorPoints.get(anchorIndex));
                        if (minDistance == -1.0F || distance < minDistance) {
                            nearestAnchor = anchorIndex;
                            minDistance = distance;
                        }
                    }

                    Triplet anchorSample = this.anchorSamples.get(nearestAnchor);
                    // Mean channel values use integer division; the sample passes when it is
                    // darker than the nearest anchor sample by more than threshold, e.g. anchor
                    // mean 180 and sample mean 120 differ by 60 > 50, and from then on the ray
                    // follows its running average.
                    if ((anchorSample.third + (anchorSample.first + anchorSample.second)) / 3
                            - (triplet.third + (triplet.first + triplet.second)) / 3 > threshold) {
                        state = 72;
                        passed = true;
                    } else {
                        passed = false;
                    }
                } else if (state == 72) {
                    // The average includes the current sample plus every earlier passed sample, so
                    // count is at least 1.
                    int firstSum = triplet.first;
                    int secondSum = triplet.second;
                    int thirdSum = triplet.third;
                    int count = 1;

                    for (int previous = 0; previous < index; ++previous) {
                        if (inBounds.get(previous)) {
                            Triplet observedTriplet = triplets.get(previous);
                            firstSum += observedTriplet.first;
                            secondSum += observedTriplet.second;
                            thirdSum += observedTriplet.third;
                            ++count;
                        }
                    }

                    Triplet average = new Triplet();
                    average.first = firstSum / count;
                    average.second = secondSum / count;
                    average.third = thirdSum / count;
                    // Each channel must stay within 100 of that average; the first failure ends
                    // the ray, so a ray's passed samples form one contiguous run.
                    if (Math.abs(triplet.first - average.first) < 100 && Math.abs(triplet.second - average.second) < 100
                            && Math.abs(triplet.third - average.third) < 100) {
                        passed = true;
                    } else {
                        passed = false;
                        state = 66;
                    }
                } else {
                    passed = false;
                }

                inBounds.add(passed);
            }
        }
        // Runs only after every ray has its flags, since it compares each ray with its neighbours.
        selectRaySamples();

        this.outline = new ArrayList<>();

        // Four passes build a closed loop: the first passed sample of head rays 0 to 11 and of
        // tail rays 23 down to 12, then the last passed sample of tail rays 12 to 23 and of head
        // rays 11 down to 0. A ray with no passed sample adds no point, so outline holds 0 to 48
        // points.
        for (int i = 0; i < 12; ++i) {
            TrackState trackState = this.rays.get(i);
            ArrayList<Boolean> inBounds = trackState.flags;
            ArrayList<Vector2> positions = trackState.positions;
            int positionCount = positions.size();

            for (int p = 0; p < positionCount; ++p) {
                if (inBounds.get(p)) {
                    this.outline.add(positions.get(p));
                    break;
                }
            }
        }

        for (int j = 23; j >= 12; --j) {
            TrackState trackState = this.rays.get(j);
            ArrayList<Boolean> inBounds = trackState.flags;
            ArrayList<Vector2> positions = trackState.positions;
            int positionCount = positions.size();

            for (int p = 0; p < positionCount; ++p) {
                if (inBounds.get(p)) {
                    this.outline.add(positions.get(p));
                    break;
                }
            }
        }

        for (int j = 12; j < 24; ++j) {
            TrackState trackState = this.rays.get(j);
            ArrayList<Boolean> inBounds = trackState.flags;
            ArrayList<Vector2> positions = trackState.positions;

            for (int p = positions.size() - 1; p >= 0; --p) {
                if (inBounds.get(p)) {
                    this.outline.add(positions.get(p));
                    break;
                }
            }
        }

        for (int j = 11; j >= 0; --j) {
            TrackState trackState = this.rays.get(j);
            ArrayList<Boolean> inBounds = trackState.flags;
            ArrayList<Vector2> positions = trackState.positions;

            for (int p = positions.size() - 1; p >= 0; --p) {
                if (inBounds.get(p)) {
                    this.outline.add(positions.get(p));
                    break;
                }
            }
        }

        return renderOutline(context, paintBoundsId);
    }

    /**
     * Output is half the image size, so each outline point is scaled by 0.5.
     */
    public Bitmap renderOutline(Context context, int hexFit) {
        int outputWidth = (int) (this.image.getWidth() * 0.5F);
        int outputHeight = (int) (this.image.getHeight() * 0.5F);
        Bitmap output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.save();

        int borderCount = this.outline.size();

        Vector2 point;
        Paint fillPaint = new Paint();
        fillPaint.setFilterBitmap(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        Path path = new Path();
        // With even-odd fill, regions where the outline crosses itself an even number of times
        // stay unfilled.
        path.setFillType(Path.FillType.EVEN_ODD);

        for (int borderIndex = 0; borderIndex < borderCount; ++borderIndex) {
            point = this.outline.get(borderIndex);
            if (borderIndex == 0) {
                path.moveTo(point.x * 0.5F, point.y * 0.5F);
            } else {
                path.lineTo(point.x * 0.5F, point.y * 0.5F);
            }
        }

        path.close();
        canvas.drawPath(path, fillPaint);

        // MULTIPLY takes the product of both alphas and of both colors, so the resource shows only
        // where the white polygon was drawn, with its own colors kept.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        Bitmap effectBitmap = BitmapFactory.decodeResource(context.getResources(), hexFit);
        canvas.drawBitmap(effectBitmap, null, new Rect(0, 0, outputWidth, outputHeight), fillPaint);

        canvas.restore();
        // The decoded resource is needed only for this draw and is recycled right after.
        effectBitmap.recycle();

        return output;
    }

    /**
     * Reshapes outline in place, then renders it; an empty outline returns a blank bitmap of full
     * image size, not the half size renderOutline produces.
     */
    public Bitmap smoothAndRender(Context context, int hexFit) {
        int borderCount = this.outline.size();
        if (borderCount == 0) {
            return Bitmap.createBitmap(this.image.getWidth(), this.image.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // Expanded points lie 2*length along the normal of head to tail; rotation reuses the
            // direction stored by generateContour.
            Vector2 normal = Vector2.normalize(Vector2.perpendicular(Vector2.subtract(this.tail, this.head)));
            float rotation = Vector2.angle(this.direction);
            Vector2 leftEdge = this.outline.get(borderCount - 1);
            Vector2 leftEdgeExpand = Vector2.add(leftEdge, Vector2.scale(normal, this.length * 2.0F));
            Vector2 rightEdge = this.outline.get(0);
            Vector2 rightEdgeExpand = Vector2.add(rightEdge, Vector2.scale(normal, this.length * 2.0F));
            // Angle, in degrees and relative to the segment, of the line from the last outline
            // point to the first; below 30 both ends are pushed out, the first replaced in place
            // and an expanded copy of the last appended.
            float innerEdge = (float) Math.toDegrees(Vector2.angle(Vector2.subtract(rightEdge, leftEdge)) - rotation);

            Vector2 middleEdge = this.outline.get(borderCount / 2);
            Vector2 middleEdgeExpand = Vector2.add(middleEdge, Vector2.scale(normal, this.length * 2.0F));

            Vector2 middreLeftEdge = this.outline.get(borderCount / 2 - 1);
            Vector2 middleLeftEdgeExpand = Vector2.add(middreLeftEdge, Vector2.scale(normal, this.length * 2.0F));

            float degree = (float) Math.toDegrees(Vector2.angle(Vector2.subtract(middreLeftEdge, middleEdge)) - rotation);
            if (innerEdge < 30.0F) {
                this.outline.add(leftEdgeExpand);
                this.outline.set(0, rightEdgeExpand);
            }

            // The middle pair is replaced when its angle relative to the segment falls outside
            // 0..160 degrees; the indices come from the current size, which may have grown by one
            // above.
            if (degree > 160.0F || degree < 0.0F) {
                this.outline.set(this.outline.size() / 2, middleEdgeExpand);
                this.outline.set(this.outline.size() / 2 - 1, middleLeftEdgeExpand);
            }

            borderCount = this.outline.size();

            // each point of the second half is moved to its mirrored point of the first half, pushed outward
            for (int leftEdgeIndex = 0; leftEdgeIndex < borderCount / 2; ++leftEdgeIndex) {
                // Only the second half is written, so each left point read is still original; with
                // an odd count the middle point is left as is.
                int rightEdgeIndex = borderCount - 1 - leftEdgeIndex;
                leftEdge = this.outline.get(leftEdgeIndex);
                rightEdge = this.outline.get(rightEdgeIndex);
                Vector2 endEdgeNormal;
                if (!Vector2.isEqual(leftEdge, rightEdge)) {
                    endEdgeNormal = Vector2.subtract(rightEdge, leftEdge);
                } else {
                    // When the two points coincide, the direction comes from the segment midpoint
                    // instead, since a zero vector would normalize to NaN.
                    endEdgeNormal = Vector2.subtract(rightEdge, Vector2.midpoint(this.head, this.tail));
                }

                Vector2 edgeNormal = Vector2.normalize(endEdgeNormal);
                // Example: length 50, left (0,0), right (30,40): the unit direction is (0.6,0.8),
                // so the new right point is (60,80).
                this.outline.set(rightEdgeIndex, Vector2.add(leftEdge, Vector2.scale(edgeNormal, this.length * 2.0F)));
            }

            return this.renderOutline(context, hexFit);
        }
    }

    /**
     * Scores each ray by its passed count and first passed index (-1 when none), then walks the
     * rays in outline order via mirrorIndex. When a ray's two neighbours start within 1 index of
     * each other but its own start differs from their average by more than 2, its flags are
     * rewritten to one run starting at the previous neighbour's start, as long as the mean of the
     * neighbours' scores.
     */
    public void selectRaySamples() {
        ArrayList<Integer> rayScores = new ArrayList<>();
        ArrayList<Integer> rayStarts = new ArrayList<>();
        byte numRays = 24;

        int rayIndex;
        int rayScore;
        int rayStart;
        for (rayIndex = 0; rayIndex < numRays; ++rayIndex) {
            TrackState trackState = this.rays.get(rayIndex);
            ArrayList<Vector2> positions = trackState.positions;
            ArrayList<Boolean> flags = trackState.flags;
            int positionCount = positions.size();
            rayScore = 0;
            rayStart = -1;

            for (int index = 0; index < positionCount; ++index) {
                boolean inBounds = flags.get(index);
                if (inBounds) {
                    ++rayScore;
                    if (rayStart == -1) {
                        rayStart = index;
                    }
                }
            }

            rayScores.add(rayScore);
            rayStarts.add(rayStart);
        }

        for (rayIndex = 0; rayIndex < numRays; ++rayIndex) {
            int mirrorIndex = this.mirrorIndex(rayIndex);
            TrackState mirrorTrackState = this.rays.get(mirrorIndex);
            ArrayList<Boolean> mirrorFlags = mirrorTrackState.flags;
            if (rayIndex > 0 && rayIndex < numRays - 1) {
                int prevMirrorIndex = this.mirrorIndex(rayIndex - 1);
                // rayScore is reused here to hold the index of the next neighbour.
                rayScore = this.mirrorIndex(rayIndex + 1);
                int prevStart = rayStarts.get(prevMirrorIndex);
                rayStart = rayStarts.get(mirrorIndex);
                int nextStart = rayStarts.get(rayScore);
                // Example: neighbour starts 3 and 4, own start 9: |4-3|=1 and |(3+4)/2-9|=6, so
                // the run is reset to begin at 3.
                if (Math.abs(nextStart - prevStart) < 2 && Math.abs((nextStart + prevStart) / 2 - rayStart) > 2) {
                    int adevScore = (rayScores.get(rayScore) + rayScores.get(prevMirrorIndex)) / 2;
                    int mirrorPositionCount = mirrorFlags.size();

                    for (int index = 0; index < mirrorPositionCount; ++index) {
                        if (index >= prevStart && index < prevStart + adevScore) {
                            mirrorFlags.set(index, true);
                        } else {
                            mirrorFlags.set(index, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps 0..11 to themselves and 12..23 to 23..12, so consecutive inputs follow the outline:
     * head rays, then tail rays in reverse.
     */
    public int mirrorIndex(int index) {
        byte count = 11;
        return index > count ? 24 - (index - count) : index;
    }
}
