/*
 * Shows the vault's media as a dated grid once the passcode pad is passed, and lets the user add,
 * share and delete items. Loading is two-step: setLoading(true) marks the list stale, and
 * onDataLoaded reads the vault on a background task only when that mark is set and the pad is
 * unlocked, so every change sets the mark before calling onDataLoaded. Adding goes from the picker
 * result into GalleryManager.encrypt, whose success deletes the original and reloads. Deleting
 * removes both the vault file and its cache copy. The mode field and the adapter's edit mode move
 * together between list and selection.
 */
package com.syneno.function.gallery.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.android.absbase.utils.ToastUtils;
import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.app.BaseEditorActivity;
import com.syneno.bean.DateBean;
import com.syneno.bean.EncodedPhoto;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.gallery.utils.GalleryManager;
import com.syneno.function.gallery.utils.SelectionListener;
import com.syneno.function.share.ShareHelper;
import com.syneno.function.share.ui.ShareImageArrayAdapter;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.function.util.BitmapLoader;
import com.syneno.media.MediaScanListener;
import com.syneno.utils.PasswordController;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The gallery's third page: the media moved into the vault folder, grouped by date. Mode 2 shows
 * the list, mode 3 is selection. The passcode pad covers it until unlocked, and its add action
 * moves photos picked in PickGalleryActivity into the vault.
 */
public class SecretVaultFragment extends BaseEditorActivity {
    /**
     * These values are also handed to the grid adapter through setMode, so they double as its mode
     * numbers.
     */
    public static final int MODE_LIST = 2;
    public static final int MODE_SELECT = 3;
    /** The request code GalleryActivity hands on to the current page. */
    private static final int REQUEST_ADD = 10001;

    /**
     * Cast from the host in onCreate, so the host must be a GalleryActivity or the cast throws;
     * most callbacks use it for context, the main handler and section building.
     */
    private GalleryActivity activity;
    private int funType;
    private TutorialLocalDataBean tutorialData;
    /**
     * Starts in list mode; selectAll switches to MODE_SELECT and quitSelectMode switches back.
     */
    private int mode = MODE_LIST;
    private ListView listView;
    private View emptyView;
    private ListGridAdapter gridAdapter;
    /**
     * The last list showVault received; getItemCount reports its size, so it is 0 until the first
     * read finishes.
     */
    private ArrayList<ThumbnailBean> thumbnails = new ArrayList<>();
    /**
     * Created lazily in showVault and then kept, so every reload builds sections with the same
     * date settings.
     */
    private DateBean config;
    /**
     * Created in showPasscode; while it is null or still locked, onDataLoaded never reads the
     * vault.
     */
    private PasswordController passwordController;
    /**
     * Both are set together on the first onViewSelected, so resetSelectState checks only
     * shareLayout and relies on shadeView being set whenever it is.
     */
    private View shareLayout;
    private View shadeView;

