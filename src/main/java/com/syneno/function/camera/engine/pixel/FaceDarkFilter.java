/*
 * Turns a face photo into a darkened, reshaped version and writes it as a file in the app cache.
 * Landmark points come from CameraEngine stats. applyShading sets the landmarks and deforms a
 * CameraPreview grid. darkenFace samples skin colours and brightness and blends in contour layers.
 * The result is drawn through the flipped grid with drawBitmapMesh. drawFeatures then multiplies
 * tinted overlays onto it before a final desaturation. Every step shares static fields, so
 * applyShading and prepareRegions must run before drawRegion and drawFeatures read their values,
 * and each call to applyFaceCloud overwrites them.
 */
package com.syneno.function.camera.engine.pixel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import kotlin.Pair;
import com.android.absbase.helper.log.Logger;
import com.syneno.R;
import com.syneno.app.AppApplication;
import com.syneno.function.camera.contour.CameraPreview;
import com.syneno.function.camera.contour.ContourBuilder;
import com.syneno.function.camera.contour.Region2;
import com.syneno.function.camera.contour.Size2;
import com.syneno.function.camera.contour.Triplet;
import com.syneno.function.camera.contour.Vector2;
import com.syneno.function.camera.engine.CameraEngine;
import com.syneno.media.BitmapDecoder;
import com.syneno.utils.BitmapUtils;

import java.io.File;
import java.util.UUID;

/**
 * Has only static members. Results of one step reach the next through the static fields below, not
 * through return values.
 */
public class FaceDarkFilter {

    /**
     * Tag used by the Logger.debug calls in applyShading.
     */
    private static String LOG_TAG = "com.syneno.function.camera.s.K.a";

    /**
     * Landmarks set by applyShading with y flipped to point up (imageHeight - y); drawFeatures
     * flips them back with canvas.getHeight() - y when translating.
     */
    private static Vector2 leftEye;
    private static Vector2 rightEye;
    private static Vector2 mouth;
    private static Vector2 chin;
    /**
     * Negated degrees of the eye-to-eye direction, set in applyShading and applied by drawFeatures
     * with canvas.rotate. If Vector2.angle returns 0.1, toDegrees gives 5.73 and rollAngle is
     * -5.73.
     */
    private static float rollAngle;
    /**
     * Average lightness of the whole image, set by prepareRegions and passed to adjustSaturation
     * at the end of drawFeatures.
     */
    private static int brightness;

    /**
     * Sample rectangles built by prepareRegions, each 0.6 x 0.24 of the eye distance and centred
     * on an offset point.
     */
    private static Region2 leftEyeRect;
    private static Region2 rightEyeRect;
    private static Region2 foreheadRect;
    private static Region2 leftBrowRect;
    private static Region2 rightBrowRect;
    private static Region2 mouthRect;
    private static Region2 rightCheekRect;
    private static Region2 chinRect;

    /**
     * Median brightness values from prepareRegions. drawRegion adds them to its lightness targets;
     * the left target uses offsetX and the right uses offsetY.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Median colours from prepareRegions, handed to ContourBuilder and to applyColorShift as the
     * left and right samples.
     */
    private static Triplet leftRegion;
    private static Triplet rightRegion;
    /**
     * Package-visible flag set by prepareRegions when it uses the second set of samples instead of
     * the blended averages; darkenFace copies it into ContourBuilder.flipped.
     */
    static boolean eyesSwapped;

    /**
     * Anchor fractions for drawOverlay. The overlay's top-left sits at minus width times x and
     * minus height times y from the translated origin. With x 1.21 the overlay ends left of the
     * anchor; with -0.23 it starts 0.23 widths to its right.
     */
    private static final Vector2 LEFT_EYE_SCALE = Vector2.create(0.57f, 0.09f);
    private static final Vector2 RIGHT_EYE_SCALE = Vector2.create(0.42f, 0.08f);
    private static final Vector2 FOREHEAD_SCALE = Vector2.create(0.52f, 1.33f);
    private static final Vector2 BROW_SCALE = Vector2.create(0.55f, 1.35f);
    private static final Vector2 LEFT_CHEEK_SCALE = Vector2.create(1.21f, 0.71f);
    private static final Vector2 RIGHT_CHEEK_SCALE = Vector2.create(-0.23f, 0.70f);
    private static final Vector2 MOUTH_SCALE = Vector2.create(0.51f, 0.56f);
    private static final Vector2 DOT_SCALE = Vector2.create(0.50f, 0.42f);

    /**
     * Choose which side's colour and lightness drawRegion uses: left only, right only, or each
     * side its own.
     */
    private static int MODE_LEFT = 1;
    private static int MODE_RIGHT = 2;
    private static int MODE_CENTER = 3;

    /**
     * Ratio passed to every applyColorShift call in drawRegion.
     */
    private static float BLEND_RATIO = 0.6f;

