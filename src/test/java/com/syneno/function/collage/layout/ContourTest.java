/*
 * Checks the divider geometry of a Contour holding two Polygon cells in unit coordinates: the left
 * cell from x 0 to 0.5, the right from 0.5 to 1. Offset vertices keep the full padding against the
 * frame and half of it on each side of the shared edge. The shared edge gives a single drag
 * handle. A move made in both cells from the same touch shifts the edge in each, and
 * restoreSavedPoints undoes it in both when one cell refuses it.
 */
package com.syneno.function.collage.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.android.absbase.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Two cells side by side that share the edge x = 0.5, on a 1000 x 1000 view.
 */
@RunWith(RobolectricTestRunner.class)
public class ContourTest {
    /**
     * Rebuilt before each test, since the drag tests change the cells' points.
     */
    private Contour contour;
    private Polygon left;
    private Polygon right;

    @Before
    public void setUp() {
        // AppContext is set before any Polygon or Contour is built.
        AppContext.init(RuntimeEnvironment.getApplication());
        // After the first argument come four x, y corners: (0, 0), (0.5, 0), (0.5, 1) and (0, 1)
        // for the left cell. Its points 1 and 2 lie on the shared edge, as do the right cell's
        // points 0 and 3.
        left = Polygon.fromCoordinates(0, 0, 0, 0.5f, 0, 0.5f, 1, 0, 1);
        right = Polygon.fromCoordinates(0, 0.5f, 0, 1, 0, 1, 1, 0.5f, 1);
        contour = new Contour(0);
        contour.addSegment(left);
        contour.addSegment(right);
    }

    @Test
    public void frameEdgesGetTheWholeSpacingAndSharedEdgesHalf() {
        float pad = CornerPath.CORNER_PADDING;
        // On the 1000 x 1000 view, vertex 0 touches two frame edges and moves in by pad on both
        // axes. Vertex 1 sits on the shared edge at x 500, so it moves in by only pad / 2 across
        // and by pad down from the top.
        DragPoint corner = left.computeOffsetVertex(0, 1000, 1000, 100);
        DragPoint top = left.computeOffsetVertex(1, 1000, 1000, 100);
        assertEquals(pad, corner.x, 0.01f);
        assertEquals(pad, corner.y, 0.01f);
        assertEquals(500 - pad / 2, top.x, 0.01f);
        assertEquals(pad, top.y, 0.01f);
    }

    @Test
    public void sharedEdgeHasOneHandleThatDragsBothCells() {
        // The left cell has one handle, for its only shared edge, at that edge's midpoint (500,
        // 500) in view pixels.
        List<DragPoint> handles = contour.getDragPoints(left, 1000, 1000, 0);
        assertEquals(1, handles.size());
        DragPoint handle = handles.get(0);
        assertEquals(500, handle.x, 0.01f);
        assertEquals(500, handle.y, 0.01f);
        assertEquals(1, handle.orientation);

        Point touch = new Point(500, 500);
        // Both cells are selected at the same touch and each moves its own copy of the shared
        // edge. A false return means the move was taken, as the next test's true for a refused
        // move shows.
        left.selectAt(touch, null, handle.orientation, 1000, 1000);
        right.selectAt(touch, null, handle.orientation, 1000, 1000);
        // Only x follows the finger: the touch's y of 300 leaves the points' y alone, and x 600 on
        // 1000 px gives 0.6 in all four shared-edge points.
        assertFalse(left.moveSelected(new Point(600, 300), 1000, 1000));
        assertFalse(right.moveSelected(new Point(600, 300), 1000, 1000));
        assertEquals(0.6f, left.getPoint(1).x, 1e-5f);
        assertEquals(0.6f, left.getPoint(2).x, 1e-5f);
        assertEquals(0.6f, right.getPoint(0).x, 1e-5f);
        assertEquals(0.6f, right.getPoint(3).x, 1e-5f);
    }

    @Test
    public void aMoveOneCellRejectsIsUndoneInAllCells() {
        Point touch = new Point(500, 500);
        left.selectAt(touch, null, 1, 1000, 1000);
        right.selectAt(touch, null, 1, 1000, 1000);
        // The edge moves to 0.6 in both cells first; the later restore brings both back to this
        // position.
        left.moveSelected(new Point(600, 500), 1000, 1000);
        right.moveSelected(new Point(600, 500), 1000, 1000);

        // Too close to the right cell's far side: the right cell refuses, the left one moves.
        assertFalse(left.moveSelected(new Point(990, 500), 1000, 1000));
        // At x 990 the right cell would become too narrow and refuses, while the left cell has
        // already taken the move.
        assertTrue(right.moveSelected(new Point(990, 500), 1000, 1000));
        // Both cells are restored, not only the one that refused, so the shared edge ends at the
        // same x in each.
        left.restoreSavedPoints();
        right.restoreSavedPoints();
        assertEquals(0.6f, left.getPoint(1).x, 1e-5f);
        assertEquals(0.6f, right.getPoint(0).x, 1e-5f);
    }
}