    /**
     * The two argument keys written here are the ones onCreate reads back.
     */
    public static SecretVaultFragment newInstance(int funType, TutorialLocalDataBean tutorialData) {
        SecretVaultFragment fragment = new SecretVaultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fun_type", funType);
        bundle.putSerializable("guide_data", tutorialData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The selection listener reaches the grid adapter only when showVault first creates it, so it
     * must be set before the first read completes.
     */
    public void setListeners(GallerySelectionListener adapter, GalleryPageListener gallery) {
        this.adapter = adapter;
        this.gallery = gallery;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GalleryActivity) getActivity();
        // Without arguments funType stays 0 and tutorialData null, and both are passed on to the
        // adapter as they are.
        if (getArguments() != null) {
            funType = getArguments().getInt("fun_type");
            tutorialData = (TutorialLocalDataBean) getArguments().getSerializable("guide_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secret_vault, container, false);
        listView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.vault_empty);
        // The picker's result comes back to onActivityResult under REQUEST_ADD.
        view.findViewById(R.id.vault_add).setOnClickListener(v -> PickGalleryActivity.launch(activity, REQUEST_ADD));
        showPasscode((ViewGroup) view);
        // Marks the list stale now, so the unlock callback's onDataLoaded performs the first read.
        setLoading(true);
        if (gallery != null) {
            // Tells the host gallery to select this page's tab, only when a page listener was set.
            gallery.selectTab(2);
        }
        return view;
    }

    /**
     * A new passcode while none is stored, otherwise the stored one, the passcode that
     * SecretVaultSettingActivity's change asks for.
     */
    private void showPasscode(final ViewGroup page) {
        // On unlock the pad removes its own view from the page and triggers the first read.
        passwordController = new PasswordController(activity.getMainHandler(), new PasswordController.PasswordListener() {
            @Override
            public void onUnlocked() {
                page.removeView(passwordController.getRootView());
                onDataLoaded();
            }
        });
        passwordController.setupViews();
        // An empty stored text means no passcode has been set yet, so the pad asks for a new one.
        if (AppConfigStore.INSTANCE.getStoredText().isEmpty()) {
            passwordController.startNewPasswordMode();
        } else {
            passwordController.startVerifyMode();
        }
        // Added last so the pad sits above the list and empty view on the page.
        page.addView(passwordController.getRootView());
    }

    /** Each photo picked for the vault is packed with its record and leaves the public gallery. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything but an OK result for this page's picker request is ignored, including a
        // cancelled pick.
        if (requestCode != REQUEST_ADD || resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<ThumbnailBean> picks = data.getParcelableArrayListExtra("pick_data");
        for (ThumbnailBean pick : picks) {
            // Each pick becomes its own encrypt job; GalleryManager runs them one at a time on its
            // single worker, and each success reloads the list separately.
            GalleryManager.INSTANCE.encrypt(new EncodedPhoto(pick.getDateTaken(), pick.getDateModified(),
                    pick.getPath(), pick.getBucketName()), encryptListener);
        }
    }

    private final SelectionListener encryptListener = new SelectionListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(EncodedPhoto encodedPhoto) {
            // The original is deleted only here, after its vault file was written, so a failed
            // encrypt leaves the photo where it was.
            ArrayList<String> paths = new ArrayList<>();
            paths.add(encodedPhoto.getOriginalPath());
            BitmapLoader.deleteFiles(activity, paths, new MediaScanListener<ThumbnailBean>() {
                @Override
                public void onItemProcessed(ThumbnailBean item, boolean succeed) {
                }

                @Override
                public void onFinished(boolean succeed) {
                    // The reload runs once deletion finishes, and the broadcast then tells other
                    // gallery screens that the public media changed.
                    setLoading(true);
                    onDataLoaded();
                    activity.sendBroadcast(new Intent("action_refresh_gallery"));
                }
            }, true);
        }

        @Override
        public void onFailed(String error, EncodedPhoto encodedPhoto) {
            // The original stays in place and nothing is retried.
            ToastUtils.INSTANCE.show(getString(R.string.album_select_secret_vault_encryption_failed));
        }
    };

    public int getMode() {
        return mode;
    }

    public void quitSelectMode() {
        // Hides the share panel first; the adapter may still be null before the first read, so its
        // edit mode is changed only when it exists.
        resetSelectState();
        if (gridAdapter != null) {
            gridAdapter.setEditMode(false);
        }
        mode = MODE_LIST;
    }

    /**
     * GalleryActivity calls this right before a delete, select-all or tab switch, so it keeps the
     * selection and only closes the share panel.
     */
    public void resetSelectState() {
        // Before the first share tap the panel does not exist yet, so there is nothing to hide.
        if (shareLayout != null) {
            shareLayout.setVisibility(View.GONE);
            shadeView.setVisibility(View.GONE);
        }
    }

    /**
     * The other pages' share panel: the apps that take the media, and a tap sends them the
     * selected items' readable copies, through the app's FileProvider (another app may not read a
     * file uri).
     */
    @Override
    public void onViewSelected(View v) {
        if (shareLayout == null) {
            // The stub inflates once; later calls reuse the panel and only refresh its list of
            // apps.
            shareLayout = ((ViewStub) getView().findViewById(R.id.share_iamge_viewstub_id)).inflate();
            shadeView = getView().findViewById(R.id.shade);
            // Touching the shade closes the panel and consumes the touch so it does not reach the
            // grid beneath.
            shadeView.setOnTouchListener((view, event) -> {
                resetSelectState();
                return true;
            });
            ((GridView) shareLayout.findViewById(R.id.share_gridview)).setOnItemClickListener((parent, view, position, id) -> {
                ShareImageItem.ItemData data = ((ShareImageItem) view).getItemData();
                ArrayList<Uri> uris = new ArrayList<>();
                for (ThumbnailBean thumbnail : gridAdapter.getSelectedThumbnails()) {
                    // Thumbnail paths are the cache copies written by decrypt, so those copies are
                    // what gets shared; FileProvider needs this authority to match the provider
                    // the app declares.
                    uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(thumbnail.getPath())));
                }
                // When shareTo returns false, the not_install message is shown.
                if (!ShareHelper.shareTo(activity, data.getName(), data.getPath(), uris, activity.getMediaType() == 1)) {
                    ToastUtils.INSTANCE.show(getString(R.string.not_install));
                }
                // Selection ends whether or not the share went through.
                quitSelectMode();
            });
        }
        ((GridView) shareLayout.findViewById(R.id.share_gridview)).setAdapter(new ShareImageArrayAdapter(activity,
                ShareHelper.getShareItems(activity, activity.getMediaType(), true, true)));
        // The shade is shown with the panel so a tap outside it closes the panel.
        shareLayout.setVisibility(View.VISIBLE);
        shadeView.setVisibility(View.VISIBLE);
    }

