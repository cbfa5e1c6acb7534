package com.syneno.function.gallery.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syneno.R;
import com.syneno.app.BaseEditorActivity;
import com.syneno.bean.DateBean;
import com.syneno.bean.EncodedPhoto;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.gallery.utils.GalleryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The gallery's third page: the media moved into the vault folder, grouped by date. Mode 2 shows
 * the list, mode 3 is selection.
 */
public class SecretVaultFragment extends BaseEditorActivity {
    public static final int MODE_LIST = 2;
    public static final int MODE_SELECT = 3;

    private GalleryActivity activity;
    private int funType;
    private TutorialLocalDataBean tutorialData;
    private int mode = MODE_LIST;
    private ListView listView;
    private View emptyView;
    private ListGridAdapter gridAdapter;
    private ArrayList<ThumbnailBean> thumbnails = new ArrayList<>();
    private DateBean config;

    public static SecretVaultFragment newInstance(int funType, TutorialLocalDataBean tutorialData) {
        SecretVaultFragment fragment = new SecretVaultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fun_type", funType);
        bundle.putSerializable("guide_data", tutorialData);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListeners(GallerySelectionListener adapter, GalleryPageListener gallery) {
        this.adapter = adapter;
        this.gallery = gallery;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GalleryActivity) getActivity();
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
        setLoading(true);
        if (gallery != null) {
            gallery.selectTab(2);
        }
        return view;
    }

    public int getMode() {
        return mode;
    }

    public void quitSelectMode() {
        if (gridAdapter != null) {
            gridAdapter.setEditMode(false);
        }
        mode = MODE_LIST;
    }

    /**
     * GalleryActivity calls this right before a delete, select-all or tab switch, so it keeps the
     * selection; the vault page has no share panel or other transient state to reset.
     */
    public void resetSelectState() {
    }

    public void selectAll(boolean select) {
        if (gridAdapter != null) {
            mode = MODE_SELECT;
            gridAdapter.setEditMode(true);
            gridAdapter.selectAll(select);
        }
    }

    /**
     * Back leaves selection first; otherwise the host handles it.
     */
    @Override
    public boolean onViewLongClick(View v) {
        if (mode == MODE_SELECT) {
            quitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && onViewLongClick(null);
    }

    @Override
    public ListGridAdapter getAdapter() {
        return gridAdapter;
    }

    @Override
    public int getSpanCount() {
        return thumbnails.size();
    }

    @Override
    public void reload() {
        if (isAdded()) {
            onDataLoaded();
        }
    }

    /** Reads the vault again only when flagged through setLoading. */
    @Override
    public void onDataLoaded() {
        if (loading && activity != null) {
            onPostLoad();
        }
    }

    @Override
    public void onPostLoad() {
        loading = false;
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
     * One thumbnail per vault file, newest first, with the original path from its record.
     */
    private ArrayList<ThumbnailBean> loadVault() {
        ArrayList<ThumbnailBean> result = new ArrayList<>();
        File[] files = GalleryManager.INSTANCE.getVaultDir().listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            EncodedPhoto record = new EncodedPhoto();
            if (!record.loadFromFile(file.getPath())) {
                continue;
            }
            ThumbnailBean thumbnail = new ThumbnailBean();
            thumbnail.setSourceType(1);
            thumbnail.setPath(file.getPath());
            thumbnail.setOriginalPath(record.getOriginalPath());
            thumbnail.setDate(file.lastModified());
            result.add(thumbnail);
        }
        java.util.Collections.sort(result, (a, b) -> Long.compare(b.getDate(), a.getDate()));
        return result;
    }

    private void showVault(ArrayList<ThumbnailBean> result) {
        if (activity == null || listView == null) {
            return;
        }
        thumbnails = result;
        emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        if (config == null) {
            config = new DateBean();
        }
        ArrayList<Object> items = activity.buildSections(result, map, config, 4);
        if (gridAdapter == null) {
            gridAdapter = new ListGridAdapter(items, map, 4, activity, config.getTime());
            gridAdapter.setMode(MODE_LIST);
            gridAdapter.setPageType(funType);
            gridAdapter.setTutorialData(tutorialData);
            gridAdapter.setSelectionListener(adapter);
        } else {
            gridAdapter.updateData(items, map, config.getTime());
        }
        listView.setAdapter(gridAdapter);
    }
}
