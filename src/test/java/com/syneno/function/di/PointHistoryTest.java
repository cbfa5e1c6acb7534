/*
 * Checks the shared point history singleton: points added together as one batch are selected
 * together until the history is cleared, and a batch added with both flags false deactivates its
 * points instead of recording them. Each test clears the singleton first, since its state outlives
 * a single test.
 */
package com.syneno.function.di;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syneno.function.di.engine.PointHistory;
import com.syneno.function.di.model.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PointHistoryTest {

    @Test
    public void selectingAPointSelectsItsStrokeUntilTheHistoryIsCleared() {
        // A singleton, so points left by an earlier test would otherwise still be there.
        PointHistory history = PointHistory.SingletonAccess.getInstance();
        history.clear();
        Point first = new Point(10, 10, false);
        Point second = new Point(20, 10, false);
        Point other = new Point(90, 90, false);
        // first and second are added in one batch, while other is added alone.
        history.addAll(Arrays.asList(first, second), true, true);
        history.addPoint(other, true);

        // Selecting one point of the batch also selects its partner, but not the point added
        // alone.
        history.select(first);
        assertTrue(second.isSelected());
        assertFalse(other.isSelected());

        history.deselectAll();
        history.clear();
        // After clear, the batch link is gone, so selecting first no longer reaches second.
        history.select(first);
        assertFalse(second.isSelected());
    }

    @Test
    public void anInvisibleBatchRemovesItsPointsInsteadOfRecordingThem() {
        PointHistory history = PointHistory.SingletonAccess.getInstance();
        history.clear();
        Point removed = new Point(10, 10, false);
        // With both flags false the point is made inactive and no entry is made in the point map.
        history.addAll(Arrays.asList(removed), false, false);

        assertFalse(removed.isActive());
        assertTrue(history.getPointMap().isEmpty());
    }
}
