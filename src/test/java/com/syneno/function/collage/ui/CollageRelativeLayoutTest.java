/*
 * Builds a collage layout over a 900 x 900 square split into three equal columns, puts one photo
 * in each, and checks where the cells land, how a border setting shrinks them, and how select mode
 * swaps two photos. threeColumns is the fixture every test starts from: it fixes the layout's size
 * by measuring and laying it out by hand. cells gives the photo cells in child order. The photos
 * are 30, 31 and 32 pixels wide, so a cell's bitmap width shows which photo it holds.
 */
package com.syneno.function.collage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.absbase.AppContext;
import com.android.absbase.ui.BaseActivity;
import com.syneno.bean.BitmapBean;
import com.syneno.function.collage.layout.Contour;
import com.syneno.function.collage.layout.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NATIVE graphics mode backs Bitmap with real pixel memory, so created bitmaps keep the widths the
 * tests read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageRelativeLayoutTest {

    /** The layout casts its context to CollageActionListener and its cells to BaseActivity. */
    public static class Host extends BaseActivity implements CollageActionListener {
        /**
         * Each callback is empty; the tests read results from the layout's children, not from
         * these events.
         */
        public void onSelect(CollageItem item) {}
        public void onMove(CollageItem item, float offsetX, float offsetY) {}
        public void onTransform(CollageItem item, float offsetX, float offsetY, float scale, float rotation) {}
        public void onTranslate(float offsetX, float offsetY) {}
        public void onFlip() {}
        public void onImagesChanged(ArrayList<Bitmap> images) {}
        public void onConfirm() {}
        public void onCancel() {}
        public void onDone() {}
        public void onUndo() {}
    }

    /** Three columns of a 900 x 900 square, with one photo each. */
    private CollageRelativeLayout threeColumns() {
        // Set before the layout is built, so the shared application context exists when layout
        // code first runs.
        AppContext.init(RuntimeEnvironment.getApplication());
        // get() returns the activity without running its lifecycle, which is enough for it to
        // serve as the layout's context.
        CollageRelativeLayout layout = new CollageRelativeLayout(Robolectric.buildActivity(Host.class).get());
        Contour contour = new Contour(0);
        float third = 1f / 3, twoThirds = 2f / 3;
        // The last eight numbers are the corners (0,0), (1/3,0), (1/3,1), (0,1) in fractions of
        // the square; scaled by 900 this is the left column, 300 wide and 900 tall.
        contour.addSegment(Polygon.fromCoordinates(0, 0, 0, third, 0, third, 1, 0, 1));
        contour.addSegment(Polygon.fromCoordinates(0, third, 0, twoThirds, 0, twoThirds, 1, third, 1));
        contour.addSegment(Polygon.fromCoordinates(0, twoThirds, 0, 1, 0, 1, 1, twoThirds, 1));
        layout.setTemplet(contour);
        List<Bitmap> photos = new ArrayList<>();
        // Widths 30, 31 and 32 with a common height of 40 make each photo identifiable by width
        // alone.
        for (int i = 0; i < 3; i++) photos.add(Bitmap.createBitmap(30 + i, 40, Bitmap.Config.ARGB_8888));
        layout.setSourceBitmaps(photos);
        // EXACTLY specs force a 900 x 900 size regardless of any parent, which turns the
        // fractional corners into whole pixels.
        layout.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 900, 900);
        return layout;
    }

    /**
     * Keeps only CollageItem children, so other views the layout may hold do not shift the cell
     * indexes.
     */
    private List<View> cells(CollageRelativeLayout layout) {
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof CollageItem) cells.add(layout.getChildAt(i));
        }
        return cells;
    }

    @Test
    public void threePhotoTemplateLaysOutThreeCells() {
        List<View> cells = cells(threeColumns());
        assertEquals(3, cells.size());
        for (int i = 0; i < 3; i++) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cells.get(i).getLayoutParams();
            // A tolerance of 1 absorbs float rounding, since 1f/3 times 900 need not come out
            // exactly 300; for i = 2 the expected margin is 600.
            assertEquals(300 * i, params.leftMargin, 1);
            assertEquals(300, params.width, 1);
            assertEquals(900, params.height, 1);
            // Cell i holding the photo 30 + i wide shows photos are handed to segments in list
            // order.
            assertEquals(30 + i, ((CollageItem) cells.get(i)).getBitmapById(0).getWidth());
        }
    }

    @Test
    public void borderProgressInsetsTheCells() {
        CollageRelativeLayout layout = threeColumns();
        // Only the direction of the change is checked, not exact pixels, so the test holds
        // whatever inset a progress of 20 maps to.
        layout.setDistanceProgress(20);
        RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) cells(layout).get(0).getLayoutParams();
        // The actual geometry becomes the assertion message, so a failure shows what the first
        // cell got.
        String where = first.leftMargin + "," + first.topMargin + " " + first.width + "x" + first.height;
        assertTrue(where, first.leftMargin > 0 && first.topMargin > 0);
        assertTrue(where, first.width < 300 && first.height < 900);
    }

    @Test
    public void selectModeSwapsTwoCells() {
        CollageRelativeLayout layout = threeColumns();
        // Three empty beans, one per photo, are set alongside the bitmaps before the swap.
        layout.setSourceBitmapBeans(new ArrayList<>(Arrays.asList(new BitmapBean(), new BitmapBean(), new BitmapBean())));
        // (150, 450) is the centre of the first column, which spans x 0 to 300.
        layout.onDown(150, 450);
        layout.enterSelectMode();
        // (750, 450) is the centre of the third column, x 600 to 900; the down event reaches
        // onTouch before the tap completes at the same point.
        layout.onTouch(layout, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 750, 450, 0));
        layout.onTapUp(750, 450);
        List<View> cells = cells(layout);
        // Widths 32, 31, 30 mean the first and third photos traded places while the middle one
        // stayed put.
        assertEquals(32, ((CollageItem) cells.get(0)).getBitmapById(0).getWidth());
        assertEquals(31, ((CollageItem) cells.get(1)).getBitmapById(0).getWidth());
        assertEquals(30, ((CollageItem) cells.get(2)).getBitmapById(0).getWidth());
    }
}
