/*
 * Saves an animated photo project with its points, a mask bitmap and a duration, loads it back by
 * id, and checks what survives the round trip. The project starts from a 40 x 30 blue photo that
 * is also written out through BitmapCodec. One point is moved after being added, and the loaded
 * copy must show both its start and end.
 */
package com.syneno.function.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;

import com.syneno.function.di.database.ProjectDatabase;
import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.Project;
import com.syneno.function.di.openglutil.BitmapCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectDatabaseTest {

    @Test
    public void aSavedProjectLoadsBackWithItsPointsMaskAndCrop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProjectDatabase database = ProjectDatabase.getInstance(context);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The photo is also written through BitmapCodec, and that result is handed to the project
        // with it.
        Project project = new Project("walk", photo, BitmapCodec.saveBitmap(context, photo, "walk"));
        project.insert(database);
        Point moving = new Point(10, 10, false);
        project.addPoint(database, moving);
        project.addPoint(database, new Point(30, 20, true));
        // Moving the point to (15, 12) keeps its start: the loaded point still has x 10, with an
        // end x of 15.
        moving.setPosition(15, 12);
        project.updatePoint(database, moving);
        Bitmap mask = Bitmap.createBitmap(20, 15, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.RED);
        // A 20 x 15 red mask is stored; only its presence after loading is checked.
        project.setLastBitmap(mask);
        project.setDuration(4000);
        project.save(database);

        Project loaded = database.loadProject(project.getId());
        // load must return true before the texture, mask and points are read.
        assertTrue(loaded.load(context, database));
        assertEquals(4000, loaded.getDuration());
        // No crop was ever set, so the loaded crop covers the whole 40 x 30 photo.
        assertEquals(new Rect(0, 0, 40, 30), loaded.getCropRect());
        assertEquals(Color.BLUE, loaded.getTexture().getPixel(5, 5));
        assertNotNull(loaded.getLastBitmap());
        List<Point> points = loaded.getPoints();
        // Points come back in the order they were added: the moving one first, the static one
        // second.
        assertEquals(2, points.size());
        assertEquals(10f, points.get(0).getX(), 0f);
        assertEquals(15f, points.get(0).getEndX(), 0f);
        assertFalse(points.get(0).isStatic());
        assertTrue(points.get(1).isStatic());
    }
}
