/*
 * Runs the share screen end to end for a saved picture. The preview shows the bitmap cached on
 * AppApplication. A row lists image-sharing apps plus a "more" entry; tapping an app sends the
 * picture's Uri to it, and "more" opens a bottom sheet with every app. "Continue" posts the launch
 * key on EventBus and opens the gallery. The test instance subscribes to EventBus only around the
 * continue tap, so it must be registered before the click and unregistered after it. The steps
 * share one activity and run in the order written.
 */
package com.syneno.function.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.syneno.R;
import com.syneno.app.AppApplication;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.model.TextValue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Set only by onTextValue, which runs only while this test object is registered on the default
     * EventBus.
     */
    private String postedKey;

    /**
     * Default thread mode delivers on the posting thread, so the value is set before performClick
     * returns.
     */
    @Subscribe
    public void onTextValue(TextValue value) {
        postedKey = value.getValue();
    }

    @Test
    public void savedPictureIsSharedToATappedAppMoreOpensTheSheetContinueOpensTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.SendActivity");
        ComponentName photos = new ComponentName("org.example.photos", "org.example.photos.UploadActivity");
        // A real Instagram package and activity name, used to check that this app is left out of
        // the row yet offered in the sheet.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.ShareHandlerActivity");
        for (ComponentName target : new ComponentName[]{chat, photos, instagram}) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        }
        Bitmap saved = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The preview must show this exact Bitmap instance, not a decoded copy of the file.
        AppApplication.getInstance().setCachedBitmap(saved);
        // A plain file path parsed as a Uri, with no scheme; the same object is expected back as
        // EXTRA_STREAM in both sends.
        Uri uri = Uri.parse("/storage/emulated/0/DCIM/age.jpg");
        // The last argument, "age-key", is what the continue tap later posts back as a TextValue.
        ShareActivity.launch(app, uri, 1, null, "age-key");
        Intent launch = shadowOf(app).getNextStartedActivity();
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, launch).setup().get();
        // Lets work the activity posted during setup finish before its views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(saved, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.share_picture_iv)).getDrawable()).getBitmap());
        RecyclerView targets = activity.findViewById(R.id.share_rv);
        // Instagram is left out of a picture's row (two apps and "more").
        assertEquals(3, targets.getAdapter().getItemCount());
        // Child 1 of the row is the photos app, the second registered image target.
        targets.getChildAt(1).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(photos, sent.getComponent());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // The share ad row shows the pooled ad, at the ad's own height under the preview.
        RelativeLayout adRow = activity.findViewById(R.id.ad_content);
        assertEquals("share", ((TextView) adRow.findViewById(R.id.body)).getText().toString());
        // A non-zero height shows the preview was laid out alongside the ad row rather than pushed
        // out by it.
        assertTrue(activity.findViewById(R.id.share_picture_iv).getHeight() > 0);

        // Child 2 is the trailing "more" entry, which opens the bottom sheet instead of sending.
        targets.getChildAt(2).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView all = sheet.findViewById(R.id.rv_share);
        // The sheet lists all three registered apps, Instagram included.
        assertEquals(3, all.getAdapter().getItemCount());
        // Draining the looper lets the sheet's RecyclerView create its child views before one is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShareRecyclerAdapter sheetAdapter = (ShareRecyclerAdapter) all.getAdapter();
        int at = 0;
        // The sheet's order is not asserted, so Instagram's position is found by matching each
        // item's name to its package name; this would run past the end if Instagram were missing.
        while (!instagram.getPackageName().equals(((ShareRecyclerAdapter.ShareItemWrapper) sheetAdapter.getItems().get(at)).getItemData().getName())) {
            at++;
        }
        all.getChildAt(at).performClick();
        sent = shadowOf(app).getNextStartedActivity();
        // Instagram is addressed by package, not by component as photos was.
        assertEquals(instagram.getPackageName(), sent.getPackage());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Closing the sheet keeps it from staying open over the continue step.
        sheet.dismiss();

        EventBus.getDefault().register(this);
        activity.findViewById(R.id.share_continue_tv).performClick();
        // Unregistering straight after the click keeps events from later tests away from this
        // object.
        EventBus.getDefault().unregister(this);
        assertEquals("age-key", postedKey);
        // Continue opens the gallery and finishes the share screen.
        assertEquals(GalleryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh share screen from the same launch intent, used only to check that the back icon
        // finishes it.
        ShareActivity again = Robolectric.buildActivity(ShareActivity.class, launch).setup().get();
        again.findViewById(R.id.share_back_iv).performClick();
        assertTrue(again.isFinishing());
    }
}
