/*
 * Drives the animated photo editor as a user would: it writes a striped photo to the cache, opens
 * the editor with it, and sends touches given in bitmap coordinates that touch maps through the
 * picture's image matrix. open sets the activity and image fields that drag, selectTool and shown
 * use, so every test calls it first. The tests check the points kept in EditorEngine.points, that
 * playback changes the shown bitmap, the exit dialog, and the save path through a Robolectric
 * video encoder, including cancelling and a failing export. waitFor lets background work run while
 * advancing the main looper, and ShadowMediaScanner answers scan requests at once so a finished
 * save can move on.
 */
package com.syneno.function.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.bean.BitmapBean;
import com.syneno.billing.BillingActivity;
import com.syneno.function.di.engine.EditorEngine;
import com.syneno.function.di.model.Point;
import com.syneno.function.di.ui.DynamicEditActivity;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.media.BitmapDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The animated photo, opened as the gallery's animate mode opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DynamicEditActivityTest.ShadowMediaScanner.class)
public class DynamicEditActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open and read by every helper that touches or clicks the screen.
     */
    private DynamicEditActivity activity;
    /**
     * The source picture view: touches are sent to it and played frames are read from its
     * drawable.
     */
    private ImageView image;

    @Test
    public void aPathAndAnAnchorAnimateWhenPlayedAndTheRemoveToolTakesThemOut() throws Exception {
        open();
        // A drag with the default tool makes a moving point from (40, 60) whose warped x ends at
        // 70.
        drag(40, 60, 70, 60);
        // Tool 1 turns a touch without motion into a static point, as the asserts below expect.
        selectTool(1);
        drag(100, 100, 100, 100);
        // The same list is asserted on after the removals below, so it has to reflect later
        // changes to the points.
        List<Point> points = EditorEngine.points.getAll();
        assertEquals(2, points.size());
        assertFalse(points.get(0).isStatic());
        assertEquals(70f, points.get(0).getWarpedX(), 1f);
        assertTrue(points.get(1).isStatic());

        activity.findViewById(R.id.iv_play).performClick();
        // With null as the old frame, any shown bitmap counts as the first frame.
        Bitmap first = waitForNewFrame(null);
        Bitmap second = waitForNewFrame(first);
        // sameAs compares pixels, so the two frames must differ in content, not just be different
        // objects.
        assertFalse(first.sameAs(second));
        activity.findViewById(R.id.iv_play).performClick();

        // Tool 2 removes a point touched at its position: first the anchor at (100, 100), then the
        // path at its start (40, 60).
        selectTool(2);
        drag(100, 100, 100, 100);
        assertEquals(1, points.size());
        assertFalse(points.get(0).isStatic());
        drag(40, 60, 40, 60);
        assertTrue(points.isEmpty());
    }

    @Test
    public void twoPathsMoveThePictureBetweenThemWhenPlayed() throws Exception {
        open();
        // Two paths: (30, 40) to (60, 40) and (30, 80) to (50, 95); the two anchors follow at
        // (120, 60) and (140, 100).
        drag(30, 40, 60, 40);
        drag(30, 80, 50, 95);
        selectTool(1);
        drag(120, 60, 120, 60);
        drag(140, 100, 140, 100);

        activity.findViewById(R.id.iv_play).performClick();
        // The bitmap shown before playback is the baseline, so the first frame counted comes from
        // playback.
        Bitmap first = waitForNewFrame(shown());
        Bitmap second = waitForNewFrame(first);
        // inside the triangle (30,40) (30,80) (120,60), two of whose corners move
        assertFalse(Bitmap.createBitmap(first, 40, 55, 30, 10)
                .sameAs(Bitmap.createBitmap(second, 40, 55, 30, 10)));
    }

    @Test
    public void theExitControlAsksAndItsSaveButtonLeavesTheEditor() throws Exception {
        open();
        // The exit control opens a dialog; its title and both buttons are checked against the
        // editor's strings.
        activity.findViewById(R.id.exit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.edit_exit_dialog_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(context.getString(R.string.edit_exit_dialog_cancel),
                ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        TextView save = dialog.findViewById(R.id.btn_ok);
        assertEquals(context.getString(R.string.edit_exit_dialog_save), save.getText().toString());
        save.performClick();
        // Clicking save in that dialog starts the activity's finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingWithTheFreeQualityHandsTheRenderedFramesToTheEncoderThenShares() throws Exception {
        // The returned counter tells how many frames reached the encoder.
        AtomicInteger frames = addVideoEncoder();
        try {
            // no interstitial between the save and the share screen
            AppConfigStore.INSTANCE.setMainFlag(false);
            open();
            drag(40, 60, 70, 60);

            activity.findViewById(R.id.save).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            GridView qualities = dialog.findViewById(R.id.gv_quality);
            // Picking position 2 starts the billing screen first; getNextStartedActivity removes
            // that intent, so the next one read is the share screen.
            qualities.performItemClick(null, 2, 2);
            assertEquals(BillingActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            dialog.findViewById(R.id.tv_save).performClick();
            // peekNextStartedActivity leaves the intent queued for the read below.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

            Intent share = shadowOf(activity).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            // More than one frame at the encoder shows a clip was rendered, not a single still.
            assertTrue(frames.get() > 1);
        } finally {
            // Cleared in finally so the added encoder does not stay registered for other tests,
            // even when an assert fails.
            ShadowMediaCodec.clearCodecs();
        }
    }

    @Test
    public void cancellingTheSaveOverlayStopsTheExportBeforeItSharesAnything() throws Exception {
        addVideoEncoder();
        try {
            AppConfigStore.INSTANCE.setMainFlag(false);
            open();
            drag(40, 60, 70, 60);
            startSave();
            ViewGroup overlay = activity.findViewById(R.id.saving_video_anim_view);
            // Child 1 of the saving overlay is the control the test clicks to cancel.
            overlay.getChildAt(1).performClick();

            Fragment editor = activity.getSupportFragmentManager().getFragments().get(0);
            // The export task is read by reflection from the editor's private field, so the test
            // can wait until it stops.
            Field field = editor.getClass().getDeclaredField("exportTask");
            field.setAccessible(true);
            AsyncTask<?, ?, ?> export = (AsyncTask<?, ?, ?>) field.get(editor);
            waitFor(() -> export.getStatus() == AsyncTask.Status.FINISHED);
            // Two more seconds of main-looper time run any delayed posts that could still open the
            // share screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // startSave already took the billing intent, so any started activity here would come
            // from the export.
            assertNull(shadowOf(activity).peekNextStartedActivity());
        } finally {
            ShadowMediaCodec.clearCodecs();
        }
    }

    @Test
    public void aSaveThatFailsClosesItsProgressOverlay() throws Exception {
        // Robolectric's default encoder takes smaller input buffers than a frame: the export fails
        // on its background thread
        open();
        drag(40, 60, 70, 60);
        startSave();
        View overlay = activity.findViewById(R.id.saving_video_anim_view);
        // The overlay is shown as soon as saving starts, before the background failure is
        // reported.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        waitFor(() -> overlay.getVisibility() == View.GONE);
    }

    /** Picks a quality in the save dialog, past the offer to buy the better ones. */
    private void startSave() {
        activity.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView qualities = dialog.findViewById(R.id.gv_quality);
        qualities.performItemClick(null, 2, 2);
        // Discards the billing screen intent that picking position 2 starts, so later reads see
        // only what the save starts.
        shadowOf(activity).getNextStartedActivity();
        dialog.findViewById(R.id.tv_save).performClick();
    }

    /** Builds the screen from the Intent the gallery's animate mode starts for a picked photo. */
    private void open() throws Exception {
        File file = new File(context.getCacheDir(), "walk.jpg");
        // Yellow stripes 8 pixels wide every 16 pixels on blue: warping moves edges, so played
        // frames differ in pixels, which a flat photo would not show.
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 90, 160));
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        for (int x = 0; x < 160; x += 16) {
            canvas.drawRect(x, 0, x + 8, 120, paint);
        }
        // Written at quality 100, and the write must succeed before the editor can read the file.
        assertTrue(BitmapDecoder.saveToFile(photo, file.getPath(), 100));
        BitmapBean bitmap = new BitmapBean();
        // Both the Uri and the file path are set on the bean handed to the editor.
        bitmap.uri = Uri.fromFile(file);
        bitmap.path = file.getPath();
        Bundle bundle = new Bundle();
        // The bean goes under the "images" key of the Intent's extras.
        bundle.putParcelable("images", bitmap);
        Intent intent = new Intent(context, DynamicEditActivity.class);
        intent.putExtras(bundle);

        // setup() runs the activity through create, start and resume.
        activity = Robolectric.buildActivity(DynamicEditActivity.class, intent).setup().get();
        image = activity.findViewById(R.id.iv_source_image);
        // Loading is over only when the cover is gone and the picture has a drawable, which open's
        // callers need before they touch it.
        waitFor(() -> activity.findViewById(R.id.loading_cover).getVisibility() == View.GONE
                && image.getDrawable() != null);
    }

    private void selectTool(int position) {
        RecyclerView tools = activity.findViewById(R.id.dynamic_recycler_view);
        // A spec of 0 is UNSPECIFIED with size 0; the fixed 1000 x 200 layout then gives the list
        // room to bind its view holders.
        tools.measure(0, 0);
        tools.layout(0, 0, 1000, 200);
        // findViewHolderForAdapterPosition only finds holders that were laid out, which the layout
        // call above ensures.
        tools.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Touches the picture at bitmap coordinates, moves and lifts the finger. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        // One down, a single move straight to the end point, then up at the end point: a drag with
        // no motion is a tap.
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void touch(int action, float x, float y) {
        float[] point = {x, y};
        // Bitmap coordinates become view coordinates through the image matrix; with a scale of 2
        // and no translation, (40, 60) becomes (80, 120).
        image.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // Scroll offsets are subtracted so the event lands where the mapped point is drawn.
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0] - image.getScrollX(), point[1] - image.getScrollY(), 0);
        image.dispatchTouchEvent(event);
        // The event is recycled after dispatch, since obtain takes it from a shared pool.
        event.recycle();
    }

    private Bitmap waitForNewFrame(Bitmap previous) throws InterruptedException {
        // Compares bitmap objects, not pixels, so any newly set bitmap ends the wait.
        waitFor(() -> shown() != previous);
        return shown();
    }

    private Bitmap shown() {
        // The cast expects the picture's drawable to be a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Runs the main looper, while background work goes on, until the condition holds (30 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round; each round advances the main looper by 50 ms
        // of its clock, then sleeps 20 ms of real time for other threads.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The system's media scanner: Robolectric's own shadow records the paths but never answers,
     * while the device's scanner calls back once a file is added.
     */
    @Implements(MediaScannerConnection.class)
    public static class ShadowMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Reports completion once per path, with a file Uri built from that path; a null
            // callback means no reports are made.
            for (String path : paths) {
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.fromFile(new File(path)));
                }
            }
        }
    }

    /** Adds a video encoder that takes each frame whole; the count is of the frames it took. */
    private static AtomicInteger addVideoEncoder() {
        AtomicInteger frames = new AtomicInteger();
        // The input buffer of 852 * 852 * 3 / 2 = 1,088,856 bytes fits a YUV 4:2:0 frame of 852 x
        // 852, with 1024 bytes of output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                852 * 852 * 3 / 2, 1024, (in, out) -> {
                    // Counts one frame for each input buffer the encoder is handed.
                    frames.incrementAndGet();
                    // Moving the position to the limit marks the whole input as consumed.
                    in.position(in.limit());
                    // A single output byte is enough for the codec to report encoded data.
                    out.put((byte) 1);
                }));
        return frames;
    }
}