    /**
     * Runs the whole pipeline and returns (cache file path, "success"). On any exception it
     * returns (null, exception message); saveToCache's own failure also returns a null path.
     * faceType 70 selects the _70 drawables, and any other value selects _50.
     */
    public static Pair<String, String> applyFaceCloud(Context context, String imagePath, int faceType) {
        try {
            Bitmap originalBitmap = BitmapDecoder.decode(imagePath, -1, -1);
            int bitmapWidth = originalBitmap.getWidth();
            int bitmapHeight = originalBitmap.getHeight();

            // Blank target with the source's size and config. The warped face and all overlays are
            // drawn into it.
            Bitmap meshOutput = Bitmap.createBitmap(bitmapWidth, bitmapHeight, originalBitmap.getConfig());

            // Grid cell size in pixels, about one thirtieth of the width; a 1080-pixel-wide image
            // gives 36.
            int gridSize = bitmapWidth / 30;
            CameraPreview meshPreview = new CameraPreview(bitmapWidth, bitmapHeight);
            meshPreview.setTargetSize(new Size2(gridSize, gridSize));
            meshPreview.createTracker();

            // Must run before tracker.points is read. The loops below use the points after its
            // track calls, and it sets the static landmarks and rollAngle that drawFeatures reads.
            applyShading(context, meshPreview, bitmapWidth, bitmapHeight);

            Canvas previewCanvas = new Canvas(meshOutput);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            // Refers to the tracker's own array rather than a copy, so the loops below rewrite the
            // points drawBitmapMesh receives.
            float[] randomPoints = meshPreview.tracker.points;
            float[] originalPoints = randomPoints.clone();
            // Flip the mesh vertically, taking x from the horizontally mirrored vertex
            for (int i = 0; i < meshPreview.heightRatio + 1; i++) {
                for (int j = 0; j < meshPreview.widthRatio + 1; j++) {
                    // Vertex (i, j) lies at ((widthRatio + 1) * i + j) * 2, x first, then y. With
                    // widthRatio 30, vertex (1, 2) starts at (31 + 2) * 2 = 66.
                    int targetIndex = ((meshPreview.widthRatio + 1) * i + j) * 2;
                    int sourceYIndex = ((meshPreview.heightRatio - i) * (meshPreview.widthRatio + 1) + j) * 2 + 1;
                    // Reads from the clone because another row's entries may already have been
                    // overwritten in place. After the mirror pass below, vertex (i, j) holds both
                    // x and y of original vertex (heightRatio - i, j): the grid rows are reversed.
                    randomPoints[targetIndex] = originalPoints[((meshPreview.heightRatio - i) * (meshPreview.widthRatio + 1) + (meshPreview.widthRatio - j)) * 2];
                    randomPoints[targetIndex + 1] = originalPoints[sourceYIndex];
                }
            }

            // Mirror the x coordinates horizontally
            originalPoints = randomPoints.clone();
            for (int i = 0; i < meshPreview.heightRatio + 1; i++) {
                for (int j = 0; j < meshPreview.widthRatio + 1; j++) {
                    int offsetXPos = i * (meshPreview.widthRatio + 1) + j;
                    int offsetXNeg = i * (meshPreview.widthRatio + 1) + (meshPreview.widthRatio - j);
                    randomPoints[offsetXPos * 2] = originalPoints[offsetXNeg * 2];
                }
            }

            // Map normalized [-1, 1] coordinates to bitmap pixels with y pointing down
            for (int i = 0; i < meshPreview.heightRatio + 1; i++) {
                for (int j = 0; j < meshPreview.widthRatio + 1; j++) {
                    int xIndex = ((meshPreview.widthRatio + 1) * i + j) * 2;
                    // Normalised -1 maps to 0 and 1 maps to the full width; with width 1000, x = 0
                    // becomes 500.
                    randomPoints[xIndex] = (randomPoints[xIndex] / 2.0f + 0.5f) * bitmapWidth;
                    int yIndex = xIndex + 1;
                    // y is inverted so 1 lands at the top row. With height 2000, y = 0.5 gives
                    // 2000 - 0.75 * 2000 = 500.
                    randomPoints[yIndex] = bitmapHeight - (randomPoints[yIndex] / 2.0f + 0.5f) * bitmapHeight;
                }
            }

            int cloudResId = (faceType == 70) ? R.drawable.face_cloud_70 : R.drawable.face_cloud_50;

            // Also runs prepareRegions, which fills the colour, brightness and eyesSwapped fields
            // that drawFeatures then uses through drawRegion.
            Bitmap darkenedFace = darkenFace(context, bitmapWidth, bitmapHeight, originalBitmap, cloudResId);
            // The face drawn through the row-reversed grid. drawBitmapMesh expects (widthRatio +
            // 1) * (heightRatio + 1) * 2 floats, which the loops above fill.
            previewCanvas.drawBitmapMesh(darkenedFace, meshPreview.widthRatio, meshPreview.heightRatio, randomPoints, 0, null, 0, paint);
            // drawFeatures draws onto previewCanvas, which wraps meshOutput, then recycles
            // meshOutput and returns a new bitmap; saveToCache writes that bitmap and recycles it.
            return saveToCache(context, drawFeatures(context, bitmapWidth, bitmapHeight, previewCanvas, meshOutput, faceType));

        } catch (Exception e) {
            Logger.logException(e);
            return new Pair<>(null, e.getMessage());
        }
    }


