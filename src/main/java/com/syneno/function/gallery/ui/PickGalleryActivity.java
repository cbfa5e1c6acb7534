/*
 * Lets the user browse image folders, open one, pick photos from it, and hand the picked photos
 * back to the calling activity as a result. launch starts the screen for a result; onCreate shows
 * the folder grid and runs the folder-loading task. Tapping a folder goes through modeListener
 * into photos mode, where loadFolder fetches that folder's thumbnails off the main thread and
 * groupByDate splits them into date sections and rows for the list adapter. mode,
 * selectedFolderIndex, folderList, gridAdapter and currentDate are shared between these paths, and
 * the Next button returns whatever the grid adapter reports as selected.
 */
package com.syneno.function.gallery.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.android.absbase.ui.widget.RippleRelativeLayout;
import com.android.absbase.ui.widget.RippleTextView;
import com.android.absbase.utils.ToastUtils;
import com.syneno.R;
import com.syneno.app.Base2Activity;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DateBean;
import com.syneno.bean.EncodedPhoto;
import com.syneno.bean.Folder;
import com.syneno.bean.SectionItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.ui.adapter.pick.PickFolderListAdapter;
import com.syneno.function.gallery.ui.adapter.pick.PickListGridAdapter;
import com.syneno.function.util.BitmapLoader;
import com.syneno.glide.GlideImageLoader;
import com.syneno.stats.ExportCounter;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PickGalleryActivity extends Base2Activity implements View.OnClickListener {

    /**
     * Read once, from the application context, when the class is first loaded, so they keep the
     * language that was active at that moment; the instance keys further down copy these values.
     */
    public static String todayLabel = AppContext.getContext().getString(R.string.today);
    public static String yesterdayLabel = AppContext.getContext().getString(R.string.yesterday);
    public static String thisMonthLabel = AppContext.getContext().getString(R.string.this_month);

    /**
     * The "now" reference that groupByDate compares against, and whose time is also passed to the
     * grid adapter; groupByDate resets it to the current time on every call.
     */
    private DateBean currentDate;

    public static void launch(Activity activity, int requestCode) {
        Intent picIntent = new Intent("intent_action_change_image_to_collage");
        picIntent.setComponent(new ComponentName(activity, PickGalleryActivity.class));
        picIntent.setType("image/*");
        activity.startActivityForResult(picIntent, requestCode);
    }

    private ImageView backButton;
    private TextView cancelView;
    private HorizontalScrollView selectedScrollView;
    private TextView nextButton;
    private LinearLayout selectedLayout;
    private RippleRelativeLayout nextContainer;
    private TextView titleView;
    private RippleTextView badgeView;
    private PickGalleryActivity activity;

    /**
     * Holds MODE_FOLDERS (2) or MODE_PHOTOS (3); onBackPressed, onClick and reloadData all branch
     * on it, so it must match whichever container is visible.
     */
    private int mode = 2;
    /**
     * Position in folderList of the folder being shown in photos mode, or -1 while folders are
     * shown.
     */
    private int selectedFolderIndex = -1;
    private ArrayList<Folder> folderList;

    /**
     * The order matters: the grid stub is inflated and gridView is set before the folder task can
     * finish and attach its adapter. activity is assigned before reloadData because the background
     * task loads through it. With an empty selection, the final updateNextState hides the
     * selection strip, because selectionVisible starts out true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_gallery);
        initViews();
        mode = MODE_FOLDERS;
        activity = this;
        showPhotoGrid(true);
        reloadData();
        updateNextState();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        cancelView = (TextView) findViewById(R.id.cancel);
        selectedScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        selectedLayout = (LinearLayout) findViewById(R.id.scrollView_layout);
        nextButton = (TextView) findViewById(R.id.select_next);
        nextContainer = (RippleRelativeLayout) findViewById(R.id.rl_btn_next_container);
        titleView = (TextView) findViewById(R.id.top_title);

        final int grayColor = getResources().getColor(R.color.default_btn_color_filter);
        backButton.setColorFilter(grayColor);

        nextContainer.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        ViewUtils.applyTypeface(nextButton);
        nextButton.setCompoundDrawables(null, null, null, null);
    }

    private View photoGridContainer;

    /**
     * Inflates the grid stub only on first use; gridView is assigned only here, so the folder
     * adapter cannot be attached until this has run once with true.
     */
    private void showPhotoGrid(boolean show) {
        if (show) {
            if (photoGridContainer == null) {
                ViewStub vs = (ViewStub) findViewById(R.id.photo_grid_viewstub_id);
                photoGridContainer = vs.inflate();
                gridView = (GridView) photoGridContainer.findViewById(R.id.folder_gridview);
            }
            photoGridContainer.setVisibility(View.VISIBLE);
        } else {
            if (photoGridContainer != null) {
                photoGridContainer.setVisibility(View.GONE);
            }
        }
    }

    private static final int MODE_FOLDERS = 2;
    private static final int MODE_PHOTOS = 3;
    /**
     * Row width used both for splitting photos into rows in groupByDate and for building both
     * adapters.
     */
    private final int gridColumns = 4;

    private PickFolderListAdapter folderAdapter;
    private PickListGridAdapter gridAdapter;
    private GridView gridView;

    /**
     * Section keys stored in SectionItem headers, next to the GalleryActivity texts that are used
     * as keys in the counts map.
     */
    private String todayKey = todayLabel;
    private String yesterdayKey = yesterdayLabel;
    private String thisMonthKey = thisMonthLabel;

    /**
     * True while the selected-photo strip is shown; updateNextState animates only when this flag
     * changes, so repeated calls with the same selection size do not replay the slide.
     */
    private boolean selectionVisible = true;

    public int pageSize = 30;


    /**
     * Builds a flat list that alternates a SectionItem header with one or more ArrayList rows of
     * at most colWidth thumbnails each. countsRef receives, for each section text, the number of
     * photos in that section, and for text + "_" + adTag the fourth element returned by
     * collectRun. Sections are built from consecutive items only: the list is never sorted, so an
     * item whose date matches an earlier section but arrives later opens a new section.
     */
    public ArrayList<Object> groupByDate(ArrayList<ThumbnailBean> data, HashMap<String, Integer>
            countsRef, DateBean dateRef, int colWidth) {

        ArrayList<Object> resultData = new ArrayList<>();

        int length = data.size();
        // Empty input returns an empty list and leaves countsRef and dateRef untouched.
        if (length == 0) {
            return resultData;
        }

        int index = 0;
        ThumbnailBean thumb = data.get(index);
        DateBean compareDate = new DateBean(thumb.getDate());
        // Overwrites the caller's DateBean with the current time, so every comparison below is
        // relative to this moment.
        dateRef.setTime(System.currentTimeMillis());
        // Exactly 86,400,000 ms before now, i.e. 24 hours back; isSameDay then decides whether an
        // item falls on the previous calendar day.
        DateBean yesterdayDate = new DateBean(dateRef.getTime() - 24 * 60 * 60 * 1000);

        boolean isTodays = false;
        boolean isYesterday = false;
        boolean isThisWeek = false;

        // The first item's header is chosen in priority order: today, within the last 7 days
        // (labelled by weekday), this month, otherwise by month text. Only the today and week
        // cases set flags that select a stage below.
        if (compareDate.isSameDay(dateRef)) {
            isTodays = true;
            resultData.add(new SectionItem(todayKey, GalleryActivity.todayText));
        } else if (compareDate.isWithinDays(dateRef, 7)) {
            isThisWeek = true;
            resultData.add(new SectionItem(compareDate.getWeekdayText()));
        } else if (compareDate.isSameMonth(dateRef)) {
            resultData.add(new SectionItem(thisMonthKey, GalleryActivity.thisMonthText));
        } else {
            resultData.add(new SectionItem(compareDate.getMonthText()));
        }

        // The first item opens the first row, so every later run begins by extending a non-empty
        // row.
        ArrayList<ThumbnailBean> children = new ArrayList<>();
        resultData.add(children);
        children.add(thumb);
        index++;
        // Row fill of the current row; the first item already occupies one slot.
        int currentWidth = 1;

        // set when a run below has reached the end of the data
        boolean todayDone = false;
        boolean yesterdayDone = false;
        boolean weekDone = false;

        // collect today's data
        int todayCount = 0;
        // Stage one: gathers the run of today's photos, then opens the header and first row of
        // whatever section follows.
        if (isTodays) {
            // Type 1 compares by day. temp[0] is the next unread index, temp[1] the run size
            // including the item already placed, temp[2] the passed-in count, temp[3] the tag
            // count.
            int[] temp = collectRun(data, countsRef, compareDate, colWidth, resultData, index,
                    currentWidth, todayCount, 1);
            index = temp[0];
            todayCount = temp[2];

            // The run's size goes under the section key, and element 3 of the result goes under
            // that key plus "_" plus adTag.
            countsRef.put(GalleryActivity.todayText, temp[1]);
            countsRef.put(GalleryActivity.todayText + "_" + GalleryActivity.adTag, temp[3]);

            // If today's run used up the data, nothing further is built; this flag blocks the
            // month stage below.
            if (index >= length) {
                todayDone = true;
            } else {
                currentWidth = 1;
                thumb = data.get(index);
                compareDate = new DateBean(thumb.getDate());

                // The item after today's run is checked against the previous calendar day first;
                // if it is neither yesterday nor within 7 days, no flag is set and the month stage
                // takes over using this item's date.
                if (compareDate.isSameDay(yesterdayDate)) {
                    isYesterday = true;
                    resultData.add(new SectionItem(yesterdayKey, GalleryActivity.yesterdayText));
                } else if (compareDate.isWithinDays(dateRef, 7)) {
                    isThisWeek = true;
                    resultData.add(new SectionItem(compareDate.getWeekdayText()));
                } else if (compareDate.isSameMonth(dateRef)) {
                    resultData.add(new SectionItem(thisMonthKey, GalleryActivity
                            .thisMonthText));
                } else {
                    resultData.add(new SectionItem(compareDate.getMonthText()));
                }

                children = new ArrayList<>();
                resultData.add(children);
                children.add(data.get(index));
                currentWidth++;

                index++;
            }
        }

        // collect yesterday's data
        int yesterdayCount = 0;
        // Stage two runs only when the header after today was yesterday; the counts are stored
        // under the yesterday text.
        if (isYesterday) {
            int[] temp = collectRun(data, countsRef, compareDate, colWidth, resultData, currentWidth,
                    index, yesterdayCount, 1);
            index = temp[0];
            yesterdayCount = temp[2];

            countsRef.put(GalleryActivity.yesterdayText, temp[1]);
            countsRef.put(GalleryActivity.yesterdayText + "_" + GalleryActivity.adTag,
                    temp[3]);

            if (index >= length) {
                yesterdayDone = true;
            } else {
                thumb = data.get(index);
                compareDate = new DateBean(thumb.getDate());

                // Yesterday is no longer a candidate here, so the next item is labelled by
                // weekday, by this month, or by month text.
                if (compareDate.isWithinDays(dateRef, 7)) {
                    isThisWeek = true;
                    resultData.add(new SectionItem(compareDate.getWeekdayText()));
                } else if (compareDate.isSameMonth(dateRef)) {
                    resultData.add(new SectionItem(thisMonthKey, GalleryActivity.thisMonthText));
                } else {
                    resultData.add(new SectionItem(compareDate.getMonthText()));
                }

                children = new ArrayList<>();
                resultData.add(children);
                children.add(data.get(index));
                currentWidth++;

                index++;
            }
        }

        // collect weekly data
        int weeklyCount = 0;
        // Stage three: one section per weekday while items stay within 7 days. weekDone stays true
        // only if the data runs out inside this loop, and that is what skips the month stage.
        if (!yesterdayDone && isThisWeek) {
            weekDone = true;
            // Each pass collects one day's run, stores its count under the weekday text, and then
            // inspects the first item of the next run.
            while (index < length) {
                int[] temp = collectRun(data, countsRef, compareDate, colWidth, resultData,
                        currentWidth, index, weeklyCount, 1);
                index = temp[0];
                weeklyCount = temp[2];

                countsRef.put(compareDate.getWeekdayText(), temp[1]);
                countsRef.put(compareDate.getWeekdayText() + "_" + GalleryActivity.adTag, temp[3]);

                if (index >= length) {
                    break;
                }

                thumb = data.get(index);
                compareDate = new DateBean(thumb.getDate());

                // Another day within the week gets a weekday header and falls through to open its
                // row below, and the loop continues.
                if (compareDate.isWithinDays(dateRef, 7)) {
                    resultData.add(new SectionItem(compareDate.getWeekdayText()));
                } else if (compareDate.isSameMonth(dateRef)) {
                    resultData.add(new SectionItem(thisMonthKey, GalleryActivity.thisMonthText));
                    children = new ArrayList<>();
                    resultData.add(children);
                    children.add(data.get(index));
                    currentWidth++;

                    index++;
                    weekDone = false;
                    break;
                } else {
                    resultData.add(new SectionItem(compareDate.getMonthText()));
                    children = new ArrayList<>();
                    resultData.add(children);
                    children.add(data.get(index));
                    currentWidth++;

                    index++;
                    weekDone = false;
                    break;
                }

                // Shared row opening for the next weekday section; it is reached only from the
                // weekday branch, because both other branches break.
                children = new ArrayList<>();
                resultData.add(children);
                children.add(data.get(index));

                currentWidth++;
                index++;
            }
        }

        // Stage four: month-level sections, entered whenever none of the earlier stages consumed
        // all the data. compareDate then holds the date of the item that opened the current
        // section.
        if (!todayDone && !yesterdayDone && !weekDone) {
            boolean monthCounted = false;
            while (index < length) {
                // Type 2 compares by month, so all consecutive photos of one month go into a
                // single section.
                int[] temp = collectRun(data, countsRef, compareDate, colWidth, resultData, currentWidth,
                        index, 0, 2);
                index = temp[0];

                if (compareDate.isSameMonth(dateRef)) {
                    countsRef.put(GalleryActivity.thisMonthText, temp[1]);
                    countsRef.put(GalleryActivity.thisMonthText + "_" + GalleryActivity.adTag,
                            temp[3]);
                } else {
                    countsRef.put(compareDate.getMonthText(), temp[1]);
                    countsRef.put(compareDate.getMonthText() + "_" + GalleryActivity.adTag, temp[3]);
                }

                if (index >= length) {
                    monthCounted = true;
                    break;
                } else {
                    thumb = data.get(index);
                    compareDate = new DateBean(thumb.getDate());

                    // Every section after the first in this stage is labelled with its month text.
                    resultData.add(new SectionItem(compareDate.getMonthText()));

                    children = new ArrayList<>();
                    resultData.add(children);
                    children.add(data.get(index));
                    currentWidth++;

                    index++;
                }
            }

            // Reached when the loop never ran because the section's opening item was the last one.
            // Example: one photo from an older month gets its header, index becomes 1 and equals
            // the length, so its month text is stored with count 1.
            if (!monthCounted && compareDate.isSameMonth(dateRef)) {
                countsRef.put(GalleryActivity.thisMonthText, 1);
            } else if (!monthCounted) {
                countsRef.put(compareDate.getMonthText(), 1);
            }
        }

        return resultData;
    }

    /**
     * Appends consecutive items that match dateCompare (same day for type 1, same month for type
     * 2), starting at startIndex, and splits them into rows of columnCount. It stops at the first
     * item that does not match, without consuming it, so the caller can start a new section there.
     */
    private int[] collectRun(ArrayList<ThumbnailBean> data, HashMap<String, Integer> countsRef, DateBean
            dateCompare, int columnCount, ArrayList<Object> resultData, int rowIndex, int startIndex, int
                                     currentCount, int type) {
        ArrayList<ThumbnailBean> children;
        // Continues the row the caller just appended; if the last element is a header instead, the
        // first item goes into a new list that is not added to resultData.
        Object obj = resultData.get(resultData.size() - 1);
        if (obj instanceof ArrayList<?>) {
            children = (ArrayList<ThumbnailBean>) obj;
        } else {
            children = new ArrayList<>();
        }

        ThumbnailBean thumb;
        DateBean thumbDate;
        int index = startIndex;
        int length = data.size();
        // Starts at 1 to count the item the caller already placed in the row.
        int thisCount = 1;
        int currentWidth = 1;

        while (index < length) {
            thumb = data.get(index);
            thumbDate = new DateBean(thumb.getDate());

            boolean sameDate = false;
            if (type == 1 && thumbDate.isSameDay(dateCompare)) {
                sameDate = true;
            } else if (type == 2 && thumbDate.isSameMonth(dateCompare)) {
                sameDate = true;
            }

            if (sameDate) {
                // Row fill also starts at 1 for that item. With columnCount 4: three more matches
                // fill the row to 4, and the next match opens a new row, reset to 0 and then
                // raised to 1.
                if (currentWidth < columnCount) {
                    children.add(thumb);
                } else {
                    children = new ArrayList<>();
                    resultData.add(children);
                    children.add(thumb);
                    currentWidth = 0;
                }

                currentWidth++;

                thisCount++;
                index++;
            } else {
                break;
            }
        }

        // Element 2 is currentCount passed back unchanged and element 3 is always 0; the caller
        // stores element 3 under each "_" + adTag key.
        return new int[]{index, thisCount, currentCount, 0};
    }

    /**
     * Shows the folder at folderIndex in the photo list. Cached thumbnails are grouped
     * synchronously; otherwise they are loaded in the background first. folderIndex must be a
     * valid position in folderList.
     */
    public void loadFolder(final int folderIndex) {
        if (folderList == null) {
            return;
        }

        final Folder folder = folderList.get(folderIndex);
        // Loads when nothing is cached yet or when the folder reports that it needs a reload.
        if (folder.getThumbnails() == null || folder.getThumbnails().size() == 0 || folder.needsReload()) {
            // Clears an existing adapter with empty data before the load starts, so the previous
            // folder's photos are not shown while this one loads.
            if (gridAdapter != null) {
                folder.getPath().startsWith(ExportCounter.getExportDir());

                LinkedHashMap<String, Integer> sectionCounts = new LinkedHashMap<>
                        (5, 1, false);
                ArrayList<Object> gridSelectedItem = new ArrayList<>();
                currentDate = new DateBean(System.currentTimeMillis());
                gridAdapter.updateData(gridSelectedItem, sectionCounts, currentDate.getTime());
            }

            // The string parameter picks the loader; this call always passes "0", which loads the
            // images in the folder's bucket.
            new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {

                @Override
                protected ArrayList<ThumbnailBean> doInBackground(String... para) {
                    // Any id outside 0 to 4 yields null, which onPostExecute treats as an empty
                    // folder.
                    int taskId = Integer.valueOf(para[0]);
                    ArrayList<ThumbnailBean> list;
                    if (taskId == 0) {
                        list = BitmapLoader.loadImagesInBucket(activity, folder.getBucketId());
                    } else if (taskId == 1) {
                        list = BitmapLoader.loadDateImages(activity, folder.getBucketId());
                    } else if (taskId == 2) {
                        list = BitmapLoader.loadTakenImages(activity, folder.getBucketId());
                    } else if (taskId == 3) {
                        list = BitmapLoader.loadPathsInBucket(activity, folder.getBucketId(), folder.getPath());
                    } else if (taskId == 4) {
                        list = BitmapLoader.loadImagesInBucket(activity, folder.getBucketId());
                    } else {
                        list = null;
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(ArrayList<ThumbnailBean> result) {
                    // Shows the empty view (inflating it on first use) when nothing was found;
                    // otherwise hides it, if it has already been inflated.
                    if (result == null || result.size() == 0) {
                        getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }

                        // Caches the result on the folder so the next visit takes the synchronous
                        // branch, and corrects the folder's count to the number actually loaded.
                        folder.setThumbnails(result);
                        if (folder.getCount() != result.size()) {
                            folder.setCount(result.size());
                        }

                        LinkedHashMap<String, Integer> sectionCounts = new
                                LinkedHashMap<>(5, 1, false);
                        if (currentDate == null) {
                            currentDate = new DateBean();
                        }

                        ArrayList<Object> gridSelectedItem = groupByDate(result, sectionCounts,
                                currentDate, gridColumns);

                        // The adapter is created once, with source type 1 and the shared selection
                        // listener, and is only fed new data afterwards.
                        if (gridAdapter == null) {
                            gridAdapter = new PickListGridAdapter(gridSelectedItem,
                                    sectionCounts, gridColumns, activity, currentDate.getTime());
                            gridAdapter.setSourceType(1);
                            gridAdapter.setListener(selectionListener);
                        } else {
                            gridAdapter.updateData(gridSelectedItem, sectionCounts, currentDate.getTime());
                        }

                        // The photo adapter goes on the list inside the photo-list container, not
                        // on gridView, which holds the folder adapter.
                        if (listView != null) {
                            listView.setAdapter(gridAdapter);
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(0));
        } else {
            // Cached path: same grouping and adapter binding as onPostExecute, but done
            // immediately on the calling thread.
            LinkedHashMap<String, Integer> sectionCounts = new LinkedHashMap<>
                    (5, 1, false);
            if (currentDate == null) {
                currentDate = new DateBean();
            }
            ArrayList<Object> gridSelectedItem = groupByDate(folder.getThumbnails(),
                    sectionCounts, currentDate, gridColumns);

            if (gridAdapter == null) {
                gridAdapter = new PickListGridAdapter(gridSelectedItem,
                        sectionCounts, gridColumns, activity, currentDate.getTime());
                gridAdapter.setSourceType(1);
                gridAdapter.setListener(selectionListener);
            } else {
                gridAdapter.updateData(gridSelectedItem,
                        sectionCounts, currentDate.getTime());
            }
            if (listView != null) {
                listView.setAdapter(gridAdapter);
            }
        }
    }

    private View photoListContainer;
    private ListView listView;

    /**
     * Unlike showPhotoGrid, this never inflates the stub; it has no effect until
     * showPhotoGrid(true) has run.
     */
    private void setPhotoGridVisible(boolean show) {
        if (photoGridContainer != null) {
            if (show) {
                photoGridContainer.setVisibility(View.VISIBLE);
            } else {
                photoGridContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the list stub on first show, and listView is assigned only there; loadFolder
     * attaches its adapter only when listView is already set.
     */
    private void setPhotoListVisible(boolean show) {
        if (show) {
            if (photoListContainer == null) {
                ViewStub vs = (ViewStub) findViewById(R.id.photo_list_viewstub_id);
                photoListContainer = vs.inflate();
                listView = (ListView) photoListContainer.findViewById(R.id.list);
            }
            photoListContainer.setVisibility(View.VISIBLE);
        } else {
            if (photoListContainer != null) {
                photoListContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In photos mode the title is the name of the folder at postion, which must be a valid index
     * in folderList.
     */
    private void updateTitle(int newMode, int postion) {
        if (newMode == MODE_FOLDERS) {
            titleView.setText(getString(R.string.album_select_secret_vault_select));
        } else if (folderList != null) {
            titleView.setText(folderList.get(postion).getName());
        } else {
            titleView.setText(getString(R.string.album_select_secret_vault_select));
        }
    }

    /**
     * Refreshes whichever mode is active: folder mode reloads the folder list, photos mode reloads
     * the selected folder.
     */
    public void reloadData() {
        if (mode == MODE_FOLDERS) {
            createFolderTask().
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(0));
        } else if (mode == MODE_PHOTOS) {
            loadFolder(selectedFolderIndex);
        }
    }

    /**
     * Returns a new task each time, because an AsyncTask instance can only be executed once.
     */
    public AsyncTask<String, Integer, ArrayList<Folder>> createFolderTask() {
        return new AsyncTask<String, Integer, ArrayList<Folder>>() {

            @Override
            protected ArrayList<Folder> doInBackground(String... para) {
                int taskId = Integer.valueOf(para[0]);
                ArrayList<Folder> list;
                if (taskId == 0) {
                    list = BitmapLoader.loadImageFolders(activity);
                } else if (taskId == 1) {
                    list = BitmapLoader.loadDateFolders(activity);
                } else if (taskId == 2) {
                    list = BitmapLoader.loadTakenFolders(activity);
                } else if (taskId == 3) {
                    list = BitmapLoader.loadImageFolders(activity);
                } else if (taskId == 4) {
                    list = BitmapLoader.loadOtherFolders(activity, false);
                } else {
                    list = null;
                }

                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<Folder> result) {
                if (result == null || result.size() == 0) {
                    getEmptyView().setVisibility(View.VISIBLE);
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }

                    // Replaces folderList with the new result, so positions reported later by the
                    // folder adapter index into this list.
                    folderList = result;
                    if (folderAdapter == null) {
                        folderAdapter = new PickFolderListAdapter(activity,
                                folderList, gridColumns, 3);
                        folderAdapter.setSelectionListener(selectionListener);
                        folderAdapter.setItemClickListener(modeListener);
                    } else {
                        folderAdapter.setFolders
                                (folderList);
                    }

                    // gridView is set by showPhotoGrid, which onCreate calls before starting this
                    // task.
                    if (gridView != null) {
                        gridView.setAdapter(folderAdapter);
                    }
                }
            }
        };
    }

    private View emptyView;

    /**
     * Inflated once and cached. A ViewStub is replaced in the hierarchy once inflated, so if the
     * stub cannot be found, the already inflated layout is looked up by its own id.
     */
    private View getEmptyView() {
        if (emptyView == null) {
            ViewStub vs = (ViewStub) findViewById(R.id.empty_gallery_viewstub_id);
            if (vs != null) {
                emptyView = vs.inflate();
            } else {
                emptyView = findViewById(R.id.empty_gallery_layout_id);
            }

            if (emptyView != null) {
                TextView title = (TextView) emptyView.findViewById(R.id.empty_title);
                TextView content = (TextView) emptyView.findViewById(R.id.empty_content);
                View buttonCreate = emptyView.findViewById(R.id.empty_bt);

                title.setText(R.string.gallery_empty_title);
                content.setText(R.string.gallery_empty_content);
                buttonCreate.setVisibility(View.VISIBLE);
                buttonCreate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        return emptyView;
    }

    /**
     * Passed to both the folder adapter and the photo adapter.
     */
    private GallerySelectionListener selectionListener = new GallerySelectionListener()
    {

        @Override
        public void setSelectMode(boolean selectMode) {

        }

        @Override
        public void updateToolbar(boolean showToolbar) {

        }

        @Override
        public void setSelectModeAt(boolean selectMode, int index) {

        }

        @Override
        public void updateToolbarAt(boolean showToolbar, int index) {

        }
    };

    /**
     * Called by the folder adapter when an item is tapped. A tap that reports the current mode
     * does nothing; a change swaps the visible container and loads the matching data.
     */
    public GalleryItemListener modeListener = new GalleryItemListener() {

        @Override
        public void onItemChanged(int mode_i, int postion) {
            if (mode_i != mode) {
                mode = mode_i;
                updateTitle(mode, postion);

                // Back to folders: forgets the selected folder, hides the photo list and reloads
                // the folder list.
                if (mode == MODE_FOLDERS) {
                    selectedFolderIndex = -1;
                    setPhotoListVisible(false);
                    setPhotoGridVisible(true);

                    reloadData();
                } else if (mode == MODE_PHOTOS) {
                    selectedFolderIndex = postion;
                    setPhotoListVisible(true);
                    setPhotoGridVisible(false);
                    loadFolder(postion);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // In photos mode, back returns to the folder grid instead of leaving the activity.
        if (mode == MODE_PHOTOS) {
            switchToFolders();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                if (mode == MODE_PHOTOS) {
                    switchToFolders();
                } else {
                    finish();
                }
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.rl_btn_next_container:
                // Next succeeds only when the grid adapter reports at least one selected
                // thumbnail; otherwise a toast asks for at least one photo.
                if (gridAdapter != null && gridAdapter.getSelectedThumbnails() != null && gridAdapter
                        .getSelectedThumbnails().size() > 0) {
                    ArrayList<ThumbnailBean> stringList = gridAdapter.getSelectedThumbnails();
                    Intent successIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("pick_data", stringList);
                    successIntent.putExtras(bundle);
                    // The result's data URI is built from the path of the first selected
                    // thumbnail; the full selection travels in the "pick_data" parcelable list.
                    successIntent.setData(Uri.parse(stringList.get(0).getPath()));
                    setResult(RESULT_OK, successIntent);
                    finish();
                } else {
                    ToastUtils.INSTANCE.show(getString(R.string.at_least_one_photo));
                }
                break;
        }
    }


    /**
     * Unlike the folder branch of modeListener, this keeps selectedFolderIndex and does not reload
     * the folder list; it only resets mode, the visible containers and the title.
     */
    private void switchToFolders() {
        mode = MODE_FOLDERS;
        showPhotoGrid(true);
        setPhotoListVisible(false);
        titleView.setText(getString(R.string.album_select_secret_vault_select));
    }

    /**
     * Syncs the selection strip and the Next button background with the size of selectedBitmaps.
     */
    private void updateNextState() {
        if (selectedBitmaps == null) {
            return;
        }

        // The badge is hidden whenever fewer than two photos are selected.
        if (selectedBitmaps.size() < 2 && badgeView != null && badgeView.getVisibility() == View
                .VISIBLE) {
            badgeView.setVisibility(View.GONE);
        }

        // Slides the strip in and enables the Next background on the change from no selection to
        // some selection; the reverse happens when the selection becomes empty.
        if (selectedBitmaps.size() > 0) {
            if (!selectionVisible) {
                selectionVisible = true;
                selectedScrollView.setVisibility(View.VISIBLE);
                nextContainer.setBackgroundResource(R.drawable.default_button_bg);
                Animation anim = getSlideAnimation(true);
                selectedScrollView.startAnimation(anim);
            }
        } else {
            if (selectionVisible) {
                selectionVisible = false;
                nextContainer.setBackgroundResource(R.drawable.default_button_notselect_bg);
                // The exit animation starts before the view is set to GONE.
                Animation anim = getSlideAnimation(false);
                selectedScrollView.startAnimation(anim);
                selectedScrollView.setVisibility(View.GONE);
            }
        }
    }

    private float itemSpacing;

    /**
     * Photos shown in the selection strip, in the order they were added; duplicate detection
     * relies on contains, and therefore on how BitmapBean compares.
     */
    private ArrayList<BitmapBean> selectedBitmaps = new ArrayList<>();
    /**
     * Created on the first added photo; each entry is also stored as the tag of its tile in the
     * strip.
     */
    private List<GalleryActivity.SelectedItem> selectedItems;
    private ArrayList<EncodedPhoto> pendingItems = new ArrayList<>();
    private Animation[] slideAnimations;

    /**
     * Loads bottom_in (slot 0) and bottom_out (slot 1) once and reuses them.
     */
    public Animation getSlideAnimation(boolean up) {
        if (slideAnimations == null) {
            slideAnimations = new Animation[]{null, null};
        }

        Animation anim = null;
        if (up) {
            if (slideAnimations[0] == null) {
                slideAnimations[0] = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            } else {
                // A reused animation is reset so it plays again from the start.
                slideAnimations[0].reset();
            }
            anim = slideAnimations[0];
        } else {
            if (slideAnimations[1] == null) {
                slideAnimations[1] = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            } else {
                slideAnimations[1].reset();
            }
            anim = slideAnimations[1];
        }

        return anim;
    }

    /**
     * Copies the thumbnail's uri, id, path, degree and type into a BitmapBean, adds it to the
     * selection, and appends a tile with a remove icon to the scrolling strip. When
     * checkDuplicated is true, an equal entry already in selectedBitmaps shows a toast and nothing
     * is added.
     */
    public void addSelectedImage(ThumbnailBean mBitmap, boolean checkDuplicated, int position,
                                 Bitmap imageLoading) {
        BitmapBean thumb = new BitmapBean();
        thumb.uri = mBitmap.getUri();
        thumb.id = mBitmap.getId();
        thumb.path = mBitmap.getPath();
        thumb.degree = mBitmap.getDegree();
        thumb.type = mBitmap.getType();

        if (checkDuplicated && selectedBitmaps.contains(thumb)) {
            ToastUtils.INSTANCE.show(getString(R.string
                    .slecet_duplicate_picture));
            return;
        }

        selectedBitmaps.add(thumb);

        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }

        GalleryActivity.SelectedItem selectedItem = new GalleryActivity.SelectedItem(thumb, mBitmap, position);
        selectedItems.add(selectedItem);

        // The tile carries its SelectedItem as a tag, so the shared remove listener can find both
        // the bitmap entry and the thumbnail from the clicked view.
        RelativeLayout parent = new RelativeLayout(this);
        parent.setTag(selectedItem);
        final int width = getResources().getDimensionPixelSize(R.dimen
                .album_select_bitmap_size);
        final int closeSize = getResources().getDimensionPixelSize(R.dimen
                .album_select_close_size);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(width, width);
        ImageView item = new ImageView(this);
        item.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is inset from the top and right by half the close size, so the close icon,
        // pinned to the top-right corner, overlaps the image corner. Example: width 60 and close
        // 20 give a 60x60 image offset 10 from the top and right inside a 70x70 tile.
        rp.topMargin = closeSize / 2;
        rp.rightMargin = closeSize / 2;
        parent.addView(item, rp);

        // Without a preloaded bitmap, the image is loaded from the URI with the default album icon
        // as placeholder.
        if (imageLoading == null) {
            GlideImageLoader.load(this, thumb.uri.toString(), R.drawable
                            .album_icon_default, item);
        } else {
            item.setImageBitmap(imageLoading);
        }

        ImageView close = new ImageView(this);
        close.setTag("close");
        close.setImageResource(R.drawable.album_icon_cancel);
        RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams
                (closeSize, closeSize);
        rp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        parent.addView(close, rp2);

        // Tapping either the image or the close icon removes the tile: it drops the entry from
        // selectedBitmaps and from the adapter's selection, lowers the thumbnail's select count by
        // one, refreshes the grid and updates the strip state.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout parent = (RelativeLayout) v.getParent();
                GalleryActivity.SelectedItem selectedItem = (GalleryActivity.SelectedItem)
                        parent.getTag();
                selectedBitmaps.remove(selectedItem.bitmap);
                selectedLayout.removeView(parent);

                gridAdapter.getSelectedThumbnails().remove(selectedItem.thumbnail);
                selectedItem.thumbnail.setSelectCount(selectedItem.thumbnail.getSelectCount() - 1);
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }

                updateNextState();
            }
        };

        item.setOnClickListener(closeListener);
        close.setOnClickListener(closeListener);

        // The tile is square at width plus half the close size; every tile after the first gets
        // half of itemSpacing as a left margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width + closeSize / 2,
                width + closeSize / 2);
        if (selectedLayout.getChildCount() != 0) {
            lp.leftMargin = (int) itemSpacing / 2;
        }
        selectedLayout.addView(parent, lp);

        // Scrolling is posted so it runs after the new tile has been laid out; otherwise
        // fullScroll would not yet see the added width and the newest tile would not come into
        // view.
        selectedLayout.post(new Runnable() {
            @Override
            public void run() {
                selectedScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        updateNextState();
    }
}
