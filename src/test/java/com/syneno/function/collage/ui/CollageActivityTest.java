/*
 * End-to-end Robolectric tests of the collage editor, run with native graphics so drawing and
 * pixel reads give real colours. open writes solid-colour PNGs to the cache, starts
 * CollageActivity through startFromImages from a bare activity, and builds the editor from the
 * intent that call starts. The other helpers tap tool tabs and list items, send touches through
 * the window, and read matrices, filters and slider values from the views. The tests cover
 * templates, ratios, borders and corners, selecting, swapping, turning, panning, pinching and
 * replacing pictures, and filters and adjustments kept per cell. They also cover background
 * colour, the tool bar indicator and saving to the share screen. Tests that need filter output
 * shadow GPUImage, so filter state can be read without GL rendering.
 */
package com.syneno.function.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.bean.BitmapBean;
import com.syneno.function.billing.BillingConfig;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.Contour;
import com.syneno.function.collage.layout.CornerPath;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.ui.activity.AgeResultActivityTest;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.HorizontalListView;
import com.syneno.ui.view.IndicatorView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    /** Opens the editor the way the gallery's Next does, with count solid photos 40+i wide. */
    static CollageActivity open(int count) throws Exception {
        // Default width 40, so picks are 40, 41, 42 px wide and later tests can tell cells apart
        // by their bitmap's width.
        return open(count, 40);
    }

    /** Opens the editor with count solid photos width+i wide and 40 high. */
    static CollageActivity open(int count, int width) throws Exception {
        // AppContext gets the application before any collage view is inflated.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        ArrayList<BitmapBean> picks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(app.getCacheDir(), "pick" + i + ".png");
            // Pick i is (width + i) x 40, filled with 0xFF102030 plus i times 0x202020. Pick 1,
            // for example, is 0xFF304050, so each pick differs in both width and colour.
            Bitmap photo = Bitmap.createBitmap(width + i, 40, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF102030 + i * 0x202020);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Lossless PNG keeps the fill colour exact, which the first test compares with
                // equality.
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BitmapBean bean = new BitmapBean();
            bean.path = file.getPath();
            picks.add(bean);
        }
        // startFromImages is called on this bare activity. The intent it starts is taken from its
        // shadow and used to build the editor.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        CollageActivity.startFromImages(gallery, picks, 106, "main", 0);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        // setup drives the editor through create, start and resume. Idling the main looper then
        // runs what it posted before the tests read its views.
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Keeps only CollageItem children of the canvas, in child order, which is the order the tests
     * index cells by.
     */
    static List<CollageItem> cells(CollageActivity activity) {
        CollageRelativeLayout canvas = activity.findViewById(R.id.collage_layout);
        List<CollageItem> cells = new ArrayList<>();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof CollageItem) cells.add((CollageItem) canvas.getChildAt(i));
        }
        return cells;
    }

    @Test
    public void opensWithThreePicksInThreeCellsThatTheFirstFrameDraws() throws Exception {
        CollageActivity activity = open(3);
        List<CollageItem> cells = cells(activity);
        assertEquals(3, cells.size());
        // Each cell's centre in the drawn canvas must show its own pick's colour, so cells follow
        // the picks' order and the first frame already has the bitmaps.
        Bitmap frame = shot(activity.findViewById(R.id.collage_layout));
        for (int i = 0; i < 3; i++) {
            assertEquals(40 + i, cells.get(i).getBitmapById(0).getWidth());
            RelativeLayout.LayoutParams cell = params(cells.get(i));
            assertEquals(0xFF102030 + i * 0x202020, frame.getPixel(cell.leftMargin + cell.width / 2, cell.topMargin + cell.height / 2));
        }
    }

    /**
     * Draws the view into a bitmap of its current size. The view must be laid out, since
     * createBitmap rejects a zero width or height.
     */
    static Bitmap shot(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** Taps item position of a bottom tab bar (tools, ratios, cell operations or a bar's tabs). */
    static void tap(View tabs, int position) {
        // Each tab bar holds a RecyclerView with id recycler_view, and the tap goes to that list's
        // item.
        RecyclerView list = tabs.findViewById(R.id.recycler_view);
        tapItem(list, position);
    }

    static void tapItem(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for an item that is not laid out.
        // Scrolling and idling first binds it, and the second idle runs what the click posted.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tool(CollageActivity activity, int position) {
        // Positions are the tool bar's order as the tests use them: 0 template, 1 ratio, 2 frame,
        // 3 background, 4 filter, 5 adjust.
        tap(activity.findViewById(R.id.collage_tools), position);
    }

    /** Fingers at (x, y, x2, y2...) of the canvas, through the window as the user touches it. */
    static void touch(CollageActivity activity, int action, float... xy) {
        // Coordinates are relative to the canvas and shifted by its place in the window, because
        // the event goes to the decor view as a real touch would.
        int[] at = new int[2];
        activity.findViewById(R.id.collage_layout).getLocationInWindow(at);
        // One pointer per x, y pair, with ids 0, 1 and so on in argument order. An odd trailing
        // value is dropped by the integer division.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = at[0] + xy[2 * i];
            points[i].y = at[1] + xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The full form of obtain is needed to set several pointers and the touchscreen source.
        // The event is recycled after dispatch, and the looper is idled so work posted by the
        // gesture runs.
        MotionEvent event = MotionEvent.obtain(now, now, action, ids.length, ids, points, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RelativeLayout.LayoutParams params(CollageItem cell) {
        return (RelativeLayout.LayoutParams) ((View) cell).getLayoutParams();
    }

    @Test
    public void templateBarOffersTheLayoutsForThePickCountAndRelaysTheCells() throws Exception {
        CollageActivity activity = open(3);
        HorizontalListView templates = activity.findViewById(R.id.template_listview);
        // Three picks give four templates in the bar.
        assertEquals(4, templates.getAdapter().getCount());
        int before = params(cells(activity).get(0)).height;

        // With the list at its start, child 1 is the second template, and performItemClick selects
        // it as a tap would.
        View second = templates.getChildAt(1);
        templates.performItemClick(second, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The second three-cell layout stacks rows: the first cell is a third as high as before.
        assertEquals(before / 3f, params(cells(activity).get(0)).height, 2);
        // Crowns mark the last three templates of the list while billing is on and unpaid.
        int crown = BillingConfig.instance.isBillingEnabled() ? View.VISIBLE : View.GONE;
        // The expected visibility follows the live billing flag, so the check holds whether
        // billing is on or off.
        assertEquals(crown, second.findViewById(R.id.iv_crown).getVisibility());
    }

    @Test
    public void templateBarShowsEveryRowOfANewListWithATemplateOfAnotherType() throws Exception {
        CollageActivity activity = open(3);
        // templatesFor(3) is the list the bar starts with. One Contour of type 2 is added, and all
        // five rows must be laid out as children.
        ArrayList<Contour> list = CollageActivity.templatesFor(3);
        list.add(new Contour(2));
        ((CollageTemplateBarView) activity.findViewById(R.id.template_bar)).setData(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((HorizontalListView) activity.findViewById(R.id.template_listview)).getChildCount());
    }

    @Test
    public void ratioBarGivesTheCanvasTheTappedRatio() throws Exception {
        CollageActivity activity = open(2);
        // Ratio item 7 is the 16:9 preset, so the content rect's width over height must be within
        // 0.02 of 1.778.
        tool(activity, 1);
        tap(activity.findViewById(R.id.ratio_bar), 7);

        CollageRelativeLayout canvas = activity.findViewById(R.id.collage_layout);
        assertEquals(AspectRatio.LANDSCAPE_16_9, canvas.getRatio());
        // getAllChildRect is the area the cells cover, so its shape shows whether the canvas took
        // the ratio.
        RectF content = canvas.getAllChildRect();
        assertEquals(16f / 9, content.width() / content.height(), 0.02);

        // Custom (ratio 0) keeps the layout rather than a 0-wide canvas.
        tap(activity.findViewById(R.id.ratio_bar), 0);
        // Both the ratio and the content rect are still the 16:9 ones, the rect compared field by
        // field with the earlier one.
        assertEquals(AspectRatio.LANDSCAPE_16_9, canvas.getRatio());
        assertEquals(content, canvas.getAllChildRect());
    }

    @Test
    public void borderSliderInsetsTheCellsAndCornerTabRoundsThem() throws Exception {
        CollageActivity activity = open(2);
        // The frame bar's slider first sets the spacing, and any spacing above 0 pushes the first
        // cell in from the canvas edge.
        tool(activity, 2);
        CustomNumSeekBar slider = activity.findViewById(R.id.collage_border_seekbar);
        slider.setProgress(30);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(params(cells(activity).get(0)).leftMargin > 0);

        // The frame bar's second tab switches the same slider to corner rounding: roundness
        // becomes 40 while the spacing keeps its 30.
        tap(activity.findViewById(R.id.frame_bar).findViewById(R.id.tab_layout), 1);
        slider.setProgress(40);
        CollageRelativeLayout canvas = activity.findViewById(R.id.collage_layout);
        assertEquals(40, canvas.getRoundProgress());
        assertEquals(30, canvas.getDistanceProgress());

        // Each corner of the first cell is cut round: the photo runs along both edges up to the
        // corner's radius (40% of CORNER_RADIUS), and not into the corner.
        Bitmap collage = canvas.renderCollageNoVideo(true);
        RectF content = canvas.getAllChildRect();
        RelativeLayout.LayoutParams cell = params(cells(activity).get(0));
        // The render's size differs from the on-screen content rect, so cell margins and sizes are
        // scaled. Probe points sit 3 px inside each cell edge.
        float scale = collage.getWidth() / content.width();
        int left = (int) ((cell.leftMargin - content.left) * scale) + 3, top = (int) ((cell.topMargin - content.top) * scale) + 3;
        int right = left + (int) (cell.width * scale) - 6, bottom = top + (int) (cell.height * scale) - 6;
        // reach is the corner radius at 40% progress, in render pixels, plus 2 px. At that
        // distance along either edge the first pick's colour must show, while the corner point
        // itself is white background.
        int reach = (int) (CornerPath.CORNER_RADIUS * 0.4f * scale) + 2;
        for (int x : new int[]{left, right}) {
            for (int y : new int[]{top, bottom}) {
                assertEquals(Color.WHITE, collage.getPixel(x, y));
                assertEquals(0xFF102030, collage.getPixel(x, y == top ? y + reach : y - reach));
                assertEquals(0xFF102030, collage.getPixel(x == left ? x + reach : x - reach, y));
            }
        }
    }

    @Test
    public void tappedCellShowsItsOperationsAndSwapsWithTheNextTappedCell() throws Exception {
        CollageActivity activity = open(2);
        View canvas = activity.findViewById(R.id.collage_layout);
        // A quarter and three quarters of the width at mid height fall in the left and right cells
        // of the two-cell layout.
        float y = canvas.getHeight() / 2f, left = canvas.getWidth() / 4f, right = canvas.getWidth() * 3 / 4f;
        View cellBar = activity.findViewById(R.id.cell_bar);
        touch(activity, MotionEvent.ACTION_DOWN, left, y);
        touch(activity, MotionEvent.ACTION_UP, left, y);
        // A tap, down then up in one place, selects the cell and shows the cell operation bar.
        assertEquals(View.VISIBLE, cellBar.getVisibility());

        // Operation 0 arms a swap: the next tapped cell trades pictures with the selected one.
        // Cell 0 then holds the 41 px pick and cell 1 the 40 px pick.
        tap(cellBar, 0);
        touch(activity, MotionEvent.ACTION_DOWN, right, y);
        touch(activity, MotionEvent.ACTION_UP, right, y);

        assertEquals(41, cells(activity).get(0).getBitmapById(0).getWidth());
        assertEquals(40, cells(activity).get(1).getBitmapById(0).getWidth());
    }

    @Test
    public void rotateFlipAndResetChangeTheSelectedCellsImage() throws Exception {
        CollageActivity activity = open(2);
        View canvas = activity.findViewById(R.id.collage_layout);
        touch(activity, MotionEvent.ACTION_DOWN, canvas.getWidth() / 4f, canvas.getHeight() / 2f);
        touch(activity, MotionEvent.ACTION_UP, canvas.getWidth() / 4f, canvas.getHeight() / 2f);
        CollageItem cell = cells(activity).get(0);
        // Copied so that later changes to the cell cannot alter the saved value.
        Matrix placed = new Matrix(cell.getDrawMatrix());

        // Operations 2 and 3 each change the matrix and 4 restores the placed one. Matrix equality
        // compares all nine values.
        tap(activity.findViewById(R.id.cell_bar), 2);
        assertNotEquals(placed, cell.getDrawMatrix());
        tap(activity.findViewById(R.id.cell_bar), 3);
        assertNotEquals(placed, cell.getDrawMatrix());
        tap(activity.findViewById(R.id.cell_bar), 4);
        assertEquals(placed, cell.getDrawMatrix());
    }

    @Test
    public void turnedPictureStillCoversItsTallCell() throws Exception {
        // Three 40 px high picks, 24, 25 and 26 px wide, so all are portrait. The middle cell is
        // tapped and turned with operation 2.
        CollageActivity activity = open(3, 24);
        View canvas = activity.findViewById(R.id.collage_layout);
        touch(activity, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        touch(activity, MotionEvent.ACTION_UP, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        tap(activity.findViewById(R.id.cell_bar), 2);
        // The portrait picture, turned in its tall cell, is scaled up until it covers it again.
        CollagePathView cell = (CollagePathView) cells(activity).get(1);
        // mapImageRect gives the picture's bounds in view coordinates under the matrix. The view
        // rect is inset by 0.01 px so float rounding at the edges cannot fail contains.
        RectF picture = cell.mapImageRect(cell.getDrawMatrix()), view = new RectF(0, 0, cell.getWidth(), cell.getHeight());
        view.inset(0.01f, 0.01f);
        assertTrue(picture + " over " + view, picture.contains(view));
        // One turn must read as 90 degrees, within half a degree.
        assertEquals(90, angle(cell.getDrawMatrix()), 0.5);
    }

    /**
     * Each cell's clip starts at its view's corner, its picture covers the view, centred on it,
     * and so does its GL view (the filter tools' picture) where it has one.
     */
    private static void picturesFillTheirCells(CollageActivity activity) {
        // For each cell, the clip path's bounds, moved by the cell's translation, must start
        // within 1 px of the view's corner. The mapped picture must be at least the view's size
        // and centred on it within 1 px. Any GL child's centre, from half its width plus its
        // translationX, must match as well.
        for (CollageItem cell : cells(activity)) {
            // getChildAt(0) returns null for a cell without children, and only then is the GL
            // check skipped.
            View view = (View) cell, gl = ((ViewGroup) cell).getChildAt(0);
            RectF clip = new RectF(), picture = new RectF(((CollagePathView) cell).mapImageRect(cell.getDrawMatrix()));
            cell.getPath().computeBounds(clip, false);
            clip.offset(cell.getTranslateX(), cell.getTranslateY());
            String where = picture + " clip " + clip + " in " + view.getWidth() + "x" + view.getHeight();
            assertTrue(where, Math.abs(clip.left) < 1 && Math.abs(clip.top) < 1);
            assertTrue(where, picture.width() >= view.getWidth() && picture.height() >= view.getHeight());
            assertEquals(where, view.getWidth() / 2f, picture.centerX(), 1);
            assertEquals(where, view.getHeight() / 2f, picture.centerY(), 1);
            if (gl != null) assertEquals(where, view.getWidth() / 2f, gl.getLayoutParams().width / 2f + gl.getTranslationX(), 1);
        }
    }

    /**
     * GPUImageView's capture waits for a GL frame, which never comes here: it hands back GPUImage's
     * picture in a grey as light as the view's contrast (1 without one), for the look GL would draw.
     */
    @Implements(value = GPUImageView.class, isInAndroidSdk = false)
    public static class ShadowCapture extends ShadowViewGroup {
        /**
         * The GPUImageView behind this shadow, read for its filter and its GPUImage.
         */
        @RealObject private GPUImageView view;

        @Implementation
        protected Bitmap capture() {
            // Contrast starts at 1. If the view's filter is a group, the last contrast filter
            // found in it gives the value.
            float contrast = 1;
            if (view.getFilter() instanceof GPUImageFilterGroup) {
                for (GPUImageFilter filter : ((GPUImageFilterGroup) view.getFilter()).getFilters()) {
                    if (filter instanceof GPUImageContrastFilter) contrast = ReflectionHelpers.getField(filter, "contrast");
                }
            }
            // The filtered bitmap gives only the size; the copy is mutable so eraseColor can
            // repaint it. Each channel becomes contrast × 100, so contrast 1.6 paints 0xFFA0A0A0,
            // a grey of 160.
            Bitmap look = view.getGPUImage().getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true);
            look.eraseColor(0xFF000000 | (int) (contrast * 100) * 0x010101);
            return look;
        }
    }

    @Test
    @Config(shadows = {AgeResultActivityTest.ShadowGPUImage.class, ShadowCapture.class})
    public void picturesFillTheirCellsAfterTheCanvasChangesSize() throws Exception {
        CollageActivity activity = open(3);
        // Set right after open, before any tool creates a cell's GL view.
        withOpenGles2(activity);
        View canvas = activity.findViewById(R.id.collage_layout);
        touch(activity, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        touch(activity, MotionEvent.ACTION_UP, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        // The middle picture is turned first, so the resize checks also cover a turned picture.
        tap(activity.findViewById(R.id.cell_bar), 2);
        // The adjust bar is taller than the others: the canvas and its cells shrink under it.
        int height = canvas.getHeight();
        tool(activity, 5);
        // Opening the adjust tool must leave the canvas shorter than before, and every cell is
        // then checked again.
        assertTrue(canvas.getHeight() < height);
        picturesFillTheirCells(activity);
        tool(activity, 1);
        // The 16:9 ratio resizes the canvas once more, and every cell must still be covered and
        // centred.
        tap(activity.findViewById(R.id.ratio_bar), 7);
        picturesFillTheirCells(activity);
        // With a border too, the user's turn of the middle picture stays through a ratio change.
        tool(activity, 2);
        ((CustomNumSeekBar) activity.findViewById(R.id.collage_border_seekbar)).setProgress(30);
        tool(activity, 1);
        // Ratio item 3, with the border at 30: the middle cell's turn must still read 90 degrees.
        tap(activity.findViewById(R.id.ratio_bar), 3);
        assertEquals(90, angle(cells(activity).get(1).getDrawMatrix()), 0.5);
    }

    @Test
    public void dragPansTheCellsImageAndReplaceTakesTheGalleryPick() throws Exception {
        CollageActivity activity = open(2);
        View canvas = activity.findViewById(R.id.collage_layout);
        // A quarter width at mid height lies in the left cell. The drag then moves down 40 px in
        // two steps of 20.
        float x = canvas.getWidth() / 4f, y = canvas.getHeight() / 2f;
        CollageItem cell = cells(activity).get(0);
        Matrix placed = new Matrix(cell.getDrawMatrix());
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_MOVE, x, y + 20);
        touch(activity, MotionEvent.ACTION_MOVE, x, y + 40);
        touch(activity, MotionEvent.ACTION_UP, x, y + 40);
        assertNotEquals(placed, cell.getDrawMatrix());

        // A tap without movement selects the cell, and operation 1 starts the gallery with the
        // change-image action.
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        tap(activity.findViewById(R.id.cell_bar), 1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("intent_action_change_image_to_collage", pick.getAction());
        // The gallery's change-image pick answers with the photo's bean under "images".
        BitmapBean photo = new BitmapBean();
        photo.path = new File(activity.getCacheDir(), "pick1.png").getPath();
        // The answer nests the bean in a Bundle under "images", inside the result intent's own
        // "images" extra. pick1.png is the 41 px file that open wrote.
        Bundle images = new Bundle();
        images.putParcelable("images", photo);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent(pick).putExtra("images", images));
        // Cell 0 now holds that 41 px picture in place of its 40 px one.
        assertEquals(41, cells(activity).get(0).getBitmapById(0).getWidth());
    }

    @Test
    public void twoFingersPinchThenTurnTheSelectedCellsImage() throws Exception {
        CollageActivity activity = open(1);
        View canvas = activity.findViewById(R.id.collage_layout);
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        Matrix placed = cells(activity).get(0).getDrawMatrix();
        // The second finger goes down with pointer index 1 in the action bits. The fingers start
        // 120 px apart, level with the centre.
        touch(activity, MotionEvent.ACTION_DOWN, x - 60, y);
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 60, y, x + 60, y);
        // Half-spreads of 80, 110 and 140 px. The scale must end 140 / 110 times the placed one,
        // and the angle must not change.
        for (float half = 80; half <= 140; half += 30) touch(activity, MotionEvent.ACTION_MOVE, x - half, y, x + half, y);
        Matrix pinched = cells(activity).get(0).getDrawMatrix();
        assertEquals(140 / 110f, scale(pinched) / scale(placed), 0.01);
        assertEquals(angle(placed), angle(pinched), 0.5);

        // Fingers at (-99, -99) and (99, 99) from the centre lie on a 45 degree line. Their spread
        // of 99 × √2 ≈ 140 keeps the pinch, so the scale must stay within 2%.
        touch(activity, MotionEvent.ACTION_MOVE, x - 99, y - 99, x + 99, y + 99);
        // Fingers turned 45 degrees clockwise turn the picture 45 degrees clockwise.
        assertEquals(angle(pinched) + 45, angle(cells(activity).get(0).getDrawMatrix()), 0.5);
        assertEquals(scale(pinched), scale(cells(activity).get(0).getDrawMatrix()), 0.02 * scale(pinched));
    }

    /**
     * Length of the matrix's first column, which is the scale for a rotation combined with a
     * uniform scale.
     */
    private static float scale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * atan2 of skew-y over scale-x gives the rotation. Screen y points down, so a positive angle
     * is clockwise.
     */
    private static double angle(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /** A device with OpenGL ES 2, which GPUImageView requires. */
    private static void withOpenGles2(CollageActivity activity) {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 is GL ES 2.0 in reqGlEsVersion's packing, with the major version in the upper 16
        // bits.
        gles2.reqGlEsVersion = 0x20000;
        // Stored on the ActivityManager's shadow, where device configuration queries read it.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    /** The selected cell's GPUImage view gets the filter (GL rendering itself does not run here). */
    private static GPUImageFilter cellFilter(CollageActivity activity, int cell) {
        // Cast to GPUImageView: the filter tests expect the cell's first child to be one.
        return ((GPUImageView) ((CollagePathView) cells(activity).get(cell)).getChildAt(0)).getFilter();
    }

    @Test
    public void adjustSliderGivesTheCellTheChosenAdjustment() throws Exception {
        CollageActivity activity = open(2);
        withOpenGles2(activity);
        tool(activity, 5);
        // Adjust list item 1 is contrast, and progress 80 gives 1.6 on its 0 to 2 range.
        tapItem(activity.findViewById(R.id.adjust_list), 1);
        ((CustomNumSeekBar) activity.findViewById(R.id.collage_adjust_seekbar)).setProgress(80);

        List<GPUImageFilter> applied = ((GPUImageFilterGroup) cellFilter(activity, 0)).getFilters();
        // The newest adjustment sits last in the cell's filter group, which is why the last
        // element is checked.
        assertTrue(applied.get(applied.size() - 1) instanceof GPUImageContrastFilter);
        // 80% of the contrast range 0..2, which the cell's GL view draws with (GL does not run here).
        assertEquals(1.6f, (float) ReflectionHelpers.getField(applied.get(applied.size() - 1), "contrast"), 0.001f);

        // A second kind, saturation at 20%, is the cell's to adjust; the cell keeps contrast at 80%.
        tapItem(activity.findViewById(R.id.adjust_list), 3);
        ((CustomNumSeekBar) activity.findViewById(R.id.collage_adjust_seekbar)).setProgress(20);
        // Saturation 20% gives 0.4 on 0 to 2. It becomes last and contrast moves to second to
        // last, so the cell keeps one filter per kind.
        applied = ((GPUImageFilterGroup) cellFilter(activity, 0)).getFilters();
        assertEquals(0.4f, (float) ReflectionHelpers.getField(applied.get(applied.size() - 1), "saturation"), 0.001f);
        assertEquals(1.6f, (float) ReflectionHelpers.getField(applied.get(applied.size() - 2), "contrast"), 0.001f);
    }

    @Test
    public void vibranceKindStartsAtItsNeutralMiddleAndAdjustsTheCellsVibrance() throws Exception {
        CollageActivity activity = open(2);
        withOpenGles2(activity);
        tool(activity, 5);
        // Item 7 is vibrance, and its slider opens at 50, the neutral middle.
        tapItem(activity.findViewById(R.id.adjust_list), 7);
        // Progress 75 maps to -1.2 + 0.75 × 2.4 = 0.6, the value checked below.
        assertEquals(50, slider(activity));
        ((CustomNumSeekBar) activity.findViewById(R.id.collage_adjust_seekbar)).setProgress(75);
        // 75% of the vibrance range -1.2..1.2.
        assertEquals(0.6f, cellValue(activity, 0, GPUImageVibranceFilter.class, "vibrance"), 0.001f);
    }

    @Test
    public void adjustSliderTakesTheFingerOverTheCellBarForTheTappedCell() throws Exception {
        CollageActivity activity = open(2);
        withOpenGles2(activity);
        View canvas = activity.findViewById(R.id.collage_layout);
        // The right cell is tapped before the adjust tool opens, so the adjustment must land on
        // cell 1.
        touch(activity, MotionEvent.ACTION_DOWN, canvas.getWidth() * 3 / 4f, canvas.getHeight() / 2f);
        touch(activity, MotionEvent.ACTION_UP, canvas.getWidth() * 3 / 4f, canvas.getHeight() / 2f);
        tool(activity, 5);

        View slider = activity.findViewById(R.id.collage_adjust_seekbar);
        int[] at = new int[2], origin = new int[2];
        slider.getLocationInWindow(at);
        canvas.getLocationInWindow(origin);
        // 90% along the slider, in canvas coordinates: the slider's window position minus the
        // canvas's, since touch adds the canvas offset back.
        float x = at[0] - origin[0] + slider.getWidth() * 0.9f, y = at[1] - origin[1] + slider.getHeight() / 2f;
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        // The touch at the slider's place reached the slider, which adjusted the tapped (second) cell.
        assertTrue(cellFilter(activity, 1) instanceof GPUImageFilterGroup);
        // The label maps the first (untapped) kind's range.
        assertNotEquals("0.0", ReflectionHelpers.getField(slider, "text"));
    }

    /** The filter list's thumbnails render through GPUImage's EGL, which does not run here. */
    @Test
    @Config(shadows = AgeResultActivityTest.ShadowGPUImage.class)
    public void secondFilterPickIsTheCellsFilterThatTheIntensityAdjusts() throws Exception {
        CollageActivity activity = open(2);
        withOpenGles2(activity);
        tool(activity, 4);
        HorizontalListView filters = activity.findViewById(R.id.collage_filter_listview);
        // Two picks in a row. The bar's filter after the second must be the very object set on
        // cell 0's GL view.
        filters.performItemClick(filters.getChildAt(1), 1, 1);
        filters.performItemClick(filters.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(((CollageFilterBarView2) activity.findViewById(R.id.filter_bar)).filter, cellFilter(activity, 0));
    }

    /** The value of the cell's filter of this kind (a lookup's intensity, a contrast), as its GL view holds it. */
    private static float cellValue(CollageActivity activity, int cell, Class<? extends GPUImageFilter> kind, String field) {
        // The first filter of the kind in the cell's group gives the value. The field is read by
        // reflection.
        for (GPUImageFilter filter : ((GPUImageFilterGroup) cellFilter(activity, cell)).getFilters()) {
            if (kind.isInstance(filter)) return ReflectionHelpers.getField(filter, field);
        }
        // Fails with the kind's name when the group holds no filter of that kind.
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static void adjust(CollageActivity activity, int kind, int progress) {
        // Selects the kind by list position, then sets the slider, which adjusts the selected
        // cell.
        tapItem(activity.findViewById(R.id.adjust_list), kind);
        ((CustomNumSeekBar) activity.findViewById(R.id.collage_adjust_seekbar)).setProgress(progress);
    }

    /** Moves the filter bar's intensity slider and lets the bar's worker build the filter. */
    private static void intensity(CollageActivity activity, int progress) {
        CollageFilterBarView2 bar = activity.findViewById(R.id.filter_bar);
        ((CustomNumSeekBar) bar.findViewById(R.id.collage_border_seekbar)).setProgress(progress);
        // workerHandler is a private field. Its own looper, not the main one, is idled so the
        // queued build runs before the next check.
        shadowOf(((Handler) ReflectionHelpers.getField(bar, "workerHandler")).getLooper()).idle();
    }

    /** Picks filter position in the filter bar and taps it again (its cover), which opens its intensity panel. */
    private static void pickFilter(CollageActivity activity, int position) {
        HorizontalListView filters = activity.findViewById(R.id.collage_filter_listview);
        filters.performItemClick(filters.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap goes to the picked item's rl_filter_select_default view rather than to
        // the list item.
        filters.getChildAt(position).findViewById(R.id.rl_filter_select_default).performClick();
    }

    private static void tapCell(CollageActivity activity, int cell) {
        View canvas = activity.findViewById(R.id.collage_layout);
        // (cell + 0.5) / 2 of the width: a quarter for cell 0 and three quarters for cell 1, both
        // at mid height.
        touch(activity, MotionEvent.ACTION_DOWN, canvas.getWidth() * (cell + 0.5f) / 2, canvas.getHeight() / 2f);
        touch(activity, MotionEvent.ACTION_UP, canvas.getWidth() * (cell + 0.5f) / 2, canvas.getHeight() / 2f);
    }

    @Test
    @Config(shadows = {AgeResultActivityTest.ShadowGPUImage.class, ShadowCapture.class})
    public void filterIntensityStaysWithItsFilterAndEachCellKeepsItsOwnAdjustments() throws Exception {
        CollageActivity activity = open(2);
        withOpenGles2(activity);
        tool(activity, 4);
        pickFilter(activity, 1);
        tool(activity, 5);
        // Contrast at 70% gives 1.4 on 0 to 2, checked after the second filter pick.
        adjust(activity, 1, 70);
        // A second pick after an adjustment: its intensity slider moves the picked filter.
        tool(activity, 4);
        pickFilter(activity, 2);
        intensity(activity, 30);
        // Intensity progress 30 gives a lookup intensity of 0.3, while contrast keeps its 1.4.
        assertEquals(0.3f, cellValue(activity, 0, GPUImageLookupFilter.class, "intensity"), 0.001f);
        assertEquals(1.4f, cellValue(activity, 0, GPUImageContrastFilter.class, "contrast"), 0.001f);
        // A later adjustment rebuilds the cell's filters with that intensity.
        tool(activity, 5);
        // Adjusting kind 2 rebuilds the cell's group, and the lookup's 0.3 must carry over.
        adjust(activity, 2, 60);
        assertEquals(0.3f, cellValue(activity, 0, GPUImageLookupFilter.class, "intensity"), 0.001f);

        // The second cell's contrast is its own; back on the first, its contrast kind shows and keeps 70.
        tapCell(activity, 1);
        tool(activity, 5);
        // Contrast at 30% on cell 1 gives 0.6, and cell 0's 1.4 must be untouched.
        adjust(activity, 1, 30);
        assertEquals(0.6f, cellValue(activity, 1, GPUImageContrastFilter.class, "contrast"), 0.001f);
        tapCell(activity, 0);
        tool(activity, 5);
        tapItem(activity.findViewById(R.id.adjust_list), 1);
        assertEquals(1.4f, cellValue(activity, 0, GPUImageContrastFilter.class, "contrast"), 0.001f);
    }

    @Test
    @Config(shadows = {AgeResultActivityTest.ShadowGPUImage.class, ShadowCapture.class})
    public void backLeavesTheIntensityPanelForTheListAndAnotherCellStartsFromTheList() throws Exception {
        CollageActivity activity = open(2);
        withOpenGles2(activity);
        // list_layout is the intensity panel. The filter list and this panel are expected to be
        // visible in turn.
        View list = activity.findViewById(R.id.collage_filter_listview), panel = activity.findViewById(R.id.list_layout);
        tool(activity, 4);
        pickFilter(activity, 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Back must close the panel and show the list again, without finishing the editor.
        activity.findViewById(R.id.collage_back).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());

        // The panel open again, the second cell tapped: its filter bar shows the list, where the
        // first cell's pick no longer has the cover that opens its panel.
        pickFilter(activity, 1);
        tapCell(activity, 1);
        tool(activity, 4);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        // rl_filter_select, the cover over a picked item, is expected hidden for item 1 in cell
        // 1's filter list.
        assertEquals(View.GONE, ((HorizontalListView) list).getChildAt(1).findViewById(R.id.rl_filter_select).getVisibility());
    }

    /** The adjust slider's value, as it shows it. */
    private static int slider(CollageActivity activity) {
        // Read by reflection from the seek bar's private progress field, which the bar shows.
        return ReflectionHelpers.getField(activity.findViewById(R.id.collage_adjust_seekbar), "progress");
    }

    @Test
    @Config(shadows = {AgeResultActivityTest.ShadowGPUImage.class, ShadowCapture.class})
    public void eachCellKeepsItsLookThroughToolsCellSwitchesAndTheSave() throws Exception {
        CollageActivity activity = open(2);
        withOpenGles2(activity);
        tool(activity, 4);
        pickFilter(activity, 1);
        tool(activity, 5);
        adjust(activity, 1, 80);
        // Template captures the look; Filter's new GL view has the cell's group, whose pick the open panel moves.
        tool(activity, 0);
        tool(activity, 4);
        // After the template tool and back, the filter tool's open panel moves the cell's pick:
        // intensity 70 gives 0.7, beside the cell's contrast of 1.6.
        intensity(activity, 70);
        assertEquals(0.7f, cellValue(activity, 0, GPUImageLookupFilter.class, "intensity"), 0.001f);
        assertEquals(1.6f, cellValue(activity, 0, GPUImageContrastFilter.class, "contrast"), 0.001f);
        // Straight from one filter tool to the other the cell keeps its live GL view and group.
        tool(activity, 5);
        // Kind 2 at 60, then straight back to the filter tool, and the cell's contrast must still
        // read 1.6.
        adjust(activity, 2, 60);
        tool(activity, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.6f, cellValue(activity, 0, GPUImageContrastFilter.class, "contrast"), 0.001f);

        // The slider shows the tapped cell's own value of the kind: the second cell's contrast (not
        // the first's 80), then back on the first its saturation (not the second's 70).
        tapCell(activity, 1);
        tool(activity, 5);
        // Cell 1 has no contrast of its own yet, so the slider shows 50, not cell 0's 80.
        assertEquals(50, slider(activity));
        adjust(activity, 1, 30);
        adjust(activity, 3, 70);
        tapCell(activity, 0);
        tool(activity, 5);
        // The list is on kind 3 after the last adjust. Cell 0 never set it, so the slider shows
        // 50, not cell 1's 70.
        assertEquals(50, slider(activity));

        // Both cells' looks (contrast 1.6 and 0.6, as the capture draws them) reach the saved file.
        activity.findViewById(R.id.collage_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share intent's share_uri holds the saved file's path, which is decoded directly.
        Bitmap saved = BitmapFactory.decodeFile(((Uri) shadowOf(activity).getNextStartedActivity().getParcelableExtra("share_uri")).getPath());
        // Under ShadowCapture, cell 0's contrast 1.6 paints red 160 and cell 1's 0.6 paints 60,
        // each checked at the middle of its half within 4.
        assertEquals(160, Color.red(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2)), 4);
        assertEquals(60, Color.red(saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2)), 4);
    }

    @Test
    public void backgroundColourFillsTheBorders() throws Exception {
        CollageActivity activity = open(2);
        tool(activity, 2);
        ((CustomNumSeekBar) activity.findViewById(R.id.collage_border_seekbar)).setProgress(30);
        // Background tool, third colour. Pixel (1, 1) lies in the border around the cells and must
        // show that colour.
        tool(activity, 3);
        RecyclerView colours = activity.findViewById(R.id.background_bar).findViewById(R.id.filter_listview);
        tapItem(colours, 2);

        // The expected colour is entry 2 of R.array.colors, read from the resources.
        int colour = activity.getResources().getIntArray(R.array.colors)[2];
        Bitmap collage = ((CollageRelativeLayout) activity.findViewById(R.id.collage_layout)).renderCollageNoVideo(true);
        assertEquals(colour, collage.getPixel(1, 1));
    }

    /** The tool bar's indicator, with a background, draws it again after leaving the window and coming back. */
    @Test
    public void toolBarIndicatorDrawsItsBackgroundAfterLeavingTheWindowAndComingBack() throws Exception {
        IndicatorView indicator = open(2).findViewById(R.id.collage_tools).findViewById(R.id.indicator_view);
        // Sized to the indicator's laid-out size, so the drawn background covers the whole view.
        Bitmap background = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.RED);
        indicator.setBg(background);
        int drawn = shot(indicator).getPixel(1, 1);
        ViewGroup bar = (ViewGroup) indicator.getParent();
        int index = bar.indexOfChild(indicator);
        // Removing and re-adding at the same index runs the detach and attach callbacks. The pixel
        // drawn afterwards must match the first.
        bar.removeView(indicator);
        bar.addView(indicator, index);
        assertEquals(drawn, shot(indicator).getPixel(1, 1));
    }

    /** A bitmap indicator of another size is centred where the default one was, at its own height. */
    @Test
    public void toolBarBitmapIndicatorSitsWhereTheDefaultOneWas() throws Exception {
        IndicatorView indicator = open(2).findViewById(R.id.collage_tools).findViewById(R.id.indicator_view);
        // Centre of the default indicator, measured before the bitmap replaces it.
        int centre = drawnCentre(shot(indicator));
        Bitmap mark = Bitmap.createBitmap(50, 6, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        indicator.setIndicatorBitmap(mark);
        shadowOf(Looper.getMainLooper()).idle();
        // The view takes the bitmap's 6 px height, and its drawn centre must stay where the
        // default one was.
        assertEquals(6, indicator.getHeight());
        assertEquals(centre, drawnCentre(shot(indicator)));
    }

    /** The middle of the drawn pixels in a shot's second row. */
    private static int drawnCentre(Bitmap shot) {
        // Scans row 1 for pixels with alpha. With none drawn, first and last stay -1 and the
        // result is (-1 + -1) / 2 = -1.
        int first = -1, last = -1;
        for (int x = 0; x < shot.getWidth(); x++) {
            if (Color.alpha(shot.getPixel(x, 1)) == 0) continue;
            if (first < 0) first = x;
            last = x;
        }
        return (first + last) / 2;
    }

    @Test
    public void saveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        CollageActivity activity = open(2);
        activity.findViewById(R.id.collage_save).performClick();
        // Idling runs the work the save click posted, ending in the share screen start read below.
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Uri uri = share.getParcelableExtra("share_uri");
        // The saved file's path was passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(uri.getPath()));
        Bitmap saved = BitmapFactory.decodeFile(uri.getPath());
        // x 2 at mid height falls in the first cell, whose pick is 0xFF102030.
        assertEquals(0xFF102030, saved.getPixel(2, saved.getHeight() / 2), 0x040404);
    }
}