    /**
     * Reads four stats points, flips their y against imageHeight into the static fields, and
     * derives eye direction, eye spacing and eye-to-mouth distances. It then makes a fixed series
     * of setScale, setIterations, track, setPosition and reset calls on the preview grid. Third
     * arguments to track and setPosition are multiples of these face distances, so the pattern
     * scales with the face.
     */
    public static void applyShading(Context context, CameraPreview tracker, int imageWidth, int imageHeight) {
        Size2 imageSize = new Size2(imageWidth, imageHeight);

        Logger.debug(LOG_TAG, "Detection points " + CameraEngine.getInstance(context).getStats());

        Vector2 biEyehelper = Vector2.of(CameraEngine.getInstance(context).getStats().getLeftEndPoint().x, CameraEngine.getInstance(context).getStats().getLeftEndPoint().y);
        Vector2 foreheadhelper = Vector2.of(CameraEngine.getInstance(context).getStats().getRightEndPoint().x, CameraEngine.getInstance(context).getStats().getRightEndPoint().y);
        Vector2 chinhelper = Vector2.of(CameraEngine.getInstance(context).getStats().getMidPoint().x, CameraEngine.getInstance(context).getStats().getMidPoint().y);
        Vector2 mouthhelper = Vector2.of(CameraEngine.getInstance(context).getStats().getControlPoint().x, CameraEngine.getInstance(context).getStats().getControlPoint().y);
        Logger.debug(LOG_TAG, "imageSize width = " + imageSize.width + " height = " + imageSize.height);

        // The left end point becomes leftEye and the right end point rightEye. The mid point is
        // stored as mouth and the control point as chin.
        leftEye = Vector2.of(biEyehelper.x, imageSize.height - biEyehelper.y);
        rightEye = Vector2.of(foreheadhelper.x, imageSize.height - foreheadhelper.y);
        mouth = Vector2.of(chinhelper.x, imageSize.height - chinhelper.y);
        chin = Vector2.of(mouthhelper.x, imageSize.height - mouthhelper.y);

        // eyeDirection points from leftEye to rightEye. eyeMouthVector points from the eye
        // midpoint to mouth, so negative multiples of it move toward the eyes.
        Vector2 eyeDirection = Vector2.subtract(rightEye, leftEye);
        float eyeDistance = Vector2.distance(leftEye, rightEye);
        rollAngle = -(float) Math.toDegrees(Vector2.angle(eyeDirection));
        Vector2 eyeMidpoint = Vector2.midpoint(rightEye, leftEye);
        Vector2 eyeMouthVector = Vector2.subtract(mouth, eyeMidpoint);
        float eyeToMouthDistance = Vector2.distance(eyeMidpoint, mouth);
        float mouthToChinDistance = Vector2.distance(mouth, chin);
        Logger.debug(LOG_TAG, "scene = " + tracker);
        tracker.setScale(0.7f);
        tracker.setIterations(3);
        // Starts 0.8 eye-distances to the left of chin and 0.8 mouth-to-chin lengths back along
        // the unit eye-to-mouth direction. The end point moves 0.2 of that length forward and 0.05
        // of eyeDirection further left.
        Vector2 chinLeftStart = Vector2.add(Vector2.add(chin, Vector2.scale(eyeDirection, -0.8f)), Vector2.scale(Vector2.normalize(eyeMouthVector), -0.8f * mouthToChinDistance));
        Vector2 chinLeftEnd = Vector2.add(Vector2.add(chinLeftStart, Vector2.scale(Vector2.normalize(eyeMouthVector), 0.2f * mouthToChinDistance)), Vector2.scale(eyeDirection, -0.05f));
        tracker.track(chinLeftStart, chinLeftEnd, 0.38f * eyeToMouthDistance);
        tracker.setIterations(2);
        Vector2.add(Vector2.add(Vector2.add(Vector2.add(leftEye, Vector2.scale(eyeMouthVector, 0.6f)), Vector2.scale(eyeDirection, -0.25f)), Vector2.scale(eyeDirection, -0.06f)), Vector2.scale(eyeMouthVector, 0.09f));
        tracker.setPosition(leftEye, 0.40f * eyeDistance);
        tracker.reset();
        tracker.setIterations(3);
        // Mirror of the left-side pair: the same construction with eyeDirection added instead of
        // subtracted.
        Vector2 chinRightStart = Vector2.add(Vector2.add(chin, Vector2.scale(eyeDirection, 0.8f)), Vector2.scale(Vector2.normalize(eyeMouthVector), -0.8f * mouthToChinDistance));
        tracker.track(chinRightStart, Vector2.add(Vector2.add(chinRightStart, Vector2.scale(Vector2.normalize(eyeMouthVector), 0.2f * mouthToChinDistance)), Vector2.scale(eyeDirection, 0.05f)), 0.38f * eyeToMouthDistance);
        tracker.setIterations(2);
        Vector2.add(Vector2.add(Vector2.add(Vector2.add(rightEye, Vector2.scale(eyeMouthVector, 0.6f)), Vector2.scale(eyeDirection, 0.25f)), Vector2.scale(eyeDirection, 0.06f)), Vector2.scale(eyeMouthVector, 0.09f));
        tracker.setPosition(rightEye, 0.40f * eyeDistance);
        tracker.reset();
        tracker.setIterations(1);
        tracker.setScale(1.0f);
        // Ten start points slide along the unit eye direction from mouth, each offset -0.2
        // eyeMouthVector. Step i adds eyeDistance/12 * i to -eyeDistance/2: i = 0 gives -0.5 and i
        // = 9 gives +0.25 eye distances.
        for (int i = 0; i < 10; i++) {
            Vector2 foreheadStart = Vector2.add(Vector2.add(Vector2.add(mouth, Vector2.scale(Vector2.normalize(eyeDirection), -eyeDistance / 2)), Vector2.scale(Vector2.normalize(eyeDirection), eyeDistance / 12 * i)), Vector2.scale(eyeMouthVector, -0.2f));
            Vector2 foreheadEnd = Vector2.add(foreheadStart, Vector2.scale(eyeMouthVector, 0.025f));
            tracker.track(foreheadStart, foreheadEnd, 0.15f * eyeToMouthDistance);
            // A second point 0.4 eyeMouthVector further out, whose end moves back by 0.04, against
            // the 0.025 forward move of the first.
            Vector2 foreheadOffset1 = Vector2.add(foreheadStart, Vector2.scale(eyeMouthVector, 0.4f));
            tracker.track(foreheadOffset1, Vector2.add(foreheadOffset1, Vector2.scale(eyeMouthVector, -0.04f)), 0.15f * eyeToMouthDistance);
        }
        tracker.setIterations(1);
        tracker.setScale(1.0f);
        // Brow-level points sit 0.3 eye-distances outward from each eye and 0.1 eyeMouthVector
        // above it, each moved 0.04 toward the mouth.
        Vector2 leftEyebrowStart = Vector2.add(Vector2.add(leftEye, Vector2.scale(eyeDirection, -0.3f)), Vector2.scale(eyeMouthVector, -0.1f));
        tracker.track(leftEyebrowStart, Vector2.add(leftEyebrowStart, Vector2.scale(eyeMouthVector, 0.04f)), 0.24f * eyeToMouthDistance);
        Vector2 rightEyebrowStart = Vector2.add(Vector2.add(rightEye, Vector2.scale(eyeDirection, 0.3f)), Vector2.scale(eyeMouthVector, -0.1f));
        tracker.track(rightEyebrowStart, Vector2.add(rightEyebrowStart, Vector2.scale(eyeMouthVector, 0.04f)), 0.24f * eyeToMouthDistance);
        // Temple-level points sit 0.42 eye-distances outward and 0.3 eyeMouthVector above each
        // eye, with a 0.06 move and a larger 0.3 factor in the third argument.
        Vector2 leftTempleStart = Vector2.add(Vector2.add(leftEye, Vector2.scale(eyeMouthVector, -0.3f)), Vector2.scale(eyeDirection, -0.42f));
        tracker.track(leftTempleStart, Vector2.add(leftTempleStart, Vector2.scale(eyeMouthVector, 0.06f)), 0.3f * eyeToMouthDistance);
        Vector2 rightTempleStart = Vector2.add(Vector2.add(rightEye, Vector2.scale(eyeMouthVector, -0.3f)), Vector2.scale(eyeDirection, 0.42f));
        tracker.track(rightTempleStart, Vector2.add(rightTempleStart, Vector2.scale(eyeMouthVector, 0.06f)), 0.3f * eyeToMouthDistance);
        Vector2 leftCheekStart = Vector2.add(Vector2.add(leftEye, Vector2.scale(eyeMouthVector, -0.15f)), Vector2.scale(eyeDirection, 0.0f));
        tracker.track(leftCheekStart, Vector2.add(leftCheekStart, Vector2.scale(eyeMouthVector, 0.0f)), 0.15f * eyeToMouthDistance);
        Vector2 rightCheekStart = Vector2.add(Vector2.add(rightEye, Vector2.scale(eyeMouthVector, -0.15f)), Vector2.scale(eyeDirection, 0.0f));
        tracker.track(rightCheekStart, Vector2.add(rightCheekStart, Vector2.scale(eyeMouthVector, 0.0f)), 0.15f * eyeToMouthDistance);
    }

