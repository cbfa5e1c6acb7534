/*
 * Robolectric tests that drive GalleryActivity through deleting folders, revealing the hidden
 * vault, setting its passcode, deleting and sharing vault items, and moving picker selections into
 * the vault. Each test seeds media rows through MediaStoreRows, which the GalleryTestSetup base
 * installs before every test. It then opens the activity, clicks views, and lets asynchronous work
 * finish by idling the main looper or polling with waitFor. Finally it asserts on views, dialogs,
 * toasts, started intents and files on disk. The vault helpers build on one another: storeInVault
 * encrypts a cache file, vaultPage opens the vault tab, and selectedVaultItem chains both and
 * enters select mode. Tests share singletons such as GalleryManager.INSTANCE,
 * AppConfigStore.INSTANCE and FileProvider's static root cache.
 */
package com.syneno.function.gallery.ui;

import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.NOW;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.openFromHome;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.page;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.shownList;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.tap;
import static com.syneno.function.gallery.ui.GalleryActivitySectionsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.bean.EncodedPhoto;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.MediaStoreRows;
import com.syneno.function.gallery.utils.GalleryManager;
import com.syneno.function.gallery.utils.SelectionListener;
import com.syneno.function.util.BitmapLoader;
import com.syneno.utils.PasswordControllerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class GalleryManageTest extends GalleryTestSetup {

    /** No starter opens the gallery to browse (every one is a pick); an Intent without action does. */
    @Test
    public void longPressedFolderIsDeletedAfterConfirm() throws Exception {
        // Two rows in two folders, so the folder grid is expected to settle at two cells; the Old
        // row is 1000 older than NOW.
        MediaStoreRows.add("Camera", "keep.jpg", "image/jpeg", NOW);
        MediaStoreRows.add("Old", "gone.jpg", "image/jpeg", NOW - 1000);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup().get();
        // The other_album tab shows GalleryFragment, whose folder_gridview lists one cell per
        // folder.
        activity.findViewById(R.id.other_album).performClick();
        GridView folders = page(activity, GalleryFragment.class).findViewById(R.id.folder_gridview);
        waitFor(() -> folders.getChildCount() == 2);

        // The second cell is the folder the later asserts expect to be gone, Old. A long-press on
        // it enters select mode, which shows the checked top panel.
        folders.getChildAt(1).findViewById(R.id.image_layout).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checked_top_panel).getVisibility());
        // Idling the looper before the next click lets the click debounce re-enable; without it
        // the delete click could be dropped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> folders.getChildCount() == 1);

        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // Besides the grid, the folder query and the file on disk must both reflect the deletion.
        assertEquals(1, BitmapLoader.loadAllFolders(activity).size());
        assertFalse(new File(activity.getExternalFilesDir(null), "Old/gone.jpg").exists());
    }

    /** The count (num_layout) selects every folder; one progress runs over all their files. */
    @Test
    public void selectAllDeletesEveryFolderUnderOneProgress() throws Exception {
        // Three files across two folders, so a progress maximum of 3 means it counts files rather
        // than folders, which would give 2.
        MediaStoreRows.add("Camera", "a.jpg", "image/jpeg", NOW);
        MediaStoreRows.add("Camera", "b.jpg", "image/jpeg", NOW - 500);
        MediaStoreRows.add("Old", "c.jpg", "image/jpeg", NOW - 1000);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup().get();
        activity.findViewById(R.id.other_album).performClick();
        View page = page(activity, GalleryFragment.class);
        GridView folders = page.findViewById(R.id.folder_gridview);
        waitFor(() -> folders.getChildCount() == 2);

        // The long-press enters select mode on the first folder before the count selects the rest.
        folders.getChildAt(0).findViewById(R.id.image_layout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.num_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed delete show its ProgressDialog, so the latest dialog is that
        // progress and not the confirmation.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The maximum is 2 Camera files plus 1 Old file, giving 3.
        assertEquals(3, progress.getMax());
        // The dialog closing marks the end of the deletion.
        waitFor(() -> !progress.isShowing());

        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // With every folder gone the grid is empty, the empty-gallery layout shows, and select
        // mode ends so the top panel hides.
        assertEquals(0, folders.getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_gallery_layout_id).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.checked_top_panel).getVisibility());
        assertTrue(BitmapLoader.loadAllFolders(activity).isEmpty());
        assertFalse(new File(activity.getExternalFilesDir(null), "Camera/b.jpg").exists());
    }

    /** A photo moved into the vault before the gallery opens. */
    private static File storeInVault() throws Exception {
        // The known text written here is what the share test later reads back through the content
        // Uri.
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "private.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write("private picture".getBytes());
        }
        // A one-element array lets the anonymous listener set a flag that the lambda in waitFor
        // can read, since captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        // The EncodedPhoto carries the source size, date NOW, source path and album name "Camera".
        GalleryManager.INSTANCE.encrypt(new EncodedPhoto(source.length(), NOW, source.getPath(), "Camera"),
                new SelectionListener() {
                    public void onSuccess(EncodedPhoto encodedPhoto) { done[0] = true; }
                    public void onStart() { }
                    // An encryption failure becomes an AssertionError instead of a silent wait.
                    public void onFailed(String error, EncodedPhoto encodedPhoto) { throw new AssertionError(error); }
                });
        // encrypt reports through the listener, so the helper waits for onSuccess before returning
        // the source file.
        waitFor(() -> done[0]);
        return source;
    }

    @Test
    public void hiddenVaultShowsAfterThreeTapsOnTheTitleAndListsItsFiles() throws Exception {
        File source = storeInVault();
        // With setVbgdEnabled(true) the vault tab starts hidden, as the next assert checks.
        AppConfigStore.INSTANCE.setVbgdEnabled(true);
        GalleryActivity activity = openFromHome(R.id.btn_fun_edit);
        View vaultTab = activity.findViewById(R.id.secret_vault);
        assertEquals(View.GONE, vaultTab.getVisibility());

        // Exactly three title clicks are needed to reveal the tab and switch the title to the
        // vault name.
        for (int i = 0; i < 3; i++) {
            activity.titleView.performClick();
        }

        assertEquals(View.VISIBLE, vaultTab.getVisibility());
        assertEquals(activity.getString(R.string.secret_vault), activity.titleView.getText().toString());
        View page = page(activity, SecretVaultFragment.class);
        // Typing these digits into the vault page's keyboard opens it, so its list fills.
        PasswordControllerTest.type(page, "13971397");
        // Adapter item 1 is an ArrayList of beans; its first entry is the stored photo, and it
        // keeps the path the photo was encrypted from.
        ThumbnailBean shown = (ThumbnailBean) ((ArrayList<?>) shownList(page).getAdapter().getItem(1)).get(0);
        assertEquals(source.getPath(), shown.getOriginalPath());
    }

    /** The vault page of a gallery opened from home, before its passcode. */
    private static View vaultPage() {
        // Each call opens a new gallery from home, so two calls give two separate activities.
        return vaultPage(openFromHome(R.id.btn_fun_edit));
    }

    private static View vaultPage(GalleryActivity activity) {
        // Clicking the vault tab brings SecretVaultFragment to the front before its page is looked
        // up.
        activity.findViewById(R.id.secret_vault).performClick();
        return page(activity, SecretVaultFragment.class);
    }

    /**
     * The unlocked vault page with one stored item, selected through the count (num_layout): the
     * vault's only way into select mode, as its cells' long-press is empty.
     */
    private static View selectedVaultItem() throws Exception {
        storeInVault();
        View page = vaultPage();
        PasswordControllerTest.type(page, "13971397");
        shownList(page);
        ((Activity) page.getContext()).findViewById(R.id.num_layout).performClick();
        // Idling lets the select-all click take effect before callers press delete or share.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static ThumbnailBean firstShown(ListView list) {
        // This follows the same list shape as the vault list: item 1 is a row list whose first
        // entry is the first bean.
        return (ThumbnailBean) ((ArrayList<?>) list.getAdapter().getItem(1)).get(0);
    }

    @Test
    public void selectedVaultItemIsDeletedWithItsFileAfterConfirm() throws Exception {
        View page = selectedVaultItem();
        ListView list = page.findViewById(R.id.list);
        // getPath is the vault copy, unlike getOriginalPath, so this file must disappear with the
        // item.
        File copy = new File(firstShown(list).getPath());
        ((Activity) page.getContext()).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously, so the test waits for the adapter to empty before
        // checking the disk.
        waitFor(() -> list.getAdapter().getCount() == 0);

        assertEquals(0, list.getAdapter().getCount());
        // The vault directory itself must end with no files, not just the list.
        assertEquals(0, GalleryManager.INSTANCE.getVaultDir().list().length);
        assertFalse(copy.exists());
    }

    @Test
    public void selectedVaultItemIsSharedToTheTappedApp() throws Exception {
        // A made-up target app that exists only in the shadow package manager.
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.SendActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering the activity with a SEND filter for image types makes it the only match, so
        // the share grid settles at one cell.
        packages.addActivityIfNotPresent(chat);
        packages.addIntentFilterForActivity(chat, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        // Clearing the cache both before and in the finally block keeps roots built for another
        // test's storage from being used here, and keeps this test's roots from leaking out.
        forgetFileProviderRoots();
        try {
            sharedToTheTappedApp(chat);
        } finally {
            forgetFileProviderRoots();
        }
    }

    /**
     * FileProvider keeps an authority's roots from its first use, in the storage of the test that
     * used it: the share builds them in its own and leaves none to the camera's tests.
     */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is static, so it is read with a null receiver after making the private field
        // accessible.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void sharedToTheTappedApp(ComponentName chat) throws Exception {
        View page = selectedVaultItem();
        Activity gallery = (Activity) page.getContext();
        // Select mode must expose the share button before it is clicked.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.share).getVisibility());
        gallery.findViewById(R.id.share).performClick();
        GridView apps = page.findViewById(R.id.share_gridview);
        waitFor(() -> apps.getChildCount() == 1);
        // Clicking position 0 picks the registered chat activity and sends the selected vault item
        // to it.
        apps.performItemClick(apps.getChildAt(0), 0, 0);

        // The started intent must target the chosen component and carry a content Uri in
        // EXTRA_STREAM.
        Intent sent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading the Uri must yield the plain text written by storeInVault, not the stored vault
        // bytes.
        try (InputStream in = gallery.getContentResolver().openInputStream(stream)) {
            assertEquals("private picture", new String(in.readAllBytes()));
        }
    }

    private static String tip(View page) {
        // Reads the prompt above the passcode keyboard, which changes with the stage of entry.
        return ((TextView) page.findViewById(R.id.tv_password_tip)).getText().toString();
    }

    @Test
    public void firstOpenSetsAPasscodeAndALaterOpenRefusesAWrongOne() throws Exception {
        // A fresh vault asks for a new passcode, then for confirmation. After the second matching
        // entry the keyboard view is removed, so findViewById returns null.
        View first = vaultPage();
        assertEquals(first.getContext().getString(R.string.album_select_secret_vault_new_password_tip), tip(first));
        PasswordControllerTest.type(first, "1397");
        assertEquals(first.getContext().getString(R.string.album_select_secret_vault_comfirm_password_tip), tip(first));
        PasswordControllerTest.type(first, "1397");
        assertNull(first.findViewById(R.id.keyboard_view));

        // A new gallery activity asks for the existing passcode, so the code set above outlives
        // its activity.
        View later = vaultPage();
        assertEquals(later.getContext().getString(R.string.album_select_secret_vault_password_tip), tip(later));
        // A wrong code keeps the keyboard in place and never sets the list adapter.
        PasswordControllerTest.type(later, "2468");
        assertNotNull(later.findViewById(R.id.keyboard_view));
        assertNull(((ListView) later.findViewById(R.id.list)).getAdapter());
        PasswordControllerTest.type(later, "1397");
        assertNull(later.findViewById(R.id.keyboard_view));
    }

    /**
     * Two same-named photos from two albums each keep a vault file; every tab of the open gallery
     * drops them, the Camera album left open among them.
     */
    @Test
    public void photosAddedFromThePickerMoveIntoTheVaultAndReadBackEqual() throws Exception {
        // Both a.jpg rows share a name but sit in different albums; c.jpg stays behind as the one
        // photo the tabs should still show.
        MediaStoreRows.add("Camera", "a.jpg", "image/jpeg", NOW);
        MediaStoreRows.add("WhatsApp", "a.jpg", "image/jpeg", NOW - 1000);
        MediaStoreRows.add("Camera", "c.jpg", "image/jpeg", NOW - 2000);
        File[] files = {new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera/a.jpg"),
                new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "WhatsApp/a.jpg")};
        // Sizes 20001 and 20002 with seeds 0 and 1 give distinct, repeatable contents, so each
        // vault file can be matched to its own source.
        byte[][] photos = {new byte[20001], new byte[20002]};
        for (int i = 0; i < 2; i++) {
            new Random(i).nextBytes(photos[i]);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                out.write(photos[i]);
            }
        }
        GalleryActivity gallery = openFromHome(R.id.btn_fun_edit);
        gallery.findViewById(R.id.other_album).performClick();
        GridView albums = page(gallery, GalleryFragment.class).findViewById(R.id.folder_gridview);
        waitFor(() -> albums.getChildCount() == 2);
        // Opens the first album so its photo list is on screen while the vault takes the files.
        albums.getChildAt(0).findViewById(R.id.image_layout).performClick();
        shownList(page(gallery, GalleryFragment.class));
        View page = vaultPage(gallery);
        PasswordControllerTest.type(page, "13971397");

        // vault_add starts the picker for a result, which Robolectric only records.
        page.findViewById(R.id.vault_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(gallery).getNextStartedActivityForResult();
        // The recorded intent is replayed into a real PickGalleryActivity.
        PickGalleryActivity picker = Robolectric.buildActivity(PickGalleryActivity.class, request.intent).setup().get();
        GridView folders = picker.findViewById(R.id.folder_gridview);
        waitFor(() -> folders.getChildCount() == 2);
        ViewGroup picks = picker.findViewById(R.id.scrollView_layout);
        for (String album : new String[]{"Camera", "WhatsApp"}) {
            // The strip's child count picks the folder: 0 picks on the first pass opens folder 0,
            // and 1 pick on the second opens folder 1. This relies on the grid listing Camera
            // before WhatsApp.
            folders.getChildAt(picks.getChildCount()).findViewById(R.id.image_layout).performClick();
            // The pass is done once the strip holds one more pick than before.
            int picked = picks.getChildCount() + 1;
            // The tap sits inside the condition, so it is repeated on each poll until the pick
            // appears, covering a list that has not loaded yet.
            waitFor(() -> {
                tap(picker.findViewById(R.id.list), album + "/a.jpg");
                return picks.getChildCount() == picked;
            });
            // Going back returns to the folder grid for the next album.
            picker.findViewById(R.id.top_back).performClick();
        }
        // Next sets the picker's result, which is then delivered to the gallery's onActivityResult
        // by hand.
        picker.findViewById(R.id.rl_btn_next_container).performClick();
        shadowOf(gallery).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ListView list = page.findViewById(R.id.list);
        // Moving into the vault is asynchronous; the list is ready once its adapter exists and its
        // photo row holds both beans.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && ((ArrayList<?>) list.getAdapter().getItem(1)).size() == 2);

        assertEquals(2, ((ArrayList<?>) list.getAdapter().getItem(1)).size());
        for (Object shown : (ArrayList<?>) list.getAdapter().getItem(1)) {
            // The row order is not fixed, so each bean is matched to its source by original path.
            int i = files[0].getPath().equals(((ThumbnailBean) shown).getOriginalPath()) ? 0 : 1;
            assertEquals(files[i].getPath(), ((ThumbnailBean) shown).getOriginalPath());
            // Reading through the bean's Uri must return the exact random bytes of its source.
            try (InputStream in = gallery.getContentResolver().openInputStream(((ThumbnailBean) shown).getUri())) {
                assertArrayEquals(photos[i], in.readAllBytes());
            }
            // Moving into the vault removes the source file.
            assertFalse(files[i].exists());
        }
        // my_album maps to GalleryFragment2 and other_album to GalleryFragment. Each must drop
        // both moved photos and leave only c.jpg.
        for (int tab : new int[]{R.id.my_album, R.id.other_album}) {
            gallery.findViewById(tab).performClick();
            ListView album = shownList(page(gallery, tab == R.id.my_album ? GalleryFragment2.class : GalleryFragment.class));
            waitFor(() -> album.getAdapter().getCount() == 2 && ((ArrayList<?>) album.getAdapter().getItem(1)).size() == 1);
            assertEquals(1, ((ArrayList<?>) album.getAdapter().getItem(1)).size());
            assertTrue(firstShown(album).getPath().endsWith("/c.jpg"));
        }
    }
}
