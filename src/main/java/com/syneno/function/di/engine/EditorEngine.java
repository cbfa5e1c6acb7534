/*
 * Keeps the editor's state in static fields for one project at a time: the placed points, a
 * triangle mesh over the project's photo, an optional point under the finger, and a listener for
 * animation frames. setProject must run first, because render, getWidth, getHeight and
 * startAnimation read the project and mesh it sets. addPoint and moveSelected keep the point list
 * and the mesh in step, and render drops inactive points from both before drawing. startAnimation
 * builds its own mesh from copies of the points and renders frames on a background thread, posting
 * each frame to the main thread.
 */
package com.syneno.function.di.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.syneno.function.di.database.ProjectDatabase;
import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.Project;
import com.syneno.function.di.model.TexturedTriangle;
import com.syneno.function.di.openglutil.BitmapCodec;
import com.syneno.function.di.util.TriangleMesh;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The editor's state for the bound project: its points, the mesh over the photo, the preview
 * render and the looping animation.
 */
public class EditorEngine {

    /**
     * One frame lasts 1000 / 30 = 33 ms by integer division.
     */
    private static final int FRAMES_PER_SECOND = 30;
    private static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_8888;

    public interface PointVisitor {
        void visit(Point point);
    }

    public interface BitmapListener {
        void onBitmapUpdated(Bitmap bitmap);
    }

    /**
     * The points placed on the bound project.
     */
    public static class PointList {
        /**
         * Iterators work on a snapshot, so loops over the points can run while points are added or
         * removed.
         */
        private final List<Point> all = new CopyOnWriteArrayList<>();

        public List<Point> getAll() {
            // Returns the live list itself, so changes made through it do not reach the mesh.
            return all;
        }

        public void visitAll(PointVisitor visitor) {
            for (Point point : all) {
                visitor.visit(point);
            }
        }
    }

    /**
     * Shared by every user of the engine; setProject empties it.
     */
    public static final PointList points = new PointList();

    private static Project project;
    private static TriangleMesh mesh;
    private static Point movingPoint;
    private static BitmapListener bitmapListener;
    private static int duration = 6000;
    private static Thread animationThread;
    /**
     * Bound to the main looper so frames reach the listener on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setProject(Project project) {
        EditorEngine.project = project;
        points.all.clear();
        // The mesh must exist before the loop below, since addPoint inserts into it.
        mesh = new TriangleMesh(project.getTexture());
        movingPoint = null;
        // Only active points join the list and mesh; inactive ones are left out.
        for (Point point : project.getPoints()) {
            if (point.isActive()) {
                addPoint(point);
            }
        }
    }

    public static void setBitmapListener(BitmapListener listener) {
        bitmapListener = listener;
    }

    public static int getWidth() {
        return project.getWidth();
    }

    public static int getHeight() {
        return project.getHeight();
    }

    /**
     * Point.equals compares only (x, y), so any point at the same spot counts as contained.
     */
    public static boolean containsPoint(Point point) {
        return points.all.contains(point);
    }

    public static void addPoint(Point point) {
        point.setAdded(true);
        points.all.add(point);
        mesh.addPoint(point);
    }

    /**
     * A point shown under the finger before it is placed; null removes it.
     */
    public static void setMovingPoint(Point point) {
        movingPoint = point;
    }

    /**
     * Builds a new list on each call, so callers may keep it while the selection changes.
     */
    public static List<Point> getSelectedPoints() {
        List<Point> selected = new ArrayList<>();
        for (Point point : points.all) {
            if (point.isSelected()) {
                selected.add(point);
            }
        }
        return selected;
    }

    public static void clearSelection() {
        for (Point point : points.all) {
            point.setSelected(false);
        }
    }

    public static void moveSelected(float dx, float dy) {
        for (Point point : getSelectedPoints()) {
            point.translate(dx, dy);
        }
        // The mesh is rebuilt because the selected points' coordinates changed.
        mesh.rebuild();
    }

    /**
     * Writes the selected (moved) points to the database and ends the selection.
     */
    public static void saveMovedPoints(ProjectDatabase database, Project project) {
        // Collected before clearing, because after clearSelection getSelectedPoints would return
        // nothing.
        List<Point> moved = getSelectedPoints();
        // With no project the moves stay in memory only, but the selection is still cleared.
        if (project != null) {
            project.updatePoints(database, moved);
        }
        clearSelection();
    }

