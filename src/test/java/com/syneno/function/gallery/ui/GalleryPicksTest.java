/*
 * Robolectric tests checking that what is tapped in GalleryActivity or PickGalleryActivity reaches
 * the right next screen or caller. The targets are the collage, the animation editor, the feedback
 * attachment list, a change-image result and the picker's own result. Each test seeds
 * MediaStoreRows and opens the gallery, either from a home button via openFromHome or from the
 * intent a caller recorded. It then taps names in the My Album list and inspects the next started
 * intent or the result. The helper pick runs the whole picker flow: wait for folders, open the
 * first, tap names, check the strip, press Next.
 */
package com.syneno.function.gallery.ui;

import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.NOW;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.openFromHome;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.page;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.shownList;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.tap;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syneno.R;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.function.di.ui.DynamicEditActivity;
import com.syneno.function.gallery.MediaStoreRows;
import com.syneno.ui.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GalleryPicksTest extends GalleryTestSetup {

    /**
     * My Album is GalleryFragment2; shownList returns the list shown on that page.
     */
    private static ListView myAlbum(GalleryActivity activity) throws InterruptedException {
        return shownList(page(activity, GalleryFragment2.class));
    }

    @Test
    public void nextOpensTheCollageWithThePicks() throws Exception {
        MediaStoreRows.add("Camera", "a.jpg", "image/jpeg", NOW);
        MediaStoreRows.add("Camera", "b.jpg", "image/jpeg", NOW - 1000);
        // Opened from btn_fun_crop, the gallery collects several picks and Next leads to
        // CollageActivity.
        GalleryActivity activity = openFromHome(R.id.btn_fun_crop);
        ListView list = myAlbum(activity);

        // With nothing picked, Next only shows a toast.
        activity.findViewById(R.id.select_next).performClick();
        assertEquals(activity.getString(R.string.at_least_one_photo), ShadowToast.getTextOfLatestToast());
        // b.jpg is tapped before the newer a.jpg, and the collage receives them in tap order
        // rather than date order.
        tap(list, "b.jpg");
        tap(list, "a.jpg");
        assertEquals("2", ((TextView) activity.findViewById(R.id.select_count)).getText().toString());
        activity.findViewById(R.id.select_next).performClick();
        // Idling lets the Next click start the collage before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(4, collage.getIntExtra("fun_type", 0));
        ArrayList<BitmapBean> images = collage.getParcelableArrayListExtra("images");
        assertEquals(2, images.size());
        assertTrue(images.get(0).path.endsWith("/b.jpg"));
        assertTrue(images.get(1).path.endsWith("/a.jpg"));
    }

    @Test
    public void picksStopAtFourVideosAndThirtyItems() throws Exception {
        // One video and one photo; each tap of the same item adds another pick.
        MediaStoreRows.add("Camera", "clip.mp4", "video/mp4", NOW);
        MediaStoreRows.add("Camera", "a.jpg", "image/jpeg", NOW - 1000);
        GalleryActivity activity = openFromHome(R.id.btn_fun_grid);
        ListView list = myAlbum(activity);
        TextView count = activity.findViewById(R.id.select_count);

        // Five taps of the video: four are accepted and the fifth is refused with the videos
        // toast.
        for (int i = 0; i < 5; i++) {
            tap(list, "clip.mp4");
        }
        assertEquals("4", count.getText().toString());
        assertEquals(activity.getString(R.string.album_select_videos_toast, 4), ShadowToast.getTextOfLatestToast());
        // With 4 videos already picked, 26 of these 27 photo taps are accepted, reaching the limit
        // of 30; the last tap is refused with the photos toast.
        for (int i = 0; i < 27; i++) {
            tap(list, "a.jpg");
        }
        assertEquals("30", count.getText().toString());
        assertEquals(activity.getString(R.string.album_select_photos_toast, 30), ShadowToast.getTextOfLatestToast());

        // select_delete_all empties both the count and the strip of picks.
        activity.findViewById(R.id.select_delete_all).performClick();
        assertEquals("0", count.getText().toString());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.scrollView_layout)).getChildCount());
    }

    @Test
    public void animatePickOpensTheAnimationEditor() throws Exception {
        MediaStoreRows.add("Camera", "face.jpg", "image/jpeg", NOW);
        // From tv_animate a single tap opens DynamicEditActivity directly, with no Next step.
        GalleryActivity activity = openFromHome(R.id.tv_animate);

        tap(myAlbum(activity), "face.jpg");

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicEditActivity.class.getName(), editor.getComponent().getClassName());
        // Here "images" holds one BitmapBean, unlike the list the collage receives.
        BitmapBean picked = editor.getParcelableExtra("images");
        assertTrue(picked.path.endsWith("/face.jpg"));
    }

    @Test
    public void feedbackAttachmentGetsThePickedImage() throws Exception {
        Uri photo = MediaStoreRows.add("Camera", "bug.jpg", "image/jpeg", NOW);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.iv_feedback_annex).performClick();
        ShadowActivity.IntentForResult request = shadowOf(feedback).getNextStartedActivityForResult();
        // Feedback starts the gallery for a result; the recorded intent is replayed into a real
        // GalleryActivity.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(request.intent)).setup().get();

        tap(myAlbum(gallery), "bug.jpg");

        // One tap finishes the gallery with RESULT_OK and returns the MediaStore Uri that
        // MediaStoreRows.add gave back.
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(photo, result.getData());
        // Delivering that result to feedback adds one attachment row.
        shadowOf(feedback).receiveResult(request.intent, Activity.RESULT_OK, result);
        RecyclerView annexes = feedback.findViewById(R.id.rv_feedback_annex);
        assertEquals(1, annexes.getAdapter().getItemCount());
    }

    @Test
    public void changeImageReturnsTheBeanUnderImages() throws Exception {
        MediaStoreRows.add("Camera", "new.jpg", "image/jpeg", NOW);
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // startChangeImage only records a start for result on the caller, so its intent is
        // replayed into a new gallery.
        GalleryActivity.startChangeImage(editor, 9);
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        tap(myAlbum(gallery), "new.jpg");

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The bean is nested in a Bundle extra named "images", under the key "images".
        BitmapBean picked = shadowOf(gallery).getResultIntent().getBundleExtra("images").getParcelable("images");
        assertTrue(picked.path.endsWith("/new.jpg"));
    }

    /** Opens PickGalleryActivity from intent, taps names in its first folder and then Next. */
    static PickGalleryActivity pick(Intent intent, String... names) throws InterruptedException {
        PickGalleryActivity picker = Robolectric.buildActivity(PickGalleryActivity.class, intent).setup().get();
        GridView folders = picker.findViewById(R.id.folder_gridview);
        waitFor(() -> folders.getChildCount() > 0);

        folders.getChildAt(0).findViewById(R.id.image_layout).performClick();
        ListView list = picker.findViewById(R.id.list);
        // The null check covers a list not yet inflated when polling starts.
        waitFor(() -> list != null && list.getChildCount() > 0);
        for (String name : names) {
            tap(list, name);
        }
        // Each tapped name must add one child to the strip of picks before Next is pressed.
        assertEquals(names.length, ((ViewGroup) picker.findViewById(R.id.scrollView_layout)).getChildCount());
        picker.findViewById(R.id.rl_btn_next_container).performClick();
        return picker;
    }

    @Test
    public void pickGalleryReturnsPickData() throws Exception {
        MediaStoreRows.add("Camera", "one.jpg", "image/jpeg", NOW);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PickGalleryActivity.launch(caller, 5);
        PickGalleryActivity picker = pick(shadowOf(caller).getNextStartedActivityForResult().intent, "one.jpg");

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns its picks as ThumbnailBeans under "pick_data".
        ArrayList<ThumbnailBean> picks = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("pick_data");
        assertEquals(1, picks.size());
        assertTrue(picks.get(0).getPath().endsWith("/one.jpg"));
    }
}
