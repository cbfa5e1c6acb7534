/*
 * Tests the gallery's two albums against rows added through MediaStoreRows: the default album
 * splits all media into day and month sections, and the other album lists folders that open into
 * their own dated list. A further test changes a setting and pauses and resumes the screen, after
 * which the other album shows its folders again and can open one. The helpers open the gallery
 * from the home card, look up a page by its fragment class, wait for background loads while
 * running the main looper, and collect section titles. The last test calls buildSections directly
 * to check the photo count kept for each month.
 */
package com.syneno.function.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.bean.DateBean;
import com.syneno.bean.SectionItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.MediaStoreRows;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivitySectionsTest extends GalleryTestSetup {
    /**
     * NOW is read once when the class loads, so every date in a run is measured from the same
     * instant.
     */
    static final long DAY = 86400000L;
    static final long NOW = System.currentTimeMillis();

    /** Opens the gallery with the Intent the home card's click starts. */
    static GalleryActivity openFromHome(int cardId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(cardId).performClick();
        // The Intent the card click started is used to build the gallery, so its extras match a
        // real launch.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /** Runs the main looper while the background loads finish, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms, about 3 seconds; a timeout is not a failure here, because
        // the assertions that follow fail instead.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more pass runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's list once it shows at least one row. */
    static ListView shownList(View page) throws InterruptedException {
        ListView list = page.findViewById(R.id.list);
        // Both checks are needed: an adapter can be set before any row is laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** The root view of the gallery's page of type pageClass. */
    static View page(GalleryActivity activity, Class<?> pageClass) {
        // Running the looper first lets pending fragment transactions commit before the fragments
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (pageClass.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Fails when no fragment of that class is attached.
        throw new AssertionError(pageClass + " not shown");
    }

    static List<String> sectionTitles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only section headers count; cells are skipped, and titles keep the adapter's order.
            if (adapter.getItem(i) instanceof SectionItem) {
                titles.add(((SectionItem) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** Taps the shown cell whose file name is name, and lets the frame after the tap pass. */
    static void tap(ViewGroup group, String name) {
        tapCell(group, name);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapCell(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The path must end with "/" plus the name, so "a.jpg" does not match a file named
            // "ba.jpg".
            if (child instanceof GalleryCellItem && ((GalleryCellItem) child).getData() instanceof ThumbnailBean
                    && ((ThumbnailBean) ((GalleryCellItem) child).getData()).getPath().endsWith("/" + name)) {
                // The click goes to the cell's image child, not to the cell itself.
                child.findViewById(R.id.img).performClick();
                return;
            } else if (child instanceof ViewGroup) {
                // Nested groups are searched depth first.
                tapCell((ViewGroup) child, name);
            }
        }
    }

    @Test
    public void myAlbumGroupsTheMediaStoreByDay() throws Exception {
        MediaStoreRows.add("Camera", "today.jpg", "image/jpeg", NOW);
        MediaStoreRows.add("Camera", "yesterday.jpg", "image/jpeg", NOW - DAY);
        MediaStoreRows.add("Camera", "tenDays.jpg", "image/jpeg", NOW - 10 * DAY);
        // Screenshots are in another bucket, but this album shows all media.
        MediaStoreRows.add("Screenshots", "old.png", "image/png", NOW - 70 * DAY);

        GalleryActivity activity = openFromHome(R.id.btn_fun_grid);
        ListView list = shownList(page(activity, GalleryFragment2.class));

        DateBean today = new DateBean(NOW);
        DateBean tenDays = new DateBean(NOW - 10 * DAY);
        // The ten-day-old photo is titled this_month when it falls in the current month, and by
        // its month otherwise; seventy days back always lies in an earlier month.
        assertEquals(List.of(activity.getString(R.string.today), activity.getString(R.string.yesterday),
                        tenDays.isSameMonth(today) ? activity.getString(R.string.this_month) : tenDays.getMonthText(),
                        new DateBean(NOW - 70 * DAY).getMonthText()),
                sectionTitles(list.getAdapter()));
    }

    @Test
    public void otherAlbumListsFoldersAndOpensOneByDate() throws Exception {
        MediaStoreRows.add("Camera", "a.jpg", "image/jpeg", NOW);
        MediaStoreRows.add("Camera", "b.jpg", "image/jpeg", NOW - 70 * DAY);
        // The Camera folder gets three rows, one of them a video.
        MediaStoreRows.add("Camera", "clip.mp4", "video/mp4", NOW - DAY);
        MediaStoreRows.add("Screenshots", "c.png", "image/png", NOW - DAY);

        GalleryActivity activity = openFromHome(R.id.btn_fun_grid);
        activity.findViewById(R.id.other_album).performClick();
        GridView folders = page(activity, GalleryFragment.class).findViewById(R.id.folder_gridview);
        waitFor(() -> folders.getChildCount() == 2);
        assertEquals(activity.getString(R.string.other_gallery), activity.titleView.getText().toString());
        assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Camera shows "(2)" although it has three rows, and no yesterday section appears below,
        // so the video row is not part of this folder's list.
        assertEquals("(2)", ((TextView) folders.getChildAt(0).findViewById(R.id.num)).getText().toString());
        assertEquals("Screenshots", ((TextView) folders.getChildAt(1).findViewById(R.id.name)).getText().toString());

        // Clicking the first folder's image opens its photos inside the same page.
        folders.getChildAt(0).findViewById(R.id.image_layout).performClick();
        ListView photos = shownList(page(activity, GalleryFragment.class));
        // Only today and the month seventy days back are left as sections.
        assertEquals(List.of(activity.getString(R.string.today), new DateBean(NOW - 70 * DAY).getMonthText()),
                sectionTitles(photos.getAdapter()));
        assertEquals("Camera", activity.titleView.getText().toString());
    }

    /** Changing the vault setting sends the open album back to its folders, which open again. */
    @Test
    public void otherAlbumOpensAFolderAfterTheVaultSettingChanged() throws Exception {
        MediaStoreRows.add("Camera", "a.jpg", "image/jpeg", NOW);
        MediaStoreRows.add("Screenshots", "c.png", "image/png", NOW - DAY);
        // Built with a plain Intent, without going through the home screen.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup();
        GalleryActivity activity = controller.get();
        activity.findViewById(R.id.other_album).performClick();
        View page = page(activity, GalleryFragment.class);
        GridView folders = page.findViewById(R.id.folder_gridview);
        waitFor(() -> folders.getChildCount() == 2);
        folders.getChildAt(0).findViewById(R.id.image_layout).performClick();
        shownList(page);

        // The setting changes while a folder is open; pausing and resuming makes the screen pick
        // it up.
        AppConfigStore.INSTANCE.setQwesdasEnabled(true);
        controller.pause().resume();
        // After the resume the folder grid shows both folders again.
        waitFor(() -> folders.getChildCount() == 2);
        assertEquals(View.VISIBLE, folders.getVisibility());
        // The second folder, Screenshots, must open too.
        folders.getChildAt(1).findViewById(R.id.image_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, page.findViewById(R.id.photo_list_layout_id).getVisibility());
        assertEquals("Screenshots", activity.titleView.getText().toString());
    }

    /** The oldest month keeps the count of all its photos. */
    @Test
    public void lastMonthSectionCountsAllItsPhotos() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup().get();
        // Months are zero-based in GregorianCalendar, so 2 is March and 1 is February.
        long march = new GregorianCalendar(2020, 2, 20).getTimeInMillis();
        long february = new GregorianCalendar(2020, 1, 20).getTimeInMillis();
        ArrayList<ThumbnailBean> thumbs = new ArrayList<>();
        // Two March dates and three February dates, newest first; February is the oldest month in
        // the list.
        for (long date : new long[]{march, march - DAY, february, february - DAY, february - 2 * DAY}) {
            ThumbnailBean thumb = new ThumbnailBean();
            thumb.setDate(date);
            thumbs.add(thumb);
        }
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        // The counts are keyed by each month's text and filled while the sections are built.
        activity.buildSections(thumbs, counts, new DateBean(), 4);

        assertEquals(2, (int) counts.get(new DateBean(march).getMonthText()));
        // February, the last month, keeps all three of its photos.
        assertEquals(3, (int) counts.get(new DateBean(february).getMonthText()));
    }
}
