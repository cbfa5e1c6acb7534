package com.syneno.function.gallery.ui;

import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.NOW;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.openFromHome;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.page;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.shownList;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.bean.EncodedPhoto;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.MediaStoreRows;
import com.syneno.function.gallery.utils.GalleryManager;
import com.syneno.function.gallery.utils.SelectionListener;
import com.syneno.function.util.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GalleryManageTest extends GalleryTestSetup {

    /** No starter opens the gallery to browse (every one is a pick); an Intent without action does. */
    @Test
    public void longPressedFolderIsDeletedAfterConfirm() throws Exception {
        MediaStoreRows.add("Camera", "keep.jpg", "image/jpeg", NOW);
        MediaStoreRows.add("Old", "gone.jpg", "image/jpeg", NOW - 1000);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup().get();
        activity.findViewById(R.id.other_album).performClick();
        GridView folders = page(activity, GalleryFragment.class).findViewById(R.id.folder_gridview);
        waitFor(() -> folders.getChildCount() == 2);

        folders.getChildAt(1).findViewById(R.id.image_layout).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checked_top_panel).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> folders.getChildCount() == 1);

        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, BitmapLoader.loadAllFolders(activity).size());
        assertFalse(new File(activity.getExternalFilesDir(null), "Old/gone.jpg").exists());
    }

    /** The count (num_layout) selects every folder; one progress runs over all their files. */
    @Test
    public void selectAllDeletesEveryFolderUnderOneProgress() throws Exception {
        MediaStoreRows.add("Camera", "a.jpg", "image/jpeg", NOW);
        MediaStoreRows.add("Camera", "b.jpg", "image/jpeg", NOW - 500);
        MediaStoreRows.add("Old", "c.jpg", "image/jpeg", NOW - 1000);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup().get();
        activity.findViewById(R.id.other_album).performClick();
        View page = page(activity, GalleryFragment.class);
        GridView folders = page.findViewById(R.id.folder_gridview);
        waitFor(() -> folders.getChildCount() == 2);

        folders.getChildAt(0).findViewById(R.id.image_layout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.num_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, progress.getMax());
        waitFor(() -> !progress.isShowing());

        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, folders.getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_gallery_layout_id).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.checked_top_panel).getVisibility());
        assertTrue(BitmapLoader.loadAllFolders(activity).isEmpty());
        assertFalse(new File(activity.getExternalFilesDir(null), "Camera/b.jpg").exists());
    }

    @Test
    public void hiddenVaultShowsAfterThreeTapsOnTheTitleAndListsItsFiles() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "private.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write("private picture".getBytes());
        }
        final boolean[] done = new boolean[1];
        GalleryManager.INSTANCE.encrypt(new EncodedPhoto(source.length(), NOW, source.getPath(), "Camera"),
                new SelectionListener() {
                    public void onSuccess(EncodedPhoto encodedPhoto) { done[0] = true; }
                    public void onStart() { }
                    public void onFailed(String error, EncodedPhoto encodedPhoto) { throw new AssertionError(error); }
                });
        waitFor(() -> done[0]);
        AppConfigStore.INSTANCE.setVbgdEnabled(true);
        GalleryActivity activity = openFromHome(R.id.btn_fun_edit);
        View vaultTab = activity.findViewById(R.id.secret_vault);
        assertEquals(View.GONE, vaultTab.getVisibility());

        for (int i = 0; i < 3; i++) {
            activity.titleView.performClick();
        }

        assertEquals(View.VISIBLE, vaultTab.getVisibility());
        assertEquals(activity.getString(R.string.secret_vault), activity.titleView.getText().toString());
        ListView list = shownList(page(activity, SecretVaultFragment.class));
        ThumbnailBean shown = (ThumbnailBean) ((ArrayList<?>) list.getAdapter().getItem(1)).get(0);
        assertEquals(source.getPath(), shown.getOriginalPath());
        assertTrue(shown.getPath().startsWith(GalleryManager.INSTANCE.getVaultDir().getPath()));
    }
}