    /**
     * Builds eight rectangles around the two eye end points and reads median colours and median
     * brightness from them, plus the whole-image average lightness. It then chooses whether the
     * first pair of samples is averaged with the second pair or replaced by it. The result is
     * stored in the static colour, offset and eyesSwapped fields.
     */
    public static void prepareRegions(Context context, int imageWidth, int imageHeight, Bitmap originalBitmap) {
        Vector2 leftEye = Vector2.of(CameraEngine.getInstance(context).getStats().getLeftEndPoint().x, CameraEngine.getInstance(context).getStats().getLeftEndPoint().y);
        Vector2 rightEye = Vector2.of(CameraEngine.getInstance(context).getStats().getRightEndPoint().x, CameraEngine.getInstance(context).getStats().getRightEndPoint().y);
        // Offset directions use the raw stats coordinates. The rectangle size comes from the
        // length of the flipped eye difference, which equals the raw eye distance because flipping
        // y keeps lengths.
        Vector2 perpendicularDirection = Vector2.perpendicular(Vector2.subtract(rightEye, leftEye));
        Size2 imageSize = new Size2(imageWidth, imageHeight);
        float topToEyeRatio = 0.5f;
        float topTo180Ratio = 0.6f;
        float topTo45Ratio = 0.24f;
        float eyeToMouthRatio = 0.4f;
        Vector2 rightEyeFlipped = Vector2.of(rightEye.x, imageSize.height - rightEye.y);
        Vector2 leftEyeFlipped = Vector2.of(leftEye.x, imageSize.height - leftEye.y);
        Vector2 eyePerpendicularVector = Vector2.subtract(rightEyeFlipped, leftEyeFlipped);
        float eyePerpendicularDistance = Vector2.length(eyePerpendicularVector);
        BitmapProcessor bitmapProcessor = new BitmapProcessor(originalBitmap, 0.5f);
        // For an eye distance of 200, rectangles are 120 wide and 48 high; they are centred 100
        // back along the unit perpendicular (d1) or 80 forward (x90).
        float x44 = topTo180Ratio * eyePerpendicularDistance;
        float x45 = topTo45Ratio * eyePerpendicularDistance;
        float x90 = eyeToMouthRatio * eyePerpendicularDistance;
        Vector2 perpendicularDirection2 = Vector2.normalize(perpendicularDirection);
        float d1 = (-(eyePerpendicularDistance * topToEyeRatio));
        Vector2 mouthWithOffset = Vector2.add(leftEye, Vector2.scale(perpendicularDirection2, d1));
        // Region2 takes a top-left corner, so half of each size is subtracted from the centre; the
        // int casts truncate.
        leftEyeRect = new Region2((int) (mouthWithOffset.x - x44 / 2), (int) (mouthWithOffset.y - x45 / 2), (int) x44, (int) x45);
        Vector2 perpendicularDirection3 = Vector2.normalize(perpendicularDirection);
        Vector2 mouthWithOffset2 = Vector2.add(leftEye, Vector2.scale(perpendicularDirection3, x90));
        Vector2 eyePerpendicularDirection = Vector2.normalize(eyePerpendicularVector);
        // Shifts the centre 0.05 eye-distances toward the left eye, 10 pixels at eye distance 200;
        // the right-side rectangles shift the other way.
        Vector2 eyePerpendicularVectorWithDecreasedOffset = Vector2.add(mouthWithOffset2, Vector2.scale(eyePerpendicularDirection, (-eyePerpendicularDistance * 0.05f)));
        leftBrowRect = new Region2((int) (eyePerpendicularVectorWithDecreasedOffset.x - x44 / 2), (int) (eyePerpendicularVectorWithDecreasedOffset.y - x45 / 2), (int) x44, (int) x45);
        Vector2 perpendicularDirection5 = Vector2.normalize(perpendicularDirection);
        Vector2 mouthWithOffset3 = Vector2.add(rightEye, Vector2.scale(perpendicularDirection5, d1));
        rightEyeRect = new Region2((int) (mouthWithOffset3.x - x44 / 2), (int) (mouthWithOffset3.y - x45 / 2), (int) x44, (int) x45);
        Vector2 perpendicularDirection6 = Vector2.normalize(perpendicularDirection);
        Vector2 mouthWithOffset4 = Vector2.add(rightEye, Vector2.scale(perpendicularDirection6, x90));
        Vector2 eyePerpendicularDirection2 = Vector2.normalize(eyePerpendicularVector);
        Vector2 eyePerpendicularVectorWithDecreasedOffset2 = Vector2.add(mouthWithOffset4, Vector2.scale(eyePerpendicularDirection2, eyePerpendicularDistance * 0.05f));
        rightBrowRect = new Region2((int) (eyePerpendicularVectorWithDecreasedOffset2.x - x44 / 2), (int) (eyePerpendicularVectorWithDecreasedOffset2.y - x45 / 2), (int) x44, (int) x45);
        leftRegion = bitmapProcessor.medianColor(leftEyeRect);
        rightRegion = bitmapProcessor.medianColor(rightEyeRect);
        Triplet leftColor = bitmapProcessor.medianColor(leftBrowRect);
        Triplet rightColor = bitmapProcessor.medianColor(rightBrowRect);
        Vector2 perpendicularDirection8 = Vector2.normalize(perpendicularDirection);
        Vector2 mouthWithOffset6 = Vector2.add(leftEye, Vector2.scale(perpendicularDirection8, topToEyeRatio * -eyePerpendicularDistance));
        // Built from the same formula as leftEyeRect; likewise rightCheekRect matches
        // rightEyeRect, mouthRect matches leftBrowRect, and chinRect matches rightBrowRect.
        foreheadRect = new Region2((int) (mouthWithOffset6.x - x44 / 2), (int) (mouthWithOffset6.y - x45 / 2), (int) x44, (int) x45);
        Vector2 perpendicularDirection9 = Vector2.normalize(perpendicularDirection);
        Vector2 mouthWithOffset7 = Vector2.add(leftEye, Vector2.scale(perpendicularDirection9, x90));
        Vector2 eyePerpendicularDirection4 = Vector2.normalize(eyePerpendicularVector);
        Vector2 eyePerpendicularVectorWithDecreasedOffset4 = (Vector2.add(mouthWithOffset7, Vector2.scale(eyePerpendicularDirection4, (-eyePerpendicularDistance * 0.05f))));
        mouthRect = new Region2((int) (eyePerpendicularVectorWithDecreasedOffset4.x - x44 / 2), (int) (eyePerpendicularVectorWithDecreasedOffset4.y - x45 / 2), (int) x44, (int) x45);
        Vector2 perpendicularDirection10 = Vector2.normalize(perpendicularDirection);
        Vector2 mouthWithOffset8 = Vector2.add(rightEye, Vector2.scale(perpendicularDirection10, topToEyeRatio * -eyePerpendicularDistance));
        rightCheekRect = new Region2((int) (mouthWithOffset8.x - x44 / 2), (int) (mouthWithOffset8.y - x45 / 2), (int) x44, (int) x45);
        Vector2 perpendicularDirection11 = Vector2.normalize(perpendicularDirection);
        Vector2 mouthWithOffset9 = Vector2.add(rightEye, Vector2.scale(perpendicularDirection11, x90));
        Vector2 eyePerpendicularDirection5 = Vector2.normalize(eyePerpendicularVector);
        Vector2 eyePerpendicularVectorWithDecreasedOffset5 = Vector2.add(mouthWithOffset9, Vector2.scale(eyePerpendicularDirection5, eyePerpendicularDistance * 0.05f));
        chinRect = new Region2((int) (eyePerpendicularVectorWithDecreasedOffset5.x - x44 / 2), (int) (eyePerpendicularVectorWithDecreasedOffset5.y - x45 / 2), (int) x44, (int) x45);
        offsetX = bitmapProcessor.medianBrightness(foreheadRect);
        offsetY = bitmapProcessor.medianBrightness(rightCheekRect);
        // Region covering every pixel of the processor, measured in the processor's own width and
        // height.
        brightness = bitmapProcessor.averageLightness(new Region2(0, 0, bitmapProcessor.width, bitmapProcessor.height));
        int oposX = bitmapProcessor.medianBrightness(mouthRect);
        int oneposY = bitmapProcessor.medianBrightness(chinRect);
        // Every read from the processor happens above, before it is released.
        bitmapProcessor.release();
        int ofsetX = oposX - offsetX;
        int ofsetY = oneposY - offsetY;
        // Both brightness differences must lie within [-200, 27] to take the blend path. Forehead
        // 150 and mouth 170 give 20, so offsetX becomes 160; a difference of 30 keeps 170 instead.
        boolean undecFor = ofsetX <= 27 && ofsetY <= 27;
        boolean undecUnder = ofsetX >= -200 && ofsetY >= -200;
        if (undecFor && undecUnder) {
            // Integer averages, so 150 and 171 give 160.
            offsetX = (offsetX + oposX) / 2;
            offsetY = (offsetY + oneposY) / 2;
            // Integer averages truncate: (101 + 100) / 2 = 100. This writes into the Triplet
            // returned by medianColor.
            leftRegion.first = (leftRegion.first + leftColor.first) / 2;
            leftRegion.second = (leftRegion.second + leftColor.second) / 2;
            leftRegion.third = (leftRegion.third + leftColor.third) / 2;
            rightRegion.first = (rightRegion.first + rightColor.first) / 2;
            rightRegion.second = (rightRegion.second + rightColor.second) / 2;
            rightRegion.third = (rightRegion.third + rightColor.third) / 2;
            eyesSwapped = false;
            return;
        }
        offsetX = oposX;
        offsetY = oneposY;
        // The brow-rectangle colours replace the first samples outright rather than being averaged
        // in.
        leftRegion = leftColor;
        rightRegion = rightColor;
        // The blend path above sets it back to false on later calls.
        eyesSwapped = true;
    }


