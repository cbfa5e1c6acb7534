/*
 * Shows the loaded media thumbnails in a sectioned list, with a share panel and a delete flow for
 * the thumbnails selected in the adapter. A load starts from onDataLoaded, onPostLoad or reload.
 * An AsyncTask picks a BitmapLoader query from the activity's entrance code, and the activity then
 * turns the result and any ready flow ads into rows for one reused ListGridAdapter. The share
 * panel and the empty view are inflated from ViewStubs on first use and are only shown or hidden
 * after that. Deletion runs in the background behind a progress dialog, then trims the thumbnail
 * list and rebuilds the rows without ads.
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

import androidx.appcompat.app.AlertDialog;

import com.syneno.R;
import com.syneno.app.BaseEditorActivity;
import com.syneno.bean.DateBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.gallery.ui.ad.FlowAdManager;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.share.ShareHelper;
import com.syneno.function.share.ui.ShareImageArrayAdapter;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.function.util.BitmapLoader;
import com.syneno.media.MediaScanListener;
import com.syneno.ui.flow.ad.FlowAdItem;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.FileUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GalleryFragment2 extends BaseEditorActivity {

	private GalleryActivity activity;
	private View rootView;
	private int funType;
	
	private TutorialLocalDataBean tutorialData;

	private ListView listView;
	/**
	 * Last loaded thumbnails; deleteSelected removes deleted entries from this same list, and
	 * getItemCount reads its size.
	 */
	private ArrayList<ThumbnailBean> thumbnails;
	/**
	 * Rows built by the activity from the thumbnails and flow ads, then handed to gridAdapter.
	 */
	private ArrayList<Object> galleryItems;
	private ListGridAdapter gridAdapter;
	
	private AlertDialog deleteDialog;
	
	private GridView shareGridView;
	private ShareImageArrayAdapter shareAdapter;
	private View shadeView;
	private View shareLayout;
	
	private ProgressDialog progressDialog;
	
	private View emptyView;
	/**
	 * Created lazily on the first load or delete and then reused; its time is passed to the
	 * adapter with each data update.
	 */
	private DateBean config;

	/**
	 * The two argument keys written here are the ones onCreate reads back; the type later becomes
	 * the adapter's page type.
	 */
	public static GalleryFragment2 newInstance(int type, TutorialLocalDataBean tutorialData) {
		GalleryFragment2 galleryFragment2 = new GalleryFragment2();
		
		Bundle bundle = new Bundle();
		bundle.putInt("fun_type", type);
		bundle.putSerializable("guide_data", tutorialData);
		
		galleryFragment2.setArguments(bundle);
		return galleryFragment2;
	}
	
	/**
	 * Call before the view is created: onCreateView selects tab 0 only if the page listener is
	 * set, and the adapter takes the selection listener only when it is first built.
	 */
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
		View view = inflater.inflate(R.layout.fragment_gallery, container, false);
		bindViews(view);
		
		// Both flags are set here, so the first onDataLoaded call passes its gate and starts a
		// load.
		selected = true;
		setLoading(true);

		// Ads must be fetched before the first load, because the load passes flowAds to the row
		// builder.
		loadAd();
		
		if(gallery != null) {
			gallery.selectTab(0);
		}
		return view;
	}
	
	
	@Override
	public boolean handleKey(int keyCode, KeyEvent event) {
		
		if(isAdded() && keyCode == KeyEvent.KEYCODE_BACK) {
			if(shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
				shareLayout.setVisibility(View.GONE);
				shadeView.setVisibility(View.GONE);
				return true;
			} else {
				if(gridAdapter != null && gridAdapter.isEditMode()){
					activity.exitListSelectMode(gridAdapter);
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// need_refresh 1 only reloads this list, while 4 and 5 also ask the page listener to
		// refresh tab 1. Any other value, or a missing extra (read as 0), changes nothing.
		if(requestCode == 101 && data != null) {
			int needFresh = data.getIntExtra("need_refresh", 0);
			if(needFresh == 1) {
				// Setting loading first makes onDataLoaded pass its gate even though the adapter
				// already exists.
				setLoading(true);
				onDataLoaded();
			} else if(needFresh == 5) {
				setLoading(true);
				onDataLoaded();
				if (gallery != null) {
					gallery.refreshTab(1);
				}
			} else if(needFresh == 4) {
				setLoading(true);
				onDataLoaded();
				if (gallery != null) {
					gallery.refreshTab(1);
				}
			}
		}
	}

	private void bindViews(View view) {
		this.rootView = view;
		this.listView = (ListView) view.findViewById(R.id.list);
		this.shadeView = view.findViewById(R.id.shade);
	}
	
	private void showShareLayout() {
		// The first call inflates the stub. If the stub is gone because it was inflated earlier,
		// the layout is looked up by its own id instead. Listeners are wired only on this first
		// setup.
		if (this.shareLayout == null) {
			ViewStub stub = (ViewStub)this.rootView.findViewById(R.id.share_iamge_viewstub_id);
			if(stub == null) {
				this.shareLayout = this.rootView.findViewById(R.id.share_iamge_layout_id);
			} else {
				shareLayout = stub.inflate();
			}
			
			this.shareGridView = (GridView) this.shareLayout.findViewById(R.id.share_gridview);
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) this.shareGridView.getLayoutParams();
			// Sizes the grid to two thirds of the screen minus the label height. For example, a
			// 1920 px screen with a 48 px label gives 1280 - 48 = 1232 px.
			lp.height = BitmapLoader.screenHeight * 2 / 3 - this.activity.getResources().getDimensionPixelSize(R.dimen.share_textview_height);
			this.shareGridView.setLayoutParams(lp);
			
			this.shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (view instanceof ShareImageItem) {
						ShareImageItem item = (ShareImageItem) view;
						ShareImageItem.ItemData data = item.getItemData();
						// Only reached for an installed target. After any share attempt the panel
						// closes and edit mode ends, whether or not the share succeeded; a false
						// result shows the same toast as a missing app.
						if (!ShareHelper.isInstalled(activity, data.getName())) {
							Toast.makeText(activity, R.string.not_install, Toast.LENGTH_SHORT).show();
						} else {
							// The last argument is true only when the activity's media type is 1.
							boolean result = ShareHelper.shareTo(activity, data.getName(), data.getPath(), collectUris(), activity.getMediaType() == 1);
							gridAdapter.setEditMode(false);
							shareLayout.setVisibility(View.GONE);
							shadeView.setVisibility(View.GONE);
							if (!result) {
								Toast.makeText(activity, R.string.not_install, Toast.LENGTH_SHORT).show();
							}
						}
						item.getItemData().getPath();
					}
				}
			});

			this.shadeView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					shareLayout.setVisibility(View.GONE);
					shadeView.setVisibility(View.GONE);
					return true;
				}
			});
		}
		
		shareLayout.setVisibility(View.VISIBLE);
		shadeView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Closes the share panel; GalleryActivity calls it before a delete, select-all or tab switch,
	 * so the selection stays.
	 */
	public void resetSelectState() {
		if (shareLayout != null) {
			shareLayout.setVisibility(View.GONE);
			shadeView.setVisibility(View.GONE);
		}
	}

	/**
	 * shareGridView exists only after showShareLayout, so onViewSelected calls that first. The
	 * adapter is built once, and later calls swap in a fresh item list.
	 */
	private void updateShareGrid(int mediaType) {
		if (shareAdapter == null) {
			shareAdapter = new ShareImageArrayAdapter(activity, ShareHelper.getShareItems(activity, mediaType, true, true));
			shareGridView.setAdapter(shareAdapter);
		} else {
			shareAdapter.setItems(ShareHelper.getShareItems(activity, mediaType, true, true));
			shareAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the URIs of the adapter's selected thumbnails, in the order the adapter returns
	 * them.
	 */
	private ArrayList<Uri> collectUris() {
		ArrayList<ThumbnailBean> thumbnails = gridAdapter.getSelectedThumbnails();
		final int size = thumbnails.size();
		ArrayList<Uri> result = new ArrayList<Uri>(size);
		for (int i = 0; i < size; i++) {
			result.add(thumbnails.get(i).getUri());
		}
		return result;
	}
	
	@Override
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public void onDataLoaded() {
		// A load runs only while selected, and only when there is no adapter yet or loading was
		// set. Clearing the flag before starting means repeated calls start no second load until
		// something sets loading again.
		if ((gridAdapter == null || loading) && selected) {
			setLoading(false);
			loadThumbnails().executeOnExecutor(AsyncTask.EXECUTOR, new String[] {null, activity.computeEntranceCode()});
		}
	}
	
	@Override
	public void onPostLoad() {
		if(activity == null) {
			return ;
		}
		
		setLoading(false);
		loadThumbnails().executeOnExecutor(AsyncTask.EXECUTOR, new String[] {null, activity.computeEntranceCode()});
	}
	
	public AsyncTask<String, Integer, ArrayList<ThumbnailBean>> loadThumbnails() {
		return new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {

			@Override
			protected ArrayList<ThumbnailBean> doInBackground(String... params) {
				return loadInBackground(params);
			}

			protected ArrayList<ThumbnailBean> loadInBackground(String... params) {

				// params[0] is passed as null by both callers. Types 1 and 4 run the same bucket
				// query, and any other type leaves the result null, which shows the empty view.
				int loadType = Integer.valueOf(params[1]);

				ArrayList<ThumbnailBean> thumbnailsAll = null;
				if(loadType == 0) {
					thumbnailsAll = BitmapLoader.loadAll(activity, params[0]);
				} else if(loadType == 1) {
					thumbnailsAll = BitmapLoader.loadImagesInBucket(activity, params[0]);
				} else if(loadType == 2) {
					thumbnailsAll = BitmapLoader.loadRecent(activity, params[0]);
				} else if(loadType == 3) {
					thumbnailsAll = BitmapLoader.loadCamera(activity, params[0]);
				} else if(loadType == 4) {
					thumbnailsAll = BitmapLoader.loadImagesInBucket(activity, params[0]);
				}

				return thumbnailsAll;
			}

			@Override
			protected void onPostExecute(ArrayList<ThumbnailBean> result) {

				// A null or empty result only shows the empty view. The earlier thumbnails and
				// adapter data are kept.
				if(result == null || result.size() == 0){
					showEmptyView().setVisibility(View.VISIBLE);
					return;
				}

				if(emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				
				 thumbnails = result;
				
				// accessOrder false keeps insertion order, so buildSectionsWithAds fills the map in date
				// order.
				LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>(5, 1f, false);
				
				if(config == null) {
					config = new DateBean();
				}
				galleryItems = activity.buildSectionsWithAds(result, map, config, 4, flowAds);

				// The adapter is built once with mode 0, the page type, tutorial data and
				// selection listener. Later loads only replace its data, and the adapter is set on
				// the list each time.
				if (gridAdapter == null) {
					gridAdapter = new ListGridAdapter(galleryItems, map, 4, activity, config.getTime());
					gridAdapter.setMode(0);
					gridAdapter.setPageType(funType);
					gridAdapter.setTutorialData(tutorialData);
					gridAdapter.setSelectionListener(adapter);
				} else {
					gridAdapter.updateData(galleryItems, map, config.getTime());
				}
				
				if(listView != null) {
					listView.setAdapter(gridAdapter);
				}
			}

		};

	}
	
	public void showDeleteDialog() {
		// The dialog is built on first use and reused afterwards. It can be cancelled with back
		// but not by touching outside it.
		if (deleteDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.gallery_delete_dialog_message);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delete starts before the dismiss; deleteSelected itself returns at once
					// when nothing is selected.
					deleteSelected();
					deleteDialog.dismiss();
				}
			});
			deleteDialog = builder.create();
			deleteDialog.setCancelable(true);
			deleteDialog.setCanceledOnTouchOutside(false);
			deleteDialog.show();
		} else {
			deleteDialog.show();
		}
	}
	
	private void deleteSelected() {
		// The selected list is taken once here, and its size is the expected count used to judge
		// success afterwards.
		final ArrayList<ThumbnailBean> selectedList = gridAdapter.getSelectedThumbnails();
		final int count = selectedList.size();
		
		if(count == 0) {
			return;
		}
		
		new AsyncTask<Void, Integer, ArrayList<ThumbnailBean>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// A reused dialog is dismissed and reset so that its maximum matches the new
				// selection and its progress starts again at 0.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(activity, 3);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setProgressStyle(1);
					progressDialog.setMax(selectedList.size());
					progressDialog.setTitle(R.string.doing_delete);
					progressDialog.setProgress(0);
					progressDialog.show();
				} else {
					dismissProgress();
					progressDialog.setTitle(R.string.doing_delete);
					progressDialog.setMax(selectedList.size());
					progressDialog.show();
					progressDialog.setProgress(0);
				}
			}

			// 执行线程任务时调用此方法
			@Override
			protected void onProgressUpdate(Integer... progress) {
				// Each processed file adds 1 whether or not it was deleted, so the bar reaches its
				// maximum once every file is processed.
				progressDialog.setProgress(progressDialog.getProgress() + progress[0]);
				super.onProgressUpdate(progress);
			}
			
			@Override
			protected ArrayList<ThumbnailBean> doInBackground(Void... params) {
				// Only files reported as deleted are collected. The returned list is what gets
				// removed from thumbnails.
				final ArrayList<ThumbnailBean> list = new ArrayList<ThumbnailBean>();
				ArrayList<String> pathes = FileUtils.toPaths(selectedList);
				BitmapLoader.deleteFiles(activity, pathes, new MediaScanListener<ThumbnailBean>() {
					@Override
					public void onFinished(boolean succeed) {
					}

					@Override
					public void onItemProcessed(ThumbnailBean t, boolean succeed) {
						publishProgress(1);// 发布更新信息
						if (succeed) {
							list.add(t);
						}
					}
				}, true);
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<ThumbnailBean> result) {
				dismissProgress();
				// Success needs every selected file deleted. For example, 5 selected and 4 deleted
				// shows the failure toast, and only those 4 leave the list.
				if (result.size() == count) {
					Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, R.string.delete_fail, Toast.LENGTH_SHORT).show();
				}
				
				if (gallery != null) {
					gallery.refreshTab(1);
				}
				
				thumbnails.removeAll(result);
				if(thumbnails.size() == 0) {
					showEmptyView().setVisibility(View.VISIBLE);
				}
				gridAdapter.clearSelection();
				
				LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>(5, 1f, false);
				if(config == null) {
					config = new DateBean();
				}
				// Rows are rebuilt with buildSections rather than buildSectionsWithAds, so no ads
				// are passed in after a delete.
				ArrayList<Object> list = activity.buildSections(thumbnails, map, config, 4);
				
				gridAdapter.updateData(list, map, config.getTime());
				gridAdapter.setEditMode(false);
				
				super.onPostExecute(result);
			}

		}.executeOnExecutor(AsyncTask.EXECUTOR);
	}
	
	@Override
	public void onThumbnailSelected(ThumbnailBean thumbnail, int position) {
		
	}

	@Override
	public ListGridAdapter getAdapter() {
		return gridAdapter;
	}


	@Override
	public boolean onViewLongClick(View v) {
		return false;
	}
	
	@Override
	public void reload() {
		if(isAdded()) {
			onDataLoaded();
		}
	}

	@Override
	public int getItemCount() {
		return thumbnails.size();
	}

	@Override
	public void onPrimaryClick(View v) {
		
		// Any open share panel is closed first. Then the press either leaves selection mode or,
		// outside edit mode or before the adapter exists, finishes the activity.
		if(shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
			shareLayout.setVisibility(View.GONE);
			shadeView.setVisibility(View.GONE);
		}
		
		if(gridAdapter != null){
			if (gridAdapter.isEditMode()) {
				activity.exitListSelectMode(gridAdapter);
			} else {
				activity.finish();
			}
		} else {
			activity.finish();
		}
	}

	@Override
	public void onViewSelected(View v) {
		showShareLayout();
		updateShareGrid(activity.getMediaType());
	}
	
	@Override
	public void onSecondaryClick(View v) {
		showDeleteDialog();
	}
	
	private View showEmptyView() {
		// Like the share panel, the empty view is inflated from its stub once and found by its
		// layout id after that. Texts and button visibility are set only on that first lookup.
		if(emptyView == null) {
			ViewStub stub = (ViewStub)this.rootView.findViewById(R.id.empty_gallery_viewstub_id);
			if(stub != null) {
				this.emptyView = stub.inflate();
			} else {
				emptyView = this.rootView.findViewById(R.id.empty_gallery_layout_id);
			}
			
			if(emptyView != null) {
				TextView title = (TextView) emptyView.findViewById(R.id.empty_title);
				TextView empty_content = (TextView) emptyView.findViewById(R.id.empty_content);
				View button = emptyView.findViewById(R.id.empty_bt);

				title.setText(R.string.gallery_empty_title);
				empty_content.setText(R.string.gallery_empty_content);

				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
			}
		}
		
		return this.emptyView;
	}
	
	public void hideShareLayout() {
		// Acts only while the shade is visible, hiding the panel when it has been created.
		if(shadeView != null && shadeView.getVisibility() == View.VISIBLE) {
			if(shareLayout != null) {
				shareLayout.setVisibility(View.GONE);
			}
			if(shadeView != null) {
				shadeView.setVisibility(View.GONE);
			}
		}
	}
	
	private void dismissProgress() {
		// Any Throwable is swallowed, including the NullPointerException thrown if no dialog was
		// ever created, so callers go on to their next step.
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Throwable e) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseAds();
	}
	
	private static final String FLOW_AD_ADPOS = "ad4";
	private static final String FLOW_AD_AMOUNT = "";
	private static final String FLOW_AD_SHOWSCENE = "galleryflow";
	private FlowAdManager flowAd;
	private List<FlowAdItem> flowAds = new ArrayList<>();
	
	/**
	 * The manager is created once. Ads are taken only when it reports ready; otherwise flowAds
	 * keeps its earlier value, which starts as an empty list.
	 */
	private void loadAd() {
		if(flowAd == null) {
			flowAd = FlowAdManager.create(FLOW_AD_SHOWSCENE, FLOW_AD_ADPOS, FLOW_AD_AMOUNT, 0);
		}
		if(!flowAd.isReady()) {
			return;
		}
		flowAds = flowAd.getAds();
	}
	
	/**
	 * Each ad is released before the list is cleared. The manager is nulled so that a later loadAd
	 * creates a new one.
	 */
	private void releaseAds() {
		if(flowAds != null) {
			for(FlowAdItem ad : flowAds) {
				ad.release();
			}
			flowAds.clear();
		}
		if(flowAd != null) {
			flowAd.release();
			flowAd = null;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On becoming visible the page selects tab 0 again through the activity, the same tab
		// onCreateView selects through the page listener.
		if(isVisibleToUser && activity != null) {
			activity.selectTab(0);
		}
	}
}