    /**
     * The photo with the mesh, the shown points and the moving point drawn over it, or the plain
     * photo in original mode. scale is the view's zoom, so lines keep their size on screen.
     */
    public static Bitmap render(boolean original, float scale, boolean showMovingPoint) {
        // Draws on a mutable copy, so the project's photo is not drawn on.
        Bitmap result = project.getTexture().copy(CONFIG, true);
        if (original) {
            return result;
        }
        // Inactive points are collected first and then removed from both the list and the mesh, so
        // a point deactivated elsewhere vanishes on the next render.
        List<Point> removed = new ArrayList<>();
        for (Point point : points.all) {
            if (!point.isActive()) {
                removed.add(point);
            }
        }
        if (!removed.isEmpty()) {
            points.all.removeAll(removed);
            mesh.removePoints(removed);
        }
        Canvas canvas = new Canvas(result);
        for (TexturedTriangle triangle : mesh.getTriangles()) {
            triangle.draw(canvas, scale);
        }
        for (Point point : points.all) {
            // Each shown point is drawn twice: its shadow, then its arrow, yellow when selected.
            if (point.isShown()) {
                point.draw(canvas, 255, scale);
                point.draw(canvas, 255, scale, point.isSelected(), null);
            }
        }
        if (showMovingPoint && movingPoint != null) {
            movingPoint.draw(canvas, 255, scale);
            // The moving point is always drawn highlighted.
            movingPoint.draw(canvas, 255, scale, true, null);
        }
        return result;
    }

    /**
     * A new bitmap of the same size filled with color, with bitmap drawn over it.
     */
    public static Bitmap applyBackground(int color, Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), CONFIG);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    public static void setDuration(int durationMs) {
        duration = durationMs;
    }

    /**
     * Plays the points' motion in a loop at 30 fps on a thread of its own, handing each frame to
     * the bitmap listener on the main thread. Two passes half a loop apart cross-fade, and the
     * static part and the masked part are drawn over them, as in the exported video.
     */
    public static void startAnimation() {
        // Interrupts any earlier animation thread before starting another.
        stopAnimation();
        final Bitmap texture = project.getTexture();
        final Bitmap mask = project.getExtraTexture();
        // The mesh gets copies from scaled(1f), whose end is the warped position, so the editor's
        // own points are untouched by playback.
        final TriangleMesh animationMesh = new TriangleMesh(BitmapCodec.composeBase(texture, mask, CONFIG));
        for (Point point : points.all) {
            animationMesh.addPoint(point.scaled(1f));
        }
        // Built once, outside the loop, and drawn over every frame.
        final Bitmap substrate = animationMesh.render(CONFIG);
        new Canvas(substrate).drawBitmap(BitmapCodec.composeOverlay(texture, mask, CONFIG), 0, 0, null);
        // Captured once, so setDuration during playback does not change this loop.
        final int loopMs = duration;
        animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One frame bitmap is reused, and each pass draws over its previous contents.
                Bitmap frame = texture.copy(CONFIG, true);
                Canvas canvas = new Canvas(frame);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                StrokeRenderer renderer = StrokeRenderer.getInstance();
                long frameMs = 1000 / FRAMES_PER_SECOND;
                for (int i = 0; !Thread.currentThread().isInterrupted(); i++) {
                    long start = System.currentTimeMillis();
                    // With loopMs 6000, frame 200 gives 6666.7 % 6000 = 666.7 ms.
                    float time = (1000f * i / FRAMES_PER_SECOND) % loopMs;
                    // Half a loop ahead: 666.7 + 3000 = 3666.7 ms, and the two passes' alphas
                    // cross-fade.
                    float time2 = (time + loopMs / 2f) % loopMs;
                    Bitmap first = renderer.renderStrokes(animationMesh, loopMs, FRAMES_PER_SECOND, time, CONFIG);
                    Bitmap second = renderer.renderStrokes(animationMesh, loopMs, FRAMES_PER_SECOND, time2, CONFIG);
                    paint.setAlpha(renderer.computeAlpha(loopMs, time));
                    canvas.drawBitmap(first, 0, 0, paint);
                    paint.setAlpha(renderer.computeAlpha(loopMs, time2));
                    canvas.drawBitmap(second, 0, 0, paint);
                    canvas.drawBitmap(substrate, 0, 0, null);
                    // An immutable copy is posted, because this thread keeps drawing on frame.
                    final Bitmap shown = frame.copy(CONFIG, false);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the frame arrives, so a listener cleared in the
                            // meantime gets nothing.
                            if (bitmapListener != null) {
                                bitmapListener.onBitmapUpdated(shown);
                            }
                        }
                    });
                    try {
                        // Sleeps for the rest of the 33 ms slot; after a slower frame the next one
                        // starts at once.
                        Thread.sleep(Math.max(0, frameMs - (System.currentTimeMillis() - start)));
                    } catch (InterruptedException e) {
                        // sleep clears the interrupt flag when it throws, so the thread must
                        // return here; the loop condition catches interrupts that arrive while
                        // drawing.
                        return;
                    }
                }
            }
        }, "animated-photo");
        animationThread.start();
    }

    public static void stopAnimation() {
        if (animationThread != null) {
            // Only interrupts: the thread stops at its next sleep or loop check, so one more frame
            // may still be posted.
            animationThread.interrupt();
            animationThread = null;
        }
    }
}