    /**
     * Must follow applyShading within one run. It calls prepareRegions first because the
     * ContourBuilder reads leftRegion, rightRegion and eyesSwapped. The builder gets the raw stats
     * points, not the flipped static ones. Both of its outputs are recycled after blending, and
     * the returned bitmap may be originalBitmap itself when blendLayers finds a zero range.
     */
    public static Bitmap darkenFace(Context context, int imageWidth, int imageHeight, Bitmap originalBitmap, int cloudResId) {
        prepareRegions(context, imageWidth, imageHeight, originalBitmap);
        ContourBuilder contourBuilder = new ContourBuilder();
        contourBuilder.image = originalBitmap;
        contourBuilder.head = Vector2.create(CameraEngine.getInstance(context).getStats().getLeftEndPoint().x, CameraEngine.getInstance(context).getStats().getLeftEndPoint().y);
        contourBuilder.tail = Vector2.create(CameraEngine.getInstance(context).getStats().getRightEndPoint().x, CameraEngine.getInstance(context).getStats().getRightEndPoint().y);
        contourBuilder.normal = Vector2.create(CameraEngine.getInstance(context).getStats().getControlPoint().x, CameraEngine.getInstance(context).getStats().getControlPoint().y);
        contourBuilder.sample = leftRegion;
        contourBuilder.triplet = rightRegion;
        contourBuilder.flipped = eyesSwapped;
        Bitmap contourMask = contourBuilder.generateContour(context, cloudResId);
        Bitmap threeDview = contourBuilder.smoothAndRender(context, cloudResId);
        Bitmap finalBitmap = blendLayers(originalBitmap, contourMask, threeDview, context);
        contourMask.recycle();
        threeDview.recycle();
        System.gc();
        return finalBitmap;
    }

