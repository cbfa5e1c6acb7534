/*
 * Shows media folders in a grid and, once a folder is opened, its photos in a sectioned list, with
 * share and delete actions for selected items. The mode field (0 folders, 1 photos) and
 * selectedFolder decide what onDataLoaded, the key and click handlers, select-all and delete act
 * on, and folderListener.onItemChanged switches between the two modes. Folders and photos are
 * loaded by background tasks whose query is picked by the activity's entrance code, and the
 * results are cached in folders and in each Folder's thumbnails. The photo list, empty state and
 * share panel are inflated lazily from ViewStubs. The loading flag makes onDataLoaded reload only
 * when this page is selected and either no folder adapter exists yet or a refresh has been
 * requested.
 */
package com.syneno.function.gallery.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syneno.R;
import com.syneno.app.BaseEditorActivity;
import com.syneno.bean.DateBean;
import com.syneno.bean.Folder;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.gallery.ui.adapter.FolderListAdapter;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.share.ShareHelper;
import com.syneno.function.share.ui.ShareImageArrayAdapter;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.function.util.BitmapLoader;
import com.syneno.media.MediaScanListener;
import com.syneno.stats.ExportCounter;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.FileUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GalleryFragment extends BaseEditorActivity {
    private GalleryActivity activity;
    private View rootView;
    private View emptyView;
    private View shareLayout;
    private View photoListLayout;
    private View shadeView;
    private GridView shareGridView;
    private ListView photoListView;
    private GridView folderGridView;
    private androidx.appcompat.app.AlertDialog deleteDialog;
    private FolderListAdapter folderAdapter;
    private ListGridAdapter photoAdapter;
    /**
     * Date cursor passed to buildSections, whose time also goes to the photo adapter. It is reset
     * to the current time when a folder's photos are reloaded, and is otherwise created lazily
     * with the no-argument constructor.
     */
    private DateBean pageCursor;
    private ShareImageArrayAdapter shareAdapter;
    /**
     * Page type read from the fun_type argument and handed to the photo adapter.
     */
    private int funType;
    private TutorialLocalDataBean guideData;
    private static final int MODE_FOLDER = 0;
    private static final int MODE_PHOTO = 1;
    /**
     * MODE_FOLDER (0) shows the folder grid and MODE_PHOTO (1) shows the opened folder's photos;
     * several methods compare against the literals 0 and 1 directly.
     */
    private int mode = 0;
    private final int columnCount = 4;
    /**
     * Index into folders of the opened folder, or -1 while the grid is shown. In photo mode it is
     * read by getItemCount, deleteSelected and setFolderSelected.
     */
    private int selectedFolder = -1;
    /**
     * Created by the first delete and reused by later ones, with its title, max and progress reset
     * each time.
     */
    private ProgressDialog progressDialog;
    /**
     * Folder list from the last non-empty folder load. Photo mode indexes it with selectedFolder,
     * and a folder delete removes entries from it in place.
     */
    private ArrayList<Folder> folders;

    public GalleryFragment() {
    }

    /**
     * Returns to the folder grid and reloads it. mode is set back to folder mode, so onDataLoaded
     * loads folders.
     */
    public void resetToFolders() {
        mode = MODE_FOLDER;
        selectedFolder = -1;
        showPhotoList(false);
        setFolderGridVisible(true);
        // onDataLoaded still reloads only if the selected flag is set and either the folder
        // adapter is missing or loading is set.
        onDataLoaded();
    }

    /**
     * Stores the arguments under fun_type and guide_data, the keys that onCreate reads back.
     */
    public static GalleryFragment newInstance(int funType, TutorialLocalDataBean guideData) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt("fun_type", funType);
        args.putSerializable("guide_data", guideData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The selection listener is handed to the folder and photo adapters when they are built, and
     * the page listener is used to select and refresh tabs.
     */
    public void setListeners(GallerySelectionListener adapter, GalleryPageListener gallery) {
        this.adapter = adapter;
        this.gallery = gallery;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment works only inside a GalleryActivity. The reference is kept
        // for the loaders, the dialogs and the toasts.
        this.activity = (GalleryActivity) this.getActivity();
        if (this.getArguments() != null) {
            this.funType = this.getArguments().getInt("fun_type");
            this.guideData = (TutorialLocalDataBean) this.getArguments().getSerializable("guide_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation. A View can have only one parent, so it
        // is detached from its old container before being returned again.
        if (this.rootView != null) {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        } else {
            this.rootView = inflater.inflate(R.layout.fragment_other_gallery, container, false);
        }

        // Each new view starts in folder mode with loading set, so the next onDataLoaded call
        // fetches the folders.
        this.bindViews(this.rootView);
        this.selected = true;
        this.mode = 0;
        this.selectedFolder = -1;
        this.showPhotoList(false);
        this.setFolderGridVisible(true);
        this.setLoading(true);
        if (this.gallery != null) {
            // Asks the page listener to select tab 1.
            this.gallery.selectTab(1);
        }

        return this.rootView;
    }

    /**
     * Only the folder grid and the shade are bound here. The photo list, the empty view and the
     * share panel are looked up the first time they are needed.
     */
    private void bindViews(View view) {
        this.rootView = view;
        this.folderGridView = this.rootView.findViewById(R.id.folder_gridview);
        this.shadeView = view.findViewById(R.id.shade);
    }

    public int getMode() {
        return this.mode;
    }

    @Override
    public boolean onViewLongClick(View v) {
        // In photo mode a long click returns to the folder grid through folderListener; in folder
        // mode the click is not consumed.
        if (this.mode == MODE_PHOTO) {
            this.folderListener.onItemChanged(0, -1);
            return true;
        }
        return false;
    }

    @Override
    public void onPrimaryClick(View v) {
        // An open share panel is closed first. Unlike handleKey, the click then still goes on to
        // the mode action.
        if (this.shareLayout != null && this.shareLayout.getVisibility() == View.VISIBLE) {
            this.shareLayout.setVisibility(View.GONE);
            this.shadeView.setVisibility(View.GONE);
        }

        // Leaves selection mode if the current mode's adapter is in it; otherwise finishes the
        // activity.
        if (this.mode == MODE_FOLDER) {
            if (this.folderAdapter != null) {
                if (this.folderAdapter.isSelectionMode()) {
                    this.activity.exitFolderSelectMode(this.folderAdapter);
                } else {
                    this.activity.finish();
                }
            } else {
                this.activity.finish();
            }
        } else if (this.mode == MODE_PHOTO) {
            if (this.photoAdapter != null) {
                if (this.photoAdapter.isEditMode()) {
                    this.activity.exitListSelectMode(this.photoAdapter);
                } else {
                    this.activity.finish();
                }
            } else {
                this.activity.finish();
            }
        }
    }

    @Override
    public void onViewSelected(View v) {
        // Inflates and shows the share panel, then refills its targets for the activity's current
        // media type.
        this.initSharePanel();
        this.updateShareList(this.activity.getMediaType());
    }

    @Override
    public void onSecondaryClick(View v) {
        this.showDeleteDialog();
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Back is handled in this order: close the share panel, leave selection mode, and in photo
        // mode return to the folder grid. In folder mode with no selection it returns false, so
        // the back press is not consumed here.
        if (this.isAdded() && keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.shareLayout != null && this.shareLayout.getVisibility() == View.VISIBLE) {
                this.shareLayout.setVisibility(View.GONE);
                this.shadeView.setVisibility(View.GONE);
                return true;
            }

            if (this.mode == 0) {
                if (this.folderAdapter != null && this.folderAdapter.isSelectionMode()) {
                    this.activity.exitFolderSelectMode(this.folderAdapter);
                    return true;
                }
            } else if (this.mode == 1 && this.photoAdapter != null) {
                if (this.photoAdapter.isEditMode()) {
                    this.activity.exitListSelectMode(this.photoAdapter);
                } else {
                    // In photo mode outside edit mode, back returns to the folder grid. If the
                    // photo adapter is missing, back is left unhandled.
                    this.folderListener.onItemChanged(0, -1);
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 101, need_refresh 1 or 3 marks the opened folder selected and sets loading
        // so that onDataLoaded reloads; 3 also refreshes tab 0. A missing extra reads as 0 and
        // changes nothing.
        if (requestCode == 101 && data != null) {
            int refreshCode = data.getIntExtra("need_refresh", 0);
            if (refreshCode == 1) {
                this.setFolderSelected(true);
                this.onDataLoaded();
            } else if (refreshCode == 3) {
                this.setFolderSelected(true);
                this.onDataLoaded();
                //refresh tab0
                if (this.gallery != null) {
                    this.gallery.refreshTab(0);
                }
            }
        }

    }

    @Override
    public ListGridAdapter getAdapter() {
        return this.photoAdapter;
    }

    @Override
    public void reload() {
        // Skipped while the fragment is not attached.
        if (this.isAdded()) this.onDataLoaded();
    }

    @Override
    public void onThumbnailSelected(ThumbnailBean image, int mode) {
    }

    @Override
    public void onDataLoaded() {
        // Folder mode clears loading before it starts the task. Photo mode leaves loading
        // untouched and reloads the opened folder.
        if ((this.folderAdapter == null || this.loading) && this.selected) {
            if (this.mode == MODE_FOLDER) {
                this.loading = false;
                if (this.activity == null) return;
                // The entrance code string picks the query in createFolderLoadTask, and the
                // finished task replaces folders and the grid's adapter.
                this.createFolderLoadTask().executeOnExecutor(AsyncTask.EXECUTOR, new String[]{this.activity.computeEntranceCode()});
            } else if (this.mode == MODE_PHOTO) {
                this.loadFolderPhotos(this.selectedFolder);
            }
        }

    }

    @Override
    public void onPostLoad() {
        // Same dispatch as onDataLoaded but without its selected and loading check, so it reloads
        // the current mode every time it is called.
        if (this.mode == MODE_FOLDER) {
            this.loading = false;
            if (this.activity == null) return;
            this.createFolderLoadTask().executeOnExecutor(AsyncTask.EXECUTOR, new String[]{this.activity.computeEntranceCode()});
        } else if (this.mode == MODE_PHOTO) {
            this.loadFolderPhotos(this.selectedFolder);
        }
    }

    @Override
    public void setLoading(boolean isLoad) {
        this.loading = isLoad;
    }

    /**
     * With a folder open, this sets that folder's selected flag and then sets loading so the next
     * onDataLoaded passes its check. With no folder open, only loading is set.
     */
    public void setFolderSelected(boolean isSelect) {
        if (this.selectedFolder != -1)
            ((Folder) this.folders.get(this.selectedFolder)).setSelected(isSelect);
        this.setLoading(true);
    }

    @Override
    public int getItemCount() {
        // Folder mode counts the folders; photo mode counts the opened folder's cached thumbnails.
        // Returns 0 when nothing is loaded.
        if (this.mode == MODE_FOLDER) {
            return this.folders != null ? this.folders.size() : 0;
        } else if (this.mode == MODE_PHOTO) {
            Folder folder = (Folder) this.folders.get(this.selectedFolder);
            return folder.getThumbnails() != null ? folder.getThumbnails().size() : 0;
        } else {
            return 0;
        }
    }

    /**
     * Shows the photos of folders[position], reusing its cached thumbnails unless they are null,
     * empty or flagged by needsReload. Does nothing before the first folder load.
     */
    public void loadFolderPhotos(int position) {
        if (this.folders == null) return;
        final Folder folder = (Folder) this.folders.get(position);

        if (folder.getThumbnails() == null || folder.getThumbnails().size() == 0 || folder.needsReload()) {
            if (this.photoAdapter != null) {
                // refresh tab 0 when the folder lies in the export directory
                if (folder.getPath().startsWith(ExportCounter.getExportDir())) {
                    if (this.gallery != null)
                        this.gallery.refreshTab(0);
                }

                // Empties the adapter first so the previous folder's photos are not shown while
                // this one loads. The map keeps insertion order.
                LinkedHashMap<String, Integer> indexMap = new LinkedHashMap<>(5, 1.0F, false);
                ArrayList<Object> items = new ArrayList<>();
                // The cursor restarts at the current time on each reload.
                this.pageCursor = new DateBean(System.currentTimeMillis());
                this.photoAdapter.updateData(items, indexMap, this.pageCursor.getTime());
            }

            (new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {
                protected ArrayList<ThumbnailBean> doInBackground(String... params) {
                    // The entrance code picks the query: 0 loadImagesInBucket, 1
                    // loadVideosInBucket, 2 loadGifsInBucket, 3 loadPathsInBucket, 4 loadBucket.
                    // Any other number gives null, which onPostExecute treats like an empty
                    // folder, and a non-numeric code makes Integer.valueOf throw.
                    int type = Integer.valueOf(params[0]).intValue();
                    return type == 0 ? BitmapLoader.loadImagesInBucket(GalleryFragment.this.activity, folder.getBucketId()) : (type == 1 ? BitmapLoader.loadVideosInBucket(GalleryFragment.this.activity, folder.getBucketId()) : (type == 2 ? BitmapLoader.loadGifsInBucket(GalleryFragment.this.activity, folder.getBucketId()) : (type == 3 ? BitmapLoader.loadPathsInBucket(GalleryFragment.this.activity, folder.getBucketId(), folder.getPath()) : (type == 4 ? BitmapLoader.loadBucket(GalleryFragment.this.activity, folder.getBucketId(), false) : null))));
                }

                protected void onPostExecute(ArrayList<ThumbnailBean> thumbnails) {
                    // A non-empty result is cached on the folder, and the folder's count is
                    // corrected to the real size. buildSections then fills indexMap and groups the
                    // thumbnails into 4-column rows for the list adapter.
                    if (thumbnails != null && thumbnails.size() != 0) {
                        if (GalleryFragment.this.emptyView != null)
                            GalleryFragment.this.emptyView.setVisibility(View.GONE);
                        folder.setThumbnails(thumbnails);
                        if (folder.getCount() != thumbnails.size())
                            folder.setCount(thumbnails.size());
                        LinkedHashMap<String, Integer> indexMap = new LinkedHashMap<>(5, 1.0F, false);
                        if (GalleryFragment.this.pageCursor == null)
                            GalleryFragment.this.pageCursor = new DateBean();
                        ArrayList<Object> items = GalleryFragment.this.activity.buildSections(thumbnails, indexMap, GalleryFragment.this.pageCursor, 4);
                        // The first load creates the adapter with mode 1, the page type, the
                        // tutorial data and the selection listener; later loads only swap its
                        // data. The adapter is then set on the list if the list exists.
                        if (GalleryFragment.this.photoAdapter == null) {
                            GalleryFragment.this.photoAdapter = new ListGridAdapter(items, indexMap, 4, GalleryFragment.this.activity, GalleryFragment.this.pageCursor.getTime());
                            GalleryFragment.this.photoAdapter.setMode(1);
                            GalleryFragment.this.photoAdapter.setPageType(GalleryFragment.this.funType);
                            GalleryFragment.this.photoAdapter.setTutorialData(GalleryFragment.this.guideData);
                            GalleryFragment.this.photoAdapter.setSelectionListener(GalleryFragment.this.adapter);
                        } else {
                            GalleryFragment.this.photoAdapter.updateData(items, indexMap, GalleryFragment.this.pageCursor.getTime());
                        }

                        if (GalleryFragment.this.photoListView != null)
                            GalleryFragment.this.photoListView.setAdapter(GalleryFragment.this.photoAdapter);
                    } else {
                        // An empty or null result shows the empty view and sets loading so that
                        // the next onDataLoaded tries again.
                        GalleryFragment.this.getEmptyView().setVisibility(View.VISIBLE);
                        GalleryFragment.this.setLoading(true);
                    }
                }
            }).executeOnExecutor(AsyncTask.EXECUTOR, new String[]{this.activity.computeEntranceCode()});
        } else {
            // Cached path: rebuilds the sections from the folder's existing thumbnails without a
            // query, keeping any existing cursor.
            LinkedHashMap<String, Integer> indexMap = new LinkedHashMap<>(5, 1.0F, false);
            if (this.pageCursor == null)
                this.pageCursor = new DateBean();
            ArrayList<Object> items = this.activity.buildSections(folder.getThumbnails(), indexMap, this.pageCursor, 4);
            if (this.photoAdapter == null) {
                this.photoAdapter = new ListGridAdapter(items, indexMap, 4, this.activity, this.pageCursor.getTime());
                this.photoAdapter.setMode(1);
                this.photoAdapter.setPageType(this.funType);
                this.photoAdapter.setTutorialData(this.guideData);
                this.photoAdapter.setSelectionListener(this.adapter);
            } else {
                this.photoAdapter.updateData(items, indexMap, this.pageCursor.getTime());
            }

            if (this.photoListView != null)
                this.photoListView.setAdapter(this.photoAdapter);

        }
    }

    /**
     * The photo list stub is inflated on first show. Once inflated, the stub is gone from the
     * hierarchy, so a later lookup falls back to the layout found by its id. Hiding before
     * anything is inflated does nothing.
     */
    private void showPhotoList(boolean show) {
        if (show) {
            if (this.photoListView == null) {
                ViewStub strub = rootView.findViewById(R.id.photo_list_viewstub_id);
                if(strub == null) {
                    photoListLayout = rootView.findViewById(R.id.photo_list_layout_id);
                } else {
                    photoListLayout = strub.inflate();
                }

                photoListView = photoListLayout.findViewById(R.id.list);
            }

            this.photoListLayout.setVisibility(View.VISIBLE);
        } else {
            if (this.photoListLayout != null)
                this.photoListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an unstarted task; callers pass the entrance code as its single parameter.
     */
    public AsyncTask<String, Integer, ArrayList<Folder>> createFolderLoadTask() {
        return new AsyncTask<String, Integer, ArrayList<Folder>>() {
            protected ArrayList<Folder> doInBackground(String... params) {
                int type = Integer.valueOf(params[0]);
                // Codes 0 and 3 both call loadAllFolders, 1 calls loadVideoFolders, 2
                // loadImageFolders and 4 loadFolders. Any other code yields null and shows the
                // empty view.
                return type == 0 ? BitmapLoader.loadAllFolders(GalleryFragment.this.activity) : (type == 1 ? BitmapLoader.loadVideoFolders(GalleryFragment.this.activity) : (type == 2 ? BitmapLoader.loadImageFolders(GalleryFragment.this.activity) : (type == 3 ? BitmapLoader.loadAllFolders(GalleryFragment.this.activity) : (type == 4 ? BitmapLoader.loadFolders(GalleryFragment.this.activity, false) : null))));
            }

            protected void onPostExecute(ArrayList<Folder> folders) {
                // A non-empty result replaces folders. The grid adapter is created once, with the
                // grid's column count and the selection and item listeners, and afterwards is only
                // given the new list through setFolders.
                if (folders != null && folders.size() != 0) {
                    if (GalleryFragment.this.emptyView != null)
                        GalleryFragment.this.emptyView.setVisibility(View.GONE);
                    GalleryFragment.this.folders = folders;
                    if (GalleryFragment.this.folderAdapter == null) {
                        GalleryFragment.this.folderAdapter = new FolderListAdapter(GalleryFragment.this.activity, GalleryFragment.this.folders, GalleryFragment.this.folderGridView.getNumColumns(), 1);
                        GalleryFragment.this.folderAdapter.setSelectionListener(GalleryFragment.this.adapter);
                        GalleryFragment.this.folderAdapter.setItemClickListener(GalleryFragment.this.folderListener);
                    } else {
                        GalleryFragment.this.folderAdapter.setFolders(GalleryFragment.this.folders);
                    }

                    if (GalleryFragment.this.folderGridView != null)
                        GalleryFragment.this.folderGridView.setAdapter(GalleryFragment.this.folderAdapter);
                } else {
                    // An empty result keeps the previous folders list and only shows the empty
                    // view.
                    GalleryFragment.this.getEmptyView().setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Inflates the empty-state layout once and fills its title and content text; later calls
     * return the cached view.
     */
    private View getEmptyView() {
        if (this.emptyView == null) {
            ViewStub strub = rootView.findViewById(R.id.empty_gallery_viewstub_id);
            if (strub != null) {
                this.emptyView = strub.inflate();
            } else {
                this.emptyView = rootView.findViewById(R.id.empty_gallery_layout_id);
            }

            if (this.emptyView != null) {
                TextView title = this.emptyView.findViewById(R.id.empty_title);
                TextView content = this.emptyView.findViewById(R.id.empty_content);
                View button = this.emptyView.findViewById(R.id.empty_bt);
                title.setText(R.string.gallery_empty_title);
                content.setText(R.string.gallery_empty_content);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                });
            }
        }

        return this.emptyView;
    }

    private void initSharePanel() {
        if (this.shareLayout == null) {
            ViewStub strub = rootView.findViewById(R.id.share_iamge_viewstub_id);
            if(strub == null) {
                this.shareLayout = rootView.findViewById(R.id.share_iamge_layout_id);
            } else {
                this.shareLayout = strub.inflate();
            }

            this.shareGridView = this.shareLayout.findViewById(R.id.share_gridview);
            LinearLayout.LayoutParams gridLp = (LinearLayout.LayoutParams) this.shareGridView.getLayoutParams();
            // The grid takes two thirds of the screen height minus the share text row. For a 1920
            // px screen and a 48 px row, that is 1280 - 48 = 1232 px.
            gridLp.height = BitmapLoader.screenHeight * 2 / 3 - this.activity.getResources().getDimensionPixelSize(R.dimen.share_textview_height);
            this.shareGridView.setLayoutParams(gridLp);
            this.shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only taps on ShareImageItem views act. For an installed target, the selected
                    // URIs are shared, edit mode ends and the panel closes. A not_install toast
                    // appears if sharing returns false or the target is not installed.
                    if (view instanceof ShareImageItem) {
                        ShareImageItem.ItemData data = ((ShareImageItem) view).getItemData();
                        if (ShareHelper.isInstalled(GalleryFragment.this.activity, data.getName())) {
                            // The last argument is true when the activity's media type is 1.
                            boolean result = ShareHelper.shareTo(GalleryFragment.this.activity, data.getName(), data.getPath(), GalleryFragment.this.getSelectedUris(), GalleryFragment.this.activity.getMediaType() == 1);
                            GalleryFragment.this.photoAdapter.setEditMode(false);
                            GalleryFragment.this.shareLayout.setVisibility(View.GONE);
                            GalleryFragment.this.shadeView.setVisibility(View.GONE);
                            if (!result) {
                                Toast.makeText(GalleryFragment.this.activity, R.string.not_install, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(GalleryFragment.this.activity, R.string.not_install, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
            // Touching the shade closes the panel and consumes the touch.
            this.shadeView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    GalleryFragment.this.shareLayout.setVisibility(View.GONE);
                    GalleryFragment.this.shadeView.setVisibility(View.GONE);
                    return true;
                }
            });
        }

        // Runs on every open, the first included.
        this.shareLayout.setVisibility(View.VISIBLE);
        this.shadeView.setVisibility(View.VISIBLE);
    }

    /**
     * The items are fetched again on every open, because the media type can differ between opens.
     */
    private void updateShareList(int mediaType) {
        // The first open creates the adapter and attaches it to the grid; later opens replace its
        // items and notify the grid.
        if (this.shareAdapter == null) {
            this.shareAdapter = new ShareImageArrayAdapter(this.activity, ShareHelper.getShareItems(this.activity, mediaType, true, true));
            this.shareGridView.setAdapter(this.shareAdapter);
        } else {
            this.shareAdapter.setItems(ShareHelper.getShareItems(this.activity, mediaType, true, true));
            this.shareAdapter.notifyDataSetChanged();
        }

    }

    /**
     * In photo mode, collects the URIs of the photo adapter's selected thumbnails in their list
     * order. In folder mode it returns null.
     */
    private ArrayList<Uri> getSelectedUris() {
        if (this.mode == 1) {
            ArrayList<ThumbnailBean> imgs = this.photoAdapter.getSelectedThumbnails();
            int N = imgs.size();
            ArrayList<Uri> uris = new ArrayList<>(N);

            for (int i = 0; i < N; ++i) {
                ThumbnailBean img = (ThumbnailBean) imgs.get(i);
                uris.add(img.getUri());
            }

            return uris;
        } else {
            return null;
        }
    }

    public void resetSelectState() {
        // Keyed on the shade, which this class shows and hides together with the share panel.
        if (this.shadeView != null && this.shadeView.getVisibility() == View.VISIBLE) {
            if (this.shareLayout != null)
                this.shareLayout.setVisibility(View.GONE);
            if (this.shadeView != null)
                this.shadeView.setVisibility(View.GONE);
        }

    }

    /**
     * Selects or clears every item in the current mode's adapter; does nothing before that adapter
     * exists.
     */
    public void setAllSelected(boolean isSelected) {
        if (this.mode == 0) {
            if (this.folderAdapter != null)
                this.folderAdapter.selectAll(isSelected);
        } else if (this.mode == 1) {
            if (this.photoAdapter != null)
                this.photoAdapter.selectAll(isSelected);
        }

    }

    /**
     * Leaves selection mode through the activity for whichever adapter the current mode uses.
     */
    public void quitSelectMode() {
        if (this.mode == 0) {
            if (this.folderAdapter != null)
                this.activity.exitFolderSelectMode(this.folderAdapter);
        } else if (this.mode == 1) {
            if (this.photoAdapter != null) {
                this.activity.exitListSelectMode(this.photoAdapter);
            }
        }

    }

    public String getFolderName(int position) {
        // Returns null for a position past the end of the folder list.
        return this.folders.size() > position ? ((Folder) this.folders.get(position)).getName() : null;
    }

    public int getSelectedFolder() {
        return this.selectedFolder;
    }

    private void setFolderGridVisible(boolean visible) {
        // Before onCreateView has bound the grid, this does nothing.
        if (this.folderGridView != null) {
            if (visible)
                this.folderGridView.setVisibility(View.VISIBLE);
            else
                this.folderGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Mode switch used as the folder adapter's item listener and by back and long click. id is the
     * target mode and position the folder index, and a call for the current mode does nothing.
     * Switching to 0 returns to the grid and reloads through onDataLoaded; switching to 1 opens
     * the folder at position.
     */
    public GalleryItemListener folderListener = new GalleryItemListener() {
        @Override
        public void onItemChanged(int id, int position) {
            if (id != GalleryFragment.this.mode) {
                GalleryFragment.this.mode = id;
                // The title is updated before the views change, and receives position -1 when
                // going back to the grid.
                GalleryFragment.this.activity.updateTitleForTab(GalleryFragment.this.mode, position);
                if (GalleryFragment.this.mode == 0) {
                    GalleryFragment.this.selectedFolder = -1;
                    GalleryFragment.this.showPhotoList(false);
                    GalleryFragment.this.setFolderGridVisible(true);
                    GalleryFragment.this.onDataLoaded();
                } else if (GalleryFragment.this.mode == 1) {
                    GalleryFragment.this.selectedFolder = position;
                    GalleryFragment.this.showPhotoList(true);
                    GalleryFragment.this.setFolderGridVisible(false);
                    GalleryFragment.this.loadFolderPhotos(position);
                }
            }

        }
    };

    /**
     * Built once and reused. The confirm button reads mode when it is clicked, so a dialog first
     * built in folder mode deletes photos if it is shown again in photo mode.
     */
    public void showDeleteDialog() {
        if (this.deleteDialog == null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.gallery_delete_dialog_message);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    GalleryFragment.this.deleteDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    GalleryFragment.this.deleteSelected(GalleryFragment.this.mode);
                    GalleryFragment.this.deleteDialog.dismiss();
                }
            });
            this.deleteDialog = builder.create();
            // Back cancels the dialog, but a touch outside it does not.
            this.deleteDialog.setCancelable(true);
            this.deleteDialog.setCanceledOnTouchOutside(false);
            this.deleteDialog.show();
        } else {
            this.deleteDialog.show();
        }

    }

    /**
     * Mode 1 deletes the photo adapter's selected thumbnails from the opened folder; mode 0
     * deletes the files of the selected folders. Both show a progress dialog, update the cached
     * lists when done, and first refresh tab 0 if an affected folder lies under the export
     * directory.
     */
    private void deleteSelected(int mode) {
        if (mode == 1) {
            final ArrayList<ThumbnailBean> thumbnails = this.photoAdapter.getSelectedThumbnails();
            // Nothing happens when no photo is selected or the folder has no cached thumbnails.
            if (thumbnails.size() != 0) {
                Folder folder = (Folder) this.folders.get(this.selectedFolder);
                final ArrayList<ThumbnailBean> thumbs = folder.getThumbnails();
                if (thumbs == null)
                    return;
                // refresh tab 0 when the folder lies in the export directory
                if (folder.getPath().startsWith(ExportCounter.getExportDir())) {
                    if (this.gallery != null)
                        this.gallery.refreshTab(0);
                }
                (new AsyncTask<Void, Integer, ArrayList<ThumbnailBean>>() {
                    protected ArrayList<ThumbnailBean> doInBackground(Void... params) {
                        final ArrayList<ThumbnailBean> deleted = new ArrayList<>();
                        // Each file callback adds 1 to the progress, and only successful deletes
                        // are collected, so failed files stay in the folder's list. If a callback
                        // comes for each file, 5 selected with 1 failure fills the bar to 5 of 5
                        // and removes 4.
                        BitmapLoader.deleteFiles(GalleryFragment.this.activity, FileUtils.toPaths(thumbnails), new MediaScanListener<ThumbnailBean>() {
                            public void onItemProcessed(ThumbnailBean image, boolean success) {
                                publishProgress(new Integer[]{1});
                                if (success) {
                                    deleted.add(image);
                                }

                            }

                            public void onFinished(boolean success) {
                            }
                        }, false);
                        return deleted;
                    }

                    // Adds each published amount to the current progress instead of setting it.
                    protected void onProgressUpdate(Integer... values) {
                        int now = GalleryFragment.this.progressDialog.getProgress();
                        GalleryFragment.this.progressDialog.setProgress(now + values[0].intValue());
                        super.onProgressUpdate(values);
                    }

                    // The max is the number of selected photos. A reused dialog is dismissed and
                    // shown again with its title, max and progress reset.
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (GalleryFragment.this.progressDialog == null) {
                            GalleryFragment.this.progressDialog = new ProgressDialog(GalleryFragment.this.activity, 3);
                            GalleryFragment.this.progressDialog.setCancelable(false);
                            GalleryFragment.this.progressDialog.setCanceledOnTouchOutside(false);
                            GalleryFragment.this.progressDialog.setProgressStyle(1);
                            GalleryFragment.this.progressDialog.setMax(thumbnails.size());
                            GalleryFragment.this.progressDialog.setTitle(R.string.doing_delete);
                            GalleryFragment.this.progressDialog.setProgress(0);
                            GalleryFragment.this.progressDialog.show();
                        } else {
                            if (GalleryFragment.this.progressDialog.isShowing()) {
                                GalleryFragment.this.progressDialog.dismiss();
                            }

                            GalleryFragment.this.progressDialog.setTitle(R.string.doing_delete);
                            GalleryFragment.this.progressDialog.setMax(thumbnails.size());
                            GalleryFragment.this.progressDialog.show();
                            GalleryFragment.this.progressDialog.setProgress(0);
                        }

                    }

                    // Removes the deleted thumbnails from the folder's cached list and shows the
                    // empty view if none remain. It then rebuilds the 4-column sections and leaves
                    // edit mode, and sets loading so the next onDataLoaded reloads.
                    protected void onPostExecute(ArrayList<ThumbnailBean> thumbnailList) {
                        if (GalleryFragment.this.progressDialog.isShowing()) {
                            GalleryFragment.this.progressDialog.dismiss();
                        }
                        thumbs.removeAll(thumbnailList);
                        if (thumbs.size() == 0) {
                            GalleryFragment.this.getEmptyView().setVisibility(View.VISIBLE);
                        }

                        GalleryFragment.this.setLoading(true);
                        GalleryFragment.this.photoAdapter.clearSelection();
                        LinkedHashMap<String, Integer> indexMap = new LinkedHashMap<String, Integer>(5, 1.0F, false);
                        if (GalleryFragment.this.pageCursor == null)
                            GalleryFragment.this.pageCursor = new DateBean();
                        ArrayList<Object> items = GalleryFragment.this.activity.buildSections(thumbs, indexMap, GalleryFragment.this.pageCursor, 4);
                        GalleryFragment.this.photoAdapter.updateData(items, indexMap, GalleryFragment.this.pageCursor.getTime());
                        GalleryFragment.this.photoAdapter.setEditMode(false);
                        super.onPostExecute(thumbnailList);
                    }
                }).executeOnExecutor(AsyncTask.EXECUTOR, new Void[0]);
            }
        } else if (mode == 0) {
            // Sums the selected folders' counts as the progress maximum and notes whether any of
            // them lies under the export directory.
            final ArrayList<Folder> files = this.folderAdapter.getSelectedFolders();
            int size = files.size();
            if (size != 0) {
                boolean hasExportFolder;
                hasExportFolder = false;
                int filesCount = 0;
                Folder needJudgeF;
                for (int j = 0; j < size; j++) {
                    needJudgeF = (Folder) files.get(j);
                    // refresh tab 0 when a folder lies in the export directory
                    if (needJudgeF.getPath().startsWith(ExportCounter.getExportDir())) {
                        hasExportFolder = true;
                    }
                    filesCount += needJudgeF.getCount();
                }
                if (hasExportFolder) {
                    if (this.gallery != null)
                        this.gallery.refreshTab(0);
                }
                // The selection is cleared and selection mode left before the task runs; files was
                // taken before that happened.
                this.folderAdapter.clearSelection();
                this.folderAdapter.setSelectionMode(false);
                final int waitForUpdate = filesCount;
                (new AsyncTask<Void, Integer, ArrayList<Folder>>() {
                    protected ArrayList<Folder> doInBackground(Void... params) {
                        int N = files.size();
                        ArrayList<Folder> deleted = new ArrayList<>(N);

                        for (int i = 0; i < N; ++i) {
                            Folder bucket = (Folder) files.get(i);
                            // Progress gets 1 for each file callback, then whatever remains of the
                            // folder's count when onFinished is called.
                            final int count = bucket.getCount();
                            // A folder whose return value n reaches its count is counted as
                            // deleted; otherwise it stays with count - n and is marked selected.
                            // With counts 3 and 5 the max is 8. If the second folder sends 4
                            // callbacks, onFinished adds 5 - 4 = 1 so the bar still ends at 8, and
                            // a return of 4 leaves that folder with count 1.
                            int n = BitmapLoader.deleteFolderFiles(GalleryFragment.this.activity, bucket, new MediaScanListener<ThumbnailBean>() {
                                private int processed = 0;

                                public void onItemProcessed(ThumbnailBean image, boolean success) {
                                    processed++;
                                    publishProgress(new Integer[]{1});
                                }

                                public void onFinished(boolean success) {
                                    publishProgress(new Integer[]{Math.max(0, count - processed)});
                                }
                            });
                            if (n >= count) {
                                deleted.add(bucket);
                            } else {
                                bucket.setCount(count - n);
                                bucket.setSelected(true);
                            }
                        }

                        return deleted;
                    }

                    // Adds each published amount to the current progress.
                    protected void onProgressUpdate(Integer... values) {
                        int now = GalleryFragment.this.progressDialog.getProgress();
                        GalleryFragment.this.progressDialog.setProgress(now + values[0]);
                        super.onProgressUpdate(values);
                    }

                    // Same dialog reuse as the photo delete, with the summed folder counts as the
                    // max.
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (GalleryFragment.this.progressDialog == null) {
                            GalleryFragment.this.progressDialog = new ProgressDialog(GalleryFragment.this.activity, 3);
                            GalleryFragment.this.progressDialog.setCancelable(false);
                            GalleryFragment.this.progressDialog.setCanceledOnTouchOutside(false);
                            GalleryFragment.this.progressDialog.setProgressStyle(1);
                            GalleryFragment.this.progressDialog.setProgress(0);
                            GalleryFragment.this.progressDialog.setMax(waitForUpdate);
                            GalleryFragment.this.progressDialog.setTitle(R.string.doing_delete);
                            GalleryFragment.this.progressDialog.show();
                        } else {
                            if (GalleryFragment.this.progressDialog.isShowing()) {
                                GalleryFragment.this.progressDialog.dismiss();
                            }
                            GalleryFragment.this.progressDialog.setTitle(R.string.doing_delete);
                            GalleryFragment.this.progressDialog.setMax(waitForUpdate);
                            GalleryFragment.this.progressDialog.show();
                            GalleryFragment.this.progressDialog.setProgress(0);
                        }
                    }

                    protected void onPostExecute(ArrayList<Folder> result) {
                        super.onPostExecute(result);
                        // Removes fully deleted folders from the cached list and passes the list
                        // back to the adapter. The success toast appears only when every selected
                        // folder was fully deleted; otherwise the failure toast appears.
                        GalleryFragment.this.folders.removeAll(result);
                        if (GalleryFragment.this.folders.size() == 0) {
                            GalleryFragment.this.getEmptyView().setVisibility(View.VISIBLE);
                        }
                        GalleryFragment.this.folderAdapter.setFolders(GalleryFragment.this.folders);
                        if (GalleryFragment.this.progressDialog.isShowing()) {
                            GalleryFragment.this.progressDialog.dismiss();
                        }

                        if (result.size() == files.size()) {
                            Toast.makeText(GalleryFragment.this.activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GalleryFragment.this.activity, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).executeOnExecutor(AsyncTask.EXECUTOR, new Void[0]);
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // activity is set in onCreate, so a hint that arrives before onCreate is not passed on.
        // Shows the select bar (0 is View.VISIBLE) that a swipe from this page slid away.
        if (isVisibleToUser && this.activity != null) {
            this.activity.setSelectLayoutVisibility(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