    /**
     * Asks as the other pages do, then removes the selected items' vault files (each holds its
     * record) and their readable copies, and lists the vault again.
     */
    @Override
    public void onSecondaryClick(View v) {
        // Nothing is removed unless the user confirms; cancel just closes the dialog and keeps the
        // selection.
        new AlertDialog.Builder(activity).setTitle(R.string.tip).setMessage(R.string.gallery_delete_dialog_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    for (ThumbnailBean thumbnail : gridAdapter.getSelectedThumbnails()) {
                        File copy = new File(thumbnail.getPath());
                        // The cache copy carries the vault file's name, as decrypt makes it, so
                        // this resolves the vault file itself: cache/vault/vault123a.jpg maps to
                        // files/vault/vault123a.jpg.
                        new File(GalleryManager.INSTANCE.getVaultDir(), copy.getName()).delete();
                        copy.delete();
                    }
                    // After the loop, selection ends and the vault is read again so the removed
                    // items drop out of the grid.
                    quitSelectMode();
                    setLoading(true);
                    onDataLoaded();
                }).show();
    }

    public void selectAll(boolean select) {
        // A no-op until the first read has created the adapter; otherwise it enters selection,
        // refreshes the host tabs and marks all items or none.
        if (gridAdapter != null) {
            mode = MODE_SELECT;
            activity.refreshTabsUi();
            gridAdapter.setEditMode(true);
            gridAdapter.selectAll(select);
        }
    }

    /**
     * Back leaves selection first; otherwise the host handles it.
     */
    @Override
    public boolean onViewLongClick(View v) {
        // Called from handleKey with a null view, so it must not touch v.
        if (mode == MODE_SELECT) {
            quitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Only the back key is claimed, and only when it ended a selection; any other key, or back
        // in list mode, returns false so the host handles it.
        return keyCode == KeyEvent.KEYCODE_BACK && onViewLongClick(null);
    }

    @Override
    public ListGridAdapter getAdapter() {
        return gridAdapter;
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    @Override
    public void reload() {
        // isAdded keeps a detached page from reading; the read still needs the loading mark.
        if (isAdded()) {
            onDataLoaded();
        }
    }

    /** Reads the vault again only when flagged through setLoading, and once unlocked. */
    @Override
    public void onDataLoaded() {
        // Repeated calls are cheap: onPostLoad clears the mark, so a second call does nothing
        // until setLoading(true) is called again.
        if (loading && activity != null && passwordController != null && passwordController.getUnlocked()) {
            onPostLoad();
        }
    }

    @Override
    public void onPostLoad() {
        // Cleared before the task starts, so a call arriving while it runs does not start a second
        // read.
        loading = false;
        // The vault is read and decrypted off the main thread; onPostExecute hands the result back
        // on the main thread.
        new AsyncTask<Void, Void, ArrayList<ThumbnailBean>>() {
            @Override
            protected ArrayList<ThumbnailBean> doInBackground(Void... params) {
                return loadVault();
            }

            @Override
            protected void onPostExecute(ArrayList<ThumbnailBean> result) {
                showVault(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One thumbnail per vault file, newest first, with the original path from its record. Its path
     * and uri are the media read back from the vault file, which the cell shows and picks hand on.
     */
    private ArrayList<ThumbnailBean> loadVault() {
        ArrayList<ThumbnailBean> result = new ArrayList<>();
        File[] files = GalleryManager.INSTANCE.getVaultDir().listFiles();
        // listFiles gives null when the folder cannot be listed, which yields an empty list and so
        // the empty view.
        if (files == null) {
            return result;
        }
        for (File file : files) {
            EncodedPhoto record = new EncodedPhoto();
            // A file whose record cannot be read is skipped rather than failing the whole list.
            if (!record.loadFromFile(file.getPath())) {
                continue;
            }
            ThumbnailBean thumbnail = new ThumbnailBean();
            thumbnail.setSourceType(1);
            // Every read writes a fresh plain copy into the cache for each vault file.
            File media = GalleryManager.INSTANCE.decrypt(file, record);
            thumbnail.setPath(media.getPath());
            thumbnail.setUri(Uri.fromFile(media));
            thumbnail.setOriginalPath(record.getOriginalPath());
            // The date is the vault file's modification time, not the photo's capture time, and it
            // drives the sort below.
            thumbnail.setDate(file.lastModified());
            result.add(thumbnail);
        }
        // Descending order: a file dated 200 comes before one dated 100.
        java.util.Collections.sort(result, (a, b) -> Long.compare(b.getDate(), a.getDate()));
        return result;
    }

    private void showVault(ArrayList<ThumbnailBean> result) {
        // The task can finish after the view is gone; then the result is dropped.
        if (activity == null || listView == null) {
            return;
        }
        thumbnails = result;
        emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
        // Filled by buildSections and passed with the items to the adapter.
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        if (config == null) {
            config = new DateBean();
        }
        // The same column count 4 is given to the adapter below, so both must change together.
        ArrayList<Object> items = activity.buildSections(result, map, config, 4);
        // The first read builds and configures the adapter; later reads only swap its data,
        // keeping its listener, mode and page type.
        if (gridAdapter == null) {
            gridAdapter = new ListGridAdapter(items, map, 4, activity, config.getTime());
            gridAdapter.setMode(MODE_LIST);
            gridAdapter.setPageType(funType);
            gridAdapter.setTutorialData(tutorialData);
            gridAdapter.setSelectionListener(adapter);
        } else {
            gridAdapter.updateData(items, map, config.getTime());
        }
        // Set again on every read, also when only the data was updated.
        listView.setAdapter(gridAdapter);
    }
}