    /**
     * Tints one overlay drawable and draws it at the current canvas transform. Lightness targets
     * start from the passed value plus the sampled brightness minus 190. allowUnder raises each
     * target to at least the passed value, and maxContrast caps it at most there, so with both set
     * it equals the passed value. maskBitmap is recycled here, so callers must not draw it
     * afterwards.
     */
    public static void drawRegion(Bitmap maskBitmap, int mode, float adjust, Vector2 vector2, Canvas canvas, boolean maxContrast, boolean allowUnder, int lightAdjust, int contrastAdjust, Context context) {
        BitmapProcessor bitmapProcessor = new BitmapProcessor(maskBitmap);
        // lightAdjust 227 with offsetX 180 gives 217, which allowUnder lifts to 227. With offsetX
        // 200 it gives 237, which stays.
        int leftXAdjustment = lightAdjust + offsetX - 190;
        int rightYAdjustment = offsetY + (contrastAdjust - 190);
        if (allowUnder) {
            if (leftXAdjustment < lightAdjust) {
                leftXAdjustment = lightAdjust;
            }
            if (rightYAdjustment < contrastAdjust) {
                rightYAdjustment = contrastAdjust;
            }
        }
        if (maxContrast) {
            if (leftXAdjustment > lightAdjust) {
                leftXAdjustment = lightAdjust;
            }
            if (rightYAdjustment > contrastAdjust) {
                rightYAdjustment = contrastAdjust;
            }
        }
        Triplet leftSample = leftRegion;
        Triplet rightSample = rightRegion;
        // One-sided features use the same side's sample and lightness for both halves
        if (mode == MODE_LEFT) {
            rightSample = leftSample;
            rightYAdjustment = leftXAdjustment;
        } else if (mode == MODE_RIGHT) {
            leftXAdjustment = rightYAdjustment;
            leftSample = rightSample;
        }
        // These three fields are set on the processor before applyColorShift runs.
        bitmapProcessor.splitCached = true;
        bitmapProcessor.leftLightness = lightAdjust;
        bitmapProcessor.rightLightness = contrastAdjust;
        bitmapProcessor.applyColorShift(leftSample, rightSample, BLEND_RATIO, leftXAdjustment, rightYAdjustment);
        Bitmap tempBitmap = bitmapProcessor.toBitmap();
        bitmapProcessor.release();
        maskBitmap.recycle();
        drawOverlay(tempBitmap, adjust, vector2, canvas, context);
    }

    /**
     * Draws the tinted bitmap with MULTIPLY, so it can only darken what is under it. Its size
     * follows the face: width is eye distance times adjust, and height is eye-to-mouth distance
     * times the bitmap's aspect times adjust. Coordinates are relative to the origin the caller
     * has translated and rotated.
     */
    public static void drawOverlay(Bitmap drawableBitmap, float adjust, Vector2 vector2, Canvas canvas, Context context) {
        Vector2 leftEye = Vector2.of(CameraEngine.getInstance(context).getStats().getLeftEndPoint().x, CameraEngine.getInstance(context).getStats().getLeftEndPoint().y);
        Vector2 rightEye = Vector2.of(CameraEngine.getInstance(context).getStats().getRightEndPoint().x, CameraEngine.getInstance(context).getStats().getRightEndPoint().y);
        Vector2 mouth = Vector2.of(CameraEngine.getInstance(context).getStats().getMidPoint().x, CameraEngine.getInstance(context).getStats().getMidPoint().y);
        // Flips y with the canvas height, matching the flip applyShading made with the image
        // height, since the canvas wraps a bitmap of that size.
        Vector2 leftEyeVector = Vector2.of(leftEye.x, canvas.getHeight() - leftEye.y);
        Vector2 rightEyeVector = Vector2.of(rightEye.x, canvas.getHeight() - rightEye.y);
        Vector2 mouthVector = Vector2.of(mouth.x, canvas.getHeight() - mouth.y);

        float eyeDistance = Vector2.distance(leftEyeVector, rightEyeVector);
        float mouth50 = Vector2.distance(Vector2.midpoint(rightEyeVector, leftEyeVector), mouthVector);
        float imageRatio = (float) drawableBitmap.getHeight() / drawableBitmap.getWidth();
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        int resizedWidth = (int) Math.abs(eyeDistance * adjust);
        // eyeDistance cancels out. Eye distance 200, adjust 0.93, mouth distance 220 and a 200x300
        // drawable give 186 wide and (int)(220 * 1.5 * 0.93) = 306 high.
        int resizedHeight = (int) Math.abs((mouth50 / eyeDistance) * imageRatio * eyeDistance * adjust);

        Size2 resizedSize = new Size2(resizedWidth, resizedHeight);
        // With LEFT_EYE_SCALE and the sizes above, left is (int) -106.02 = -106, top -27, right
        // (int) 79.98 = 79, bottom 278.
        int leftShift = (int) (-resizedSize.width * vector2.x);
        int topShift = (int) (-resizedSize.height * vector2.y);
        int rightShift = (int) ((-resizedSize.width * vector2.x) + resizedSize.width);
        int bottomShift = (int) (resizedSize.height + (-resizedSize.height * vector2.y));

        canvas.drawBitmap(drawableBitmap, null, new Rect(leftShift, topShift, rightShift, bottomShift), paint);
    }

    /**
     * Applies eight overlays in a fixed order, each anchored at a landmark. Each is wrapped in
     * save and restore, so translations and rotations do not pile up. Afterwards the whole image
     * is desaturated and adjusted using the brightness from prepareRegions. Returns a new bitmap
     * and recycles originalBitmap.
     */
    public static Bitmap drawFeatures(Context context, int imageWidth, int imageHeight, Canvas canvas, Bitmap originalBitmap, int faceType) {
        Vector2 eyeMidpoint = Vector2.midpoint(rightEye, leftEye);
        int dotResId = (faceType == 70) ? R.drawable.face_dot_dark_70 : R.drawable.face_dot_dark_50;
        Bitmap dotBitmap = BitmapFactory.decodeResource(context.getResources(), dotResId);
        canvas.save();
        // Landmarks are stored y-up, so y is flipped back to canvas space before rotating by
        // rollAngle around that point.
        canvas.translate(eyeMidpoint.x, canvas.getHeight() - eyeMidpoint.y);
        canvas.rotate(rollAngle);
        // All eight calls pass maxContrast false and allowUnder true, so each lightness target is
        // at least the value given here.
        drawRegion(dotBitmap, MODE_CENTER, 2.50f, DOT_SCALE, canvas, false, true, 246, 246, context);
        dotBitmap.recycle();
        canvas.restore();

        canvas.save();
        canvas.translate(leftEye.x, canvas.getHeight() - leftEye.y);
        canvas.rotate(rollAngle);
        int leftEyeResId = (faceType == 70) ? R.drawable.face_left_eye_dark_70 : R.drawable.face_left_eye_dark_50;
        Bitmap leftEyeBitmap = BitmapFactory.decodeResource(context.getResources(), leftEyeResId);
        drawRegion(leftEyeBitmap, MODE_LEFT, 0.93f, LEFT_EYE_SCALE, canvas, false, true, 227, 227, context);
        leftEyeBitmap.recycle();
        canvas.restore();

        canvas.save();
        canvas.translate(rightEye.x, canvas.getHeight() - rightEye.y);
        canvas.rotate(rollAngle);
        int rightEyeResId = (faceType == 70) ? R.drawable.face_right_eye_dark_70 : R.drawable.face_right_eye_dark_50;
        Bitmap rightEyeBitmap = BitmapFactory.decodeResource(context.getResources(), rightEyeResId);
        drawRegion(rightEyeBitmap, MODE_RIGHT, 0.93f, RIGHT_EYE_SCALE, canvas, false, true, 222, 222, context);
        rightEyeBitmap.recycle();
        canvas.restore();

        canvas.save();
        canvas.translate(eyeMidpoint.x, canvas.getHeight() - eyeMidpoint.y);
        canvas.rotate(rollAngle);
        int foreheadResId = (faceType == 70) ? R.drawable.face_forehead_dark_70 : R.drawable.face_forehead_dark_50;
        Bitmap foreheadBitmap = BitmapFactory.decodeResource(context.getResources(), foreheadResId);
        drawRegion(foreheadBitmap, MODE_CENTER, 1.85f, FOREHEAD_SCALE, canvas, false, true, 247, 248, context);
        foreheadBitmap.recycle();
        canvas.restore();

        canvas.save();
        canvas.translate(eyeMidpoint.x, canvas.getHeight() - eyeMidpoint.y);
        canvas.rotate(rollAngle);
        int browResId = (faceType == 70) ? R.drawable.face_brow_furrow_dark_70 : R.drawable.face_brow_furrow_dark_50;
        Bitmap browBitmap = BitmapFactory.decodeResource(context.getResources(), browResId);
        drawRegion(browBitmap, MODE_CENTER, 0.28f, BROW_SCALE, canvas, false, true, 231, 231, context);
        browBitmap.recycle();
        canvas.restore();

        canvas.save();
        canvas.translate(mouth.x, canvas.getHeight() - mouth.y);
        canvas.rotate(rollAngle);
        int leftCheekResId = (faceType == 70) ? R.drawable.face_left_cheek_dark_70 : R.drawable.face_left_cheek_dark_50;
        Bitmap leftCheekBitmap = BitmapFactory.decodeResource(context.getResources(), leftCheekResId);
        drawRegion(leftCheekBitmap, MODE_LEFT, 0.68f, LEFT_CHEEK_SCALE, canvas, false, true, 233, 233, context);
        leftCheekBitmap.recycle();
        canvas.restore();

        canvas.save();
        canvas.translate(mouth.x, canvas.getHeight() - mouth.y);
        canvas.rotate(rollAngle);
        int rightCheekResId = (faceType == 70) ? R.drawable.face_right_cheek_dark_70 : R.drawable.face_right_cheek_dark_50;
        Bitmap rightCheekBitmap = BitmapFactory.decodeResource(context.getResources(), rightCheekResId);
        drawRegion(rightCheekBitmap, MODE_RIGHT, 0.67f, RIGHT_CHEEK_SCALE, canvas, false, true, 230, 230, context);
        rightCheekBitmap.recycle();
        canvas.restore();

        canvas.save();
        canvas.translate(mouth.x, canvas.getHeight() - mouth.y);
        canvas.rotate(rollAngle);
        int mouthResId = (faceType == 70) ? R.drawable.face_mouth_dark_70 : R.drawable.face_mouth_dark_50;
        Bitmap mouthBitmap = BitmapFactory.decodeResource(context.getResources(), mouthResId);
        drawRegion(mouthBitmap, MODE_CENTER, 1.35f, MOUTH_SCALE, canvas, false, true, 248, 246, context);
        mouthBitmap.recycle();
        canvas.restore();
        // Built after every overlay is drawn, so it holds the mesh face plus all multiplied
        // features.
        BitmapProcessor bitmapProcessor = new BitmapProcessor(originalBitmap);
        originalBitmap.recycle();
        bitmapProcessor.desaturate(153);
        bitmapProcessor.adjustSaturation(-0.1f, brightness);
        Bitmap resultBitmap = bitmapProcessor.toBitmap();
        bitmapProcessor.release();
        return resultBitmap;
    }

    /**
     * Writes the bitmap under a random UUID name with no extension in the app cache directory, at
     * quality 100. The bitmap is recycled only once writing succeeds; on an exception it returns a
     * null path and the message.
     */
    public static Pair<String, String> saveToCache(Context context, Bitmap resultBitmap) {
        try {
            String filePath = AppApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + UUID.randomUUID().toString();
            BitmapDecoder.saveToFile(resultBitmap, filePath, 100);
            resultBitmap.recycle();
            return new Pair<>(filePath, "success");
        } catch (Exception e) {
            return new Pair<>(null, e.getMessage());
        }
    }

    /**
     * The cameraHack argument is the contour mask and quickBlur the rendered layer, both from
     * darkenFace. Blur strength comes from the engine's eye-distance parameter. Tone values come
     * from the masked histogram range and average lightness. A zero range returns originalBitmap
     * unchanged.
     */
    public static Bitmap blendLayers(Bitmap originalBitmap, Bitmap cameraHack, Bitmap quickBlur, Context context) {
        float intensity = CameraEngine.getInstance(context).getParams().getEyeDistance();
        BitmapProcessor processor = new BitmapProcessor(originalBitmap, 0.5f);
        processor.setMask(cameraHack);
        int contrast = processor.histogramRange(processor.createRegion(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()));
        if (contrast == 0) {
            return originalBitmap;
        }
        BitmapProcessor blur = new BitmapProcessor(quickBlur, 0.5f);
        // (int)(0.035 * intensity): intensity 100 gives 3.
        blur.blurPasses((int) (0.14f * (intensity / 1.0f) * 0.5f * 0.5f), 5);
        int saturation = processor.averageLightness(processor.createRegion(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()));
        Bitmap blurBitmap = blur.toBitmap();
        blur.release();
        processor.release();
        BitmapProcessor finalProcessor = new BitmapProcessor(originalBitmap);
        BitmapProcessor finalBlur = new BitmapProcessor(cameraHack, 0.5f);
        // At contrast 255 this is 100 and at 51 it is 60. brightness goes from 0.3 to 1.5 and
        // contrastAdjustment from 1.2 to 0.624 over the same values; contrast cannot be 0 here
        // because of the early return.
        int shadowLightness = (int) (100.0f - ((255.0f - contrast) / 255.0f * 0.5f * 100.0f));
        float brightness = 76.5f / contrast;
        float contrastAdjustment = 1.2f - (255.0f - contrast) / 255.0f * 1.2f * 0.6f;
        float adjustedBlurFactor = intensity / 1.0f * 0.006f * 0.5f;
        // (int)(0.0015 * intensity), which stays 0 until intensity reaches about 667.
        finalBlur.blurPasses((int) (adjustedBlurFactor * 0.5f), 7);
        Bitmap blurredMaskBitmap = finalBlur.toBitmap();
        finalBlur.release();
        // Both masks are resized to the full-size processor. adjustSaturation runs while the
        // blurred contour mask is set, and tintWithMask runs after it is replaced by the blurred
        // render.
        finalProcessor.setMask(BitmapUtils.resize(blurredMaskBitmap, finalProcessor.width, finalProcessor.height));
        finalProcessor.adjustSaturation(brightness, saturation);
        finalProcessor.setMask(BitmapUtils.resize(blurBitmap, finalProcessor.width, finalProcessor.height));

        // Above 100, shadowLightness shrinks linearly to 0 at 255. At saturation 100 it is
        // unchanged; 60 with saturation 255 becomes 0. saturation holds the averageLightness
        // result.
        if (saturation > 100) {
            shadowLightness = (int) (shadowLightness - ((shadowLightness * ((float) (saturation - 100) / 155.0f))));
        }

        finalProcessor.tintWithMask(shadowLightness, brightness, contrastAdjustment, saturation);
        Bitmap blendBitmap = finalProcessor.toBitmap();
        finalProcessor.release();

        return blendBitmap;
    }

    /**
     * Linear interpolation of x between (x0, y0) and (x1, y1); x = 5 over (0, 0)-(10, 100) gives
     * 50. x equal to x0 returns y0 directly without dividing.
     */
    public static float interpolate(float x, float x0, float x1, float y0, float y1) {
        return x == x0 ? y0 : y0 + (((x - x0) * (y1 - y0)) / (x1 - x0));
    }
}
