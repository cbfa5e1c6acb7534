/*
 * Feeds a gallery list whose entries are image rows (ArrayLists of thumbnails), date separators
 * (SectionItem) and flow ads. Each entry is wrapped in a recycled GalleryRowItem, and cell,
 * separator and row callbacks are routed to the owning GalleryActivity. In edit mode, selection
 * state lives in several places that must change together: each thumbnail's and header's checked
 * flag, the selectedThumbnails and selectedSeparators lists, per-section selected counts checked
 * against per-section totals, and a video-only count reported to the selection listener. As a
 * SectionIndexer it derives each section's header position from the totals and the column count,
 * and converts between positions and pixel offsets using fixed separator and row heights.
 */
package com.syneno.function.gallery.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.absbase.utils.DelayedTask;
import com.android.absbase.utils.ScreenUtils;
import com.android.absbase.utils.Preferences;
import com.syneno.R;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DateBean;
import com.syneno.bean.SectionItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.di.ui.DynamicEditActivity;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.GalleryCellClickListener;
import com.syneno.function.gallery.ui.GallerySelectionListener;
import com.syneno.media.MediaChecker;
import com.syneno.ui.GuideVideoDialog;
import com.syneno.ui.flow.ad.FlowAdItem;
import com.syneno.ui.flow.view.FlowAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class ListGridAdapter extends BaseAdapter implements SectionIndexer {
    private int columnCount;
    /**
     * Mixed backing list: an ArrayList entry is one image row of up to columnCount cells, a
     * SectionItem is a date header, and a FlowAdItem is an ad. Image rows are expected to follow
     * their header directly.
     */
    private ArrayList<Object> items;
    private GalleryActivity activity;
    private LayoutInflater inflater;
    /**
     * Section title to the number of thumbnails in that section. Callers pass a LinkedHashMap, and
     * buildSections relies on its insertion order for section order.
     */
    private HashMap<String, Integer> sectionTotals;
    /**
     * Section title to how many of its thumbnails are checked. A section counts as fully selected
     * when this equals its entry in sectionTotals.
     */
    private HashMap<String, Integer> sectionSelectedCounts;
    /**
     * Reference day that updateSectionState uses to work out which section title a thumbnail's
     * date falls under.
     */
    private DateBean dateInfo;
    /**
     * Side of a square cell in pixels. getItemOffset and getPositionForOffset treat every image
     * row as this tall.
     */
    private int itemHeight;
    private final float separatorPaddingLeft;
    private int separatorHeight;
    private int rowHeight;
    /**
     * Image rows summed over all sections by buildSections. Used for the total height and as the
     * upper bound in getPositionForOffset.
     */
    private int rowCount;
    private int lastBottomHeight;
    private GalleryCellClickListener cellListener;
    /**
     * Section title to the list position of its header, kept in section order.
     */
    private LinkedHashMap<String, Integer> sectionPositions;
    private String[] sectionNames;
    /**
     * View type codes returned by getItemViewType. isEnabled compares against the literal value of
     * the separator code.
     */
    private final int viewTypeSeparator = 1;
    private final int viewTypeRow = 2;
    private int itemPadding;
    private boolean editMode = false;
    private GallerySelectionListener selectionListener;
    /**
     * Whether selectedCount was above zero at the last report to the listener. updateSelectedCount
     * uses it to detect the transitions into and out of a selection.
     */
    private boolean hasSelection = false;
    /**
     * Counts selected videos only. Other thumbnails change selectedThumbnails but leave this count
     * as it is.
     */
    private int selectedCount = 0;
    private int pageType;
    private TutorialLocalDataBean tutorialData;
    /**
     * Every checked thumbnail, in the order checked. Each add, remove or clear reports the new
     * size to the selection listener.
     */
    private MyArrayList<ThumbnailBean> selectedThumbnails;
    private ArrayList<SectionItem> selectedSeparators;
    /**
     * Passed through unchanged to activity.addSelectedItem.
     */
    private int mode;
    private int timeTopMargin;
    private int timeBottomMargin;

    public ListGridAdapter(ArrayList<Object> items, LinkedHashMap<String, Integer> sectionTotals, int columnCount,
                           GalleryActivity activity, long todayMillis) {
        super();
        Resources resources = activity.getResources();
        separatorHeight = resources.getDimensionPixelSize(R.dimen.gallery_separator_height);
        itemPadding = resources.getDimensionPixelSize(R.dimen.album_margin_item_padding);
        timeTopMargin = resources.getDimensionPixelSize(R.dimen.album_margin_item_time_top);
        timeBottomMargin = resources.getDimensionPixelSize(R.dimen.album_margin_item_time_bottom);
        lastBottomHeight = resources.getDimensionPixelSize(R.dimen.gallery_last_bottom_height);
        selectedThumbnails = new MyArrayList<>();
        selectedSeparators = new ArrayList<>();
        // The counts map and sectionTotals must both be assigned before resetCounts, which
        // iterates the keys of sectionTotals and writes into the counts map.
        sectionSelectedCounts = new HashMap<>();
        this.items = items;
        this.sectionTotals = sectionTotals;
        dateInfo = new DateBean(todayMillis);
        resetCounts(true);
        this.columnCount = columnCount;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        // Cells split the screen width left after the gaps between columns. For example, a 1080 px
        // screen with 4 columns and 6 px padding gives (1080 - 18) / 4 = 265 px, with the
        // remainder dropped by integer division.
        itemHeight = (ScreenUtils.getScreenWidth() - (this.columnCount - 1) * itemPadding) / this.columnCount;
        rowHeight = itemHeight + resources.getDimensionPixelSize(R.dimen.gallery_line_height) + separatorHeight;
        separatorPaddingLeft = resources.getDimension(R.dimen.separator_item_padding_left);
        // Runs last because it divides by columnCount.
        buildSections(sectionTotals);
    }

    /**
     * 设置模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTutorialData(TutorialLocalDataBean tutorialData) {
        this.tutorialData = tutorialData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws, as ArrayList.get does.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or reuses a LinearLayout holding one GalleryRowItem, then binds it as an image row, a
     * separator or an ad depending on the entry's class. A null entry yields a null view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Object obj = getItem(position);
        if (obj == null) return null;
        GalleryRowItem rowItem;
        // A new wrapper gets its row and listener only once. The listener is then reused for
        // whatever position the view is later bound to, so it works only from the row, thumbnail
        // and index it is handed, not from position.
        if (convertView == null) {
            convertView = new LinearLayout(activity);
            rowItem = new GalleryRowItem(activity, columnCount);
            rowItem.setListener(new GalleryRowItem.RowListener() {
                @Override
                public void onCellClick(GalleryRowItem row, final ThumbnailBean thumbnail, int index) {
                    // The guide dialog shows for cells of type 4 on page type 5 until its listener
                    // fires and clears the "video_click" preference. Handling of the click
                    // continues after the dialog is shown.
                    if (thumbnail.getType() == 4 && pageType == 5
                            && Preferences.getInstance().getBoolean("video_click", true)) {
                        GuideVideoDialog videoDialog = new GuideVideoDialog(activity);
                        videoDialog.bindData(tutorialData);
                        videoDialog.show();
                        videoDialog.setListener(() -> disableVideoClick());
                    }
                    // Selection entrances take precedence over edit mode: here the branch for the
                    // activity's current entrance handles the click, and edit-mode checking is not
                    // touched.
                    if (activity.isSelectEntrance()) {
                        // While the activity reports picking as locked, clicks in a selection
                        // entrance are ignored.
                        if (activity.isPickLocked()) {
                            return;
                        }
                        // In these multi-pick entrances a cell's select count rises only when the
                        // activity allows another pick of that type. addSelectedItem is called
                        // either way, with the row's view for the thumbnail.
                        if (activity.isEntranceType4() || activity.isEntranceType13()
                                || activity.isFreestyleMode()
                                || activity.isStitchMode()) {
                            if (activity.canSelectMore(thumbnail.getType())) {
                                int order = thumbnail.getSelectCount();
                                thumbnail.setSelectCount(order + 1);
                                row.refresh();
                            }
                            activity.addSelectedItem(thumbnail, false, mode,
                                    row.findThumbnail(thumbnail));
                        } else if (activity.isEntranceType15()) {
                            // Same as the multi-pick branch above, except that addSelectedItem
                            // receives true as its second argument.
                            if (activity.canSelectMore(thumbnail.getType())) {
                                int order = thumbnail.getSelectCount();
                                thumbnail.setSelectCount(order + 1);
                                row.refresh();
                            }
                            activity.addSelectedItem(thumbnail, true, mode,
                                    row.findThumbnail(thumbnail));
                        } else if (activity.isEntranceType5()) {
                            // Returns the single picked item to the caller. Its uri, type, degree
                            // and path go into a BitmapBean bundled under "images",
                            // setNeedRelease(false) is set, the result is OK and the activity
                            // finishes.
                            Intent data = activity.getIntent();
                            final BitmapBean bitmap = new BitmapBean();
                            bitmap.uri = thumbnail.getUri();
                            bitmap.type = thumbnail.getType();
                            bitmap.degree = thumbnail.getDegree();
                            bitmap.path = thumbnail.getPath();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("images", bitmap);
                            data.putExtra("images", bundle);
                            activity.setNeedRelease(false);
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else if (activity.isEntranceType16()) {
                            // Same single-item result as the branch above.
                            Intent data = activity.getIntent();
                            final BitmapBean bitmap = new BitmapBean();
                            bitmap.uri = thumbnail.getUri();
                            bitmap.type = thumbnail.getType();
                            bitmap.degree = thumbnail.getDegree();
                            bitmap.path = thumbnail.getPath();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("images", bitmap);
                            data.putExtra("images", bundle);
                            activity.setNeedRelease(false);
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else if (activity.isImageEditMode()) {
                            // The media check is posted through a DelayedTask here, while the
                            // quick-edit branch below runs it at once.
                            DelayedTask task = new DelayedTask(1) {
                                @Override
                                public void run() {
                                    MediaChecker.checkMedia(thumbnail.getType());
                                }
                            };
                            task.start();
                        } else if (activity.isQuickEditMode()) {
                            MediaChecker.checkMedia(thumbnail.getType());
                        } else if (activity.isStickerMode()) {
                            DelayedTask task = new DelayedTask(1) {
                                @Override
                                public void run() {
                                }
                            };
                            task.start();
                        } else if (activity.isBackgroundMode()) {
                            DelayedTask task = new DelayedTask(1) {
                                @Override
                                public void run() {
                                }
                            };
                            task.start();
                        } else if (activity.isPreviewMode()) {
                            // nothing to do in this mode
                        } else if (activity.isCutoutMode()) {
                            DelayedTask task = new DelayedTask(1) {
                                @Override
                                public void run() {
                                }
                            };
                            task.start();
                        } else if (activity.isEntranceType17()) {
                            // Unlike the result branches, this one also carries the media id and
                            // source type, and it opens DynamicEditActivity without finishing the
                            // gallery.
                            final BitmapBean bitmap = new BitmapBean();
                            bitmap.uri = thumbnail.getUri();
                            bitmap.type = thumbnail.getType();
                            bitmap.degree = thumbnail.getDegree();
                            bitmap.mediaId = thumbnail.getMediaId();
                            bitmap.path = thumbnail.getPath();
                            bitmap.setSourceType(thumbnail.getSourceType());
                            // A vault item opens in the editor's vault mode, which saves back into the vault.
                            if (thumbnail.getSourceType() == 1) {
                                bitmap.type = 1;
                                bitmap.vaultPath = thumbnail.getPath();
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("images", bitmap);
                            activity.setNeedRelease(false);
                            Intent intent = new Intent(activity, DynamicEditActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } else {
                            // Any other selection entrance returns the thumbnail itself under
                            // "intent_key_select_image_to_detect", with its uri as the intent
                            // data, and then finishes.
                            Intent data = activity.getIntent();
                            data.putExtra("intent_key_select_image_to_detect", thumbnail);
                            data.setData(thumbnail.getUri());
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.setNeedRelease(false);
                            activity.finish();
                        }
                    } else {
                        // Edit mode toggles the cell. The checked flag must change before
                        // updateSectionState, which reads it to decide whether the section count
                        // goes up or down.
                        if (editMode) {
                            // Only videos move selectedCount, so the listener's count covers
                            // videos while selectedThumbnails holds every checked item.
                            if (MediaChecker.isVideo(thumbnail.getType())) {
                                thumbnail.setChecked(!thumbnail.isChecked());
                                updateSectionState(thumbnail, index);
                                if (thumbnail.isChecked()) {
                                    updateSelectedCount(true);
                                    selectedThumbnails.add(thumbnail);
                                } else {
                                    updateSelectedCount(false);
                                    selectedThumbnails.remove(thumbnail);
                                }
                            } else {
                                thumbnail.setChecked(!thumbnail.isChecked());
                                updateSectionState(thumbnail, index);
                                if (thumbnail.isChecked()) {
                                    selectedThumbnails.add(thumbnail);
                                } else {
                                    selectedThumbnails.remove(thumbnail);
                                }
                            }
                            // Redraws the row so the new check state shows.
                            row.refresh();
                        } else {
                            if (activity instanceof GalleryActivity) {
                                //调用activity的onThumbnailPicked
                                DelayedTask task = new DelayedTask(1) {
                                    @Override
                                    public void run() {
                                        activity.onThumbnailPicked(thumbnail);
                                    }
                                };
                                task.start();
                            }
                        }
                    }
                }

                // Called from the guide dialog's listener. Once the preference is false, the
                // dialog is not shown for later clicks.
                private void disableVideoClick() {
                    Preferences.getInstance().putBoolean("video_click", false);
                }

                @Override
                public void onCellItemClick(GalleryCellItem cell, ThumbnailBean thumbnail, int index) {
                    // Only items whose source type is 1 are forwarded to the external cell
                    // listener; other cell-item clicks do nothing here.
                    if (thumbnail.getSourceType() == 1) {
                        if (cellListener != null) {
                            cellListener.onCellClick(cell, thumbnail, index);
                        }
                    }
                }

                @Override
                public void onCellLongClick(GalleryRowItem row, ThumbnailBean thumbnail, int index) {
                }

                @Override
                public void onRowPress(GalleryRowItem row) {
                }

                // Row presses and long clicks are ignored; only the release is passed to the
                // activity.
                @Override
                public void onRowRelease(GalleryRowItem row) {
                    activity.onRowReleased(row);
                }

                @Override
                public void onSeparatorClick(GalleryRowItem row, SectionItem separator, int index) {
                    // Separator clicks do nothing in a selection entrance or outside edit mode.
                    if (activity.isSelectEntrance()) {
                        return;
                    }
                    if (editMode) {
                        // Toggling a header checks or clears every thumbnail in the rows below it
                        // through selectSection or deselectSection. The header is then recorded
                        // in, or removed from, selectedSeparators.
                        final boolean selected = !separator.isChecked();
                        separator.setChecked(selected);
                        if (selected) {
                            selectSection(index, separator);
                            selectedSeparators.add(separator);
                        } else {
                            deselectSection(index, separator);
                            selectedSeparators.remove(separator);
                        }
                        row.refresh();
                    }
                }
            });
            ((LinearLayout) convertView).addView(rowItem);
            // The holder stored in the view tag lets a recycled wrapper hand back its
            // GalleryRowItem.
            RowHolder holder = new RowHolder();
            holder.rowView = rowItem;
            convertView.setTag(holder);
        } else {
            rowItem = ((RowHolder) convertView.getTag()).rowView;
            // A reused row is emptied first, so a FlowAdView added for an earlier ad entry does
            // not stay inside it.
            rowItem.removeAllViews();
        }
        Object nextItem = null;
        // Only the last entry gets the bottom padding. Every other entry resets it to zero,
        // because the wrapper may have been last before it was recycled.
        if (position == getCount() - 1) {
            convertView.setPadding(0, 0, 0, lastBottomHeight);
        } else {
            convertView.setPadding(0, 0, 0, 0);
            nextItem = getItem(position + 1);
        }
        // The final flag passed to bindCells repeats the multi-pick entrance test used in the
        // click handler.
        if (obj instanceof ArrayList) {
            //image row
            rowItem.bindCells(viewTypeRow, (ArrayList) obj, editMode, position, activity.isEntranceType4() || activity.isEntranceType13()
                    || activity.isFreestyleMode() || activity.isStitchMode());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowItem.getItemHeight());
            // The gap below an image row is added only when another image row follows. Before a
            // separator, the separator's own top margin supplies the spacing.
            if (nextItem != null && (nextItem instanceof ArrayList)) {
                params.bottomMargin = itemPadding;
            }
            rowItem.setLayoutParams(params);
        } else if (obj instanceof SectionItem) {
            //time
            rowItem.bindSeparator(viewTypeSeparator, (SectionItem) obj, editMode, position);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowItem.getItemHeight());
            params.topMargin = timeTopMargin;
            params.bottomMargin = timeBottomMargin;
            rowItem.setLayoutParams(params);
        } else if (obj instanceof FlowAdItem) {
            FlowAdItem item = (FlowAdItem) obj;
            // Each bind of an ad entry creates a new FlowAdView. It gets a 48 dp title with text
            // sized like the separators and is added inside the row at wrap-content height.
            FlowAdView adView = FlowAdView.create((ViewGroup) null);
            adView.setContentMargins(-1, -1, timeBottomMargin, -1);
            ViewGroup.LayoutParams param = adView.getTitleLayoutParams();
            if (param != null)
                param.height = ScreenUtils.dp2px(48.0F);
            TextView textView = adView.getTitleName();
            if (textView != null)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.separator_text_size));
            adView.setTitlePrefixVisibility(View.GONE);

            adView.setAdLayoutId(R.layout.sc_layout_style_inapp2);
            adView.bindAd(item);
            rowItem.addView(adView);
            rowItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return convertView;
    }

    /**
     * Image rows map to viewTypeRow and separators to viewTypeSeparator. Ads and null entries fall
     * back to BaseAdapter's value of 0.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj != null) {
            if (obj instanceof ArrayList) {
                return viewTypeRow;
            } else if (obj instanceof SectionItem) {
                return viewTypeSeparator;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator positions are disabled unless edit mode is on.
        if (getItemViewType(position) == 1 && !editMode)
            return false;
        else
            return super.isEnabled(position);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /***
     * 设置编辑模式
     *
     * @param mode
     */
    public void setEditMode(boolean mode) {
        // Only a real change does anything. Leaving edit mode unchecks every thumbnail and header,
        // empties both lists, and zeroes the video count and all section counts before the
        // listener and the list are refreshed.
        if (mode != editMode) {
            editMode = mode;
            if (!editMode) {
                resetSelectedCount();
                clearSelection();
                clearSelectedSeparators();
                resetCounts(true);
            }
            if (selectionListener != null) {
                selectionListener.setSelectMode(mode);
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectionListener(GallerySelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Returns a plain copy, so callers can change it without touching the adapter's list or
     * triggering toolbar callbacks.
     */
    public ArrayList<ThumbnailBean> getSelectedThumbnails() {
        ArrayList<ThumbnailBean> list = new ArrayList<>();
        for (int i = 0, size = selectedThumbnails.size(); i < size; i++) {
            list.add(selectedThumbnails.get(i));
        }
        return list;
    }

    /**
     * Unchecks every thumbnail before emptying the list. The clear then reports a size of zero to
     * the listener.
     */
    public void clearSelection() {
        for (int i = 0, size = selectedThumbnails.size(); i < size; i++) {
            selectedThumbnails.get(i).setChecked(false);
        }
        selectedThumbnails.clear();
    }

    public void clearSelectedSeparators() {
        for (int i = 0, size = selectedSeparators.size(); i < size; i++) {
            selectedSeparators.get(i).setChecked(false);
        }
        selectedSeparators.clear();
    }

    /**
     * Empties the list but leaves each header's checked flag as it was. selectAll(true) uses this
     * because it re-checks and re-adds every header itself.
     */
    public void clearSeparators() {
        selectedSeparators.clear();
    }

    /**
     * The previous items list and section map are cleared in place before the new ones are taken,
     * so the caller must pass different instances; the same ones would end up empty. Counts are
     * then zeroed for the new section titles and the section index is rebuilt.
     */
    public void updateData(ArrayList<Object> items, LinkedHashMap<String, Integer> sectionTotals, long todayMillis) {
        if (this.items != null && this.items.size() != 0) {
            this.items.clear();
        }
        if (this.sectionTotals != null) {
            this.sectionTotals.clear();
        }
        this.items = items;
        this.sectionTotals = sectionTotals;
        dateInfo = new DateBean(todayMillis);
        resetCounts(true);
        buildSections(sectionTotals);
        notifyDataSetChanged();
    }

    /**
     * index is the header's list position. Rows are walked from the next entry until a non-row
     * entry or the end of the list. items.get is called on index + 1 before any check, so that
     * position must exist.
     */
    public void selectSection(int index, SectionItem separator) {
        int position = index + 1;
        int size = items.size();
        Object obj = items.get(position);
        while (obj != null
                && obj instanceof ArrayList) {
            ArrayList<Object> rowItems = (ArrayList<Object>) obj;
            int itemSize = rowItems.size();
            for (int i = 0; i < itemSize; i++) {
                Object o = rowItems.get(i);
                if (o instanceof ThumbnailBean) {
                    ThumbnailBean thumbnail = (ThumbnailBean) o;
                    // Already-checked thumbnails are skipped, so they are neither added twice nor
                    // counted twice as videos.
                    if (!thumbnail.isChecked()) {
                        thumbnail.setChecked(true);
                        if (MediaChecker.isVideo(thumbnail.getType())) {
                            updateSelectedCount(true);
                        }
                        selectedThumbnails.add(thumbnail);
                    }
                }
            }
            // Stops at the last entry so position stays inside the list.
            if (position == size - 1) {
                break;
            }
            position++;
            obj = items.get(position);
        }
        // Marks the section fully selected and tells the toolbar whether the whole gallery now is.
        updateSectionHeader(separator, true);
        notifyDataSetChanged();
    }

    /**
     * Mirror of selectSection: unchecks every row under the header up to the next non-row entry.
     * It lowers the video count for each video and zeroes the section count.
     */
    public void deselectSection(int index, SectionItem separator) {
        int position = index + 1;
        int size = items.size();
        Object obj = items.get(position);
        while (obj != null && obj instanceof ArrayList<?>) {
            ArrayList<Object> rowItems = (ArrayList<Object>) obj;
            int itemSize = rowItems.size();
            for (int i = 0; i < itemSize; i++) {
                Object o = rowItems.get(i);
                if (o instanceof ThumbnailBean) {
                    ThumbnailBean thumbnail = (ThumbnailBean) o;
                    if (thumbnail.isChecked()) {
                        thumbnail.setChecked(false);
                        if (MediaChecker.isVideo(thumbnail.getType())) {
                            updateSelectedCount(false);
                        }
                        selectedThumbnails.remove(thumbnail);
                    }
                }
            }
            if (position == size - 1) {
                break;
            }
            position++;
            obj = items.get(position);
        }
        updateSectionHeader(separator, false);
        notifyDataSetChanged();
    }

    public void selectAll(boolean flag) {
        if (items == null) {
            return;
        }
        if (flag) {
            // Every section count is set to its total first. The video count is zeroed without a
            // report so the loop below can recount every video, whether it was checked before or
            // not.
            resetCounts(false);
            int size = items.size();
            clearSeparators();
            resetState();
            for (int i = 0; i < size; i++) {
                Object o = items.get(i);
                if (o instanceof ArrayList) {
                    ArrayList<Object> rowItems = (ArrayList<Object>) o;
                    int itemSize = rowItems.size();
                    for (int j = 0; j < itemSize; j++) {
                        Object item = rowItems.get(j);
                        if (item instanceof ThumbnailBean) {
                            ThumbnailBean thumbnail = (ThumbnailBean) item;
                            // Thumbnails already checked are not added again, which keeps
                            // selectedThumbnails free of duplicates. Videos among them still
                            // count.
                            if (!thumbnail.isChecked()) {
                                thumbnail.setChecked(true);
                                if (MediaChecker.isVideo(thumbnail.getType())) {
                                    updateSelectedCount(true);
                                }
                                selectedThumbnails.add(thumbnail);
                            } else if (MediaChecker.isVideo(thumbnail.getType())) {
                                updateSelectedCount(true);
                            }
                        }
                    }
                } else if (o instanceof SectionItem) {
                    SectionItem separator = (SectionItem) o;
                    separator.setChecked(true);
                    selectedSeparators.add(separator);
                }
            }
        } else {
            // Clearing the selection follows the same steps as leaving edit mode.
            resetSelectedCount();
            clearSelection();
            clearSelectedSeparators();
            resetCounts(true);
        }

        notifyDataSetChanged();
    }

    private void updateSectionState(ThumbnailBean thumbnail, int position) {
        if (sectionTotals == null || sectionSelectedCounts == null) return;
        // The section title is rebuilt from the thumbnail's date against dateInfo, checked in
        // order: same day, yesterday (only when a today section exists), within 7 days by weekday
        // name, same month, then month name. It must match the keys of both count maps, since the
        // lookups below unbox their results.
        DateBean dateBean = new DateBean(thumbnail.getDate());
        String sectionName;
        if (dateBean.isSameDay(dateInfo)) {
            sectionName = GalleryActivity.todayText;
        } else if (sectionTotals.get(GalleryActivity.todayText) != null
                && dateBean.isYesterday(dateInfo)) {
            sectionName = GalleryActivity.yesterdayText;
        } else if (dateBean.isWithinDays(dateInfo, 7)) {
            sectionName = dateBean.getWeekdayText();
        } else if (dateBean.isSameMonth(dateInfo)) {
            sectionName = GalleryActivity.thisMonthText;
        } else {
            sectionName = dateBean.getMonthText();
        }
        int total = sectionTotals.get(sectionName);
        int selectCount = sectionSelectedCounts.get(sectionName);
        if (thumbnail.isChecked()) {
            sectionSelectedCounts.put(sectionName, ++selectCount);
        } else {
            // Unchecking does not take the count below zero.
            if (selectCount > 0) {
                sectionSelectedCounts.put(sectionName, --selectCount);
            }
        }
        // Walks back from the row's position to the nearest SectionItem, which must exist before
        // it. The header is checked exactly when the section's count equals its total. For
        // example, with a total of 3 and 2 selected, checking the third gives 3 == 3 and checks
        // the header.
        if (position > 0) {
            boolean allSelect;
            int pos = position - 1;
            while (true) {
                Object o = items.get(pos);
                if (o instanceof SectionItem) {
                    SectionItem item = (SectionItem) o;
                    allSelect = selectCount == total;
                    if (item.isChecked() != allSelect) {
                        item.setChecked(allSelect);
                        selectedSeparators.add(item);
                        // After the header changes, the toolbar learns whether all sections are
                        // now complete, or false when this header was just cleared.
                        if (allSelect) {
                            allSelect = isAllSelected();
                            if (selectionListener != null) {
                                selectionListener.updateToolbar(allSelect);
                            }
                        } else {
                            if (selectionListener != null) {
                                selectionListener.updateToolbar(false);
                            }
                        }
                        notifyDataSetChanged();
                    }
                    break;
                } else {
                    pos--;
                }
            }
        }

    }

    /**
     * Looks up the section by header title and sets its count to the full total or to zero. A full
     * section triggers the gallery-wide check for the toolbar.
     */
    private void updateSectionHeader(SectionItem header, boolean allSelect) {
        String sectionName = header.getTitle();
        if (allSelect) {
            sectionSelectedCounts.put(sectionName, sectionTotals.get(sectionName));
            allSelect = isAllSelected();
            if (selectionListener != null) {
                selectionListener.updateToolbar(allSelect);
            }
        } else {
            sectionSelectedCounts.put(sectionName, 0);
            if (selectionListener != null) {
                selectionListener.updateToolbar(false);
            }
        }
    }

    /**
     * True only when every section in sectionTotals has a selected count equal to its total. With
     * no sections it returns true. Keys left in the count map from earlier data are not visited.
     */
    private boolean isAllSelected() {
        Set<String> keys = sectionTotals.keySet();
        boolean allSelect = true;
        for (String key : keys) {
            int total = sectionTotals.get(key);
            int count = sectionSelectedCounts.get(key);
            if (count != total) {
                allSelect = false;
                break;
            }
        }
        return allSelect;
    }

    /**
     * true writes 0 for every section and false writes its total. Only keys of sectionTotals are
     * touched.
     */
    private void resetCounts(boolean empty) {
        Set<String> keys = sectionTotals.keySet();
        for (String key : keys) {
            if (empty) {
                sectionSelectedCounts.put(key, 0);
            } else {
                sectionSelectedCounts.put(key, sectionTotals.get(key));
            }
        }
    }

    /**
     * Reports to the listener whenever the count is zero or more after the change, flipping
     * hasSelection on the 0→1 and 1→0 transitions. A decrement below zero sends nothing and is
     * clamped back to 0. For example, count 1 minus 1 reports (false, 0); a further minus 1
     * reaches -1, reports nothing and returns to 0.
     */
    private void updateSelectedCount(boolean added) {
        if (added) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        if (selectedCount == 0 && hasSelection) {
            hasSelection = false;
            if (selectionListener != null) {
                selectionListener.setSelectModeAt(hasSelection, selectedCount);
            }
        } else if (selectedCount > 0 && !hasSelection) {
            hasSelection = true;
            if (selectionListener != null) {
                selectionListener.setSelectModeAt(hasSelection, selectedCount);
            }
        } else if (selectedCount >= 0) {
            if (selectionListener != null) {
                selectionListener.setSelectModeAt(hasSelection, selectedCount);
            }
        }

        if (selectedCount < 0) {
            selectedCount = 0;
        }
    }

    /**
     * Zeroes the video count and reports to the listener only when hasSelection was set.
     */
    private void resetSelectedCount() {
        selectedCount = 0;
        if (selectedCount == 0 && hasSelection) {
            hasSelection = false;
            if (selectionListener != null) {
                selectionListener.setSelectModeAt(hasSelection, selectedCount);
            }
        }
    }

    /**
     * Zeroes the count and flag without telling the listener. selectAll relies on this before
     * recounting.
     */
    private void resetState() {
        selectedCount = 0;
        hasSelection = false;
    }

    public void setCellListener(GalleryCellClickListener cellListener) {
        this.cellListener = cellListener;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    private class RowHolder {
        GalleryRowItem rowView;
    }

    /**
     * Walks the keys in map order and gives each kept title the list position of its header. After
     * a title is taken, the next key's total is added to it and that key is consumed, so it gets
     * no position of its own. The summed total becomes rows by ceiling division by columnCount.
     */
    private void buildSections(HashMap<String, Integer> sections) {
        String[] sectionKeys = sections.keySet().toArray(new String[0]);
        int sectionKeysLen = sectionKeys.length;
        rowCount = 0;
        // Load factor 1 with access order off keeps insertion order, which is the section order
        // getSections reports.
        sectionPositions = new LinkedHashMap<>(sectionKeysLen, 1, false);
        if (sectionKeysLen != 0) {
            int position = 0;
            for (int i = 0; i < sectionKeysLen; ++i) {
                String header = sectionKeys[i];
                int sponsoredCount = 0;
                // sponsored entries take one list position each and are skipped as sections
                while (header.contains("sponsored")) {
                    sponsoredCount++;
                    i++;
                    if (i >= sectionKeys.length) {
                        break;
                    }
                    header = sectionKeys[i];
                }
                sectionPositions.put(header, position);
                int thumSize = sections.get(header);
                // Example with 4 columns and keys A=5, B=3, C=8: A gets position 0 with 8
                // thumbnails in 2 rows. The next position is 0 + 1 + 0 + 2 = 3, C gets 3 with 2
                // rows, rowCount ends at 4, and the sections are A and C.
                if (i < sectionKeysLen - 1) {
                    i++;
                    int secondHeaderTotal = sections.get(sectionKeys[i]);
                    thumSize += secondHeaderTotal;
                }
                int lineCount = thumSize / columnCount;
                if (thumSize % columnCount != 0) {
                    lineCount++;
                }
                rowCount += lineCount;
                // The next header follows this header, the sponsored entries skipped before it,
                // and this section's rows.
                position = position + 1 + sponsoredCount + lineCount;
            }
        }

        Set<String> keys = sectionPositions.keySet();
        String[] sections1 = new String[sectionPositions.size()];
        sectionNames = keys.toArray(sections1);
    }

    @Override
    public Object[] getSections() {
        return sectionNames;
    }

    /**
     * Unboxes the stored position; index must lie within sectionNames.
     */
    @Override
    public int getPositionForSection(int index) {
        return sectionPositions.get(sectionNames[index]);
    }

    /**
     * Returns the section just before the first one whose header starts after position, or the
     * last section if none does. With headers at 0 and 3, position 2 gives 0 and position 4 gives
     * 1. With no sections it returns -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        int sectionLen = sectionNames.length;
        for (int i = 0; i < sectionLen; ++i) {
            int positionForSection = getPositionForSection(i);
            if (position < positionForSection) {
                return Math.max(0, i - 1);
            }
        }
        return sectionLen - 1;
    }

    /**
     * Counts one separatorHeight per section, one itemHeight per row, and the bottom space.
     * Margins and paddings set in getView are not included.
     */
    public int getTotalHeight() {
        return sectionNames.length * separatorHeight + rowCount * itemHeight + lastBottomHeight;
    }

    public int getMaxRowHeight() {
        return separatorHeight > itemHeight ? separatorHeight : itemHeight;
    }


    /**
     * Pixel top of a position, counting the separators and rows above it. A header at position p
     * in section s has s separators and p - s rows above it; any other position has s + 1
     * separators and p - s - 1 rows. With separatorHeight 40, itemHeight 100 and headers at 0 and
     * 3, position 4 gives 2 * 40 + 2 * 100 = 280.
     */
    public int getItemOffset(int position) {
        int sectionIndex = getSectionForPosition(position);
        if (sectionIndex >= 0) {
            int positionForSection = getPositionForSection(sectionIndex);
            if (position == positionForSection) {
                return sectionIndex * separatorHeight + (position - sectionIndex) * itemHeight;
            } else {
                return (sectionIndex + 1) * separatorHeight + (position - sectionIndex - 1) * itemHeight;
            }
        }
        return 0;
    }

    /**
     * Inverse of getItemOffset. It finds the first header lying below offset and counts rows back
     * from it; in the last section it counts rows forward past that header. With the numbers above
     * and 4 columns, offset 150 lies before header 3 at 240, so rollingPosition is 90 / 100 + 1 =
     * 1 and the result is 2. Offset 400 gives 3 + (160 - 40) / 100 + 1 = 5.
     */
    public int getPositionForOffset(int offset) {
        int sectionLength = sectionNames.length;
        for (int i = 0; i < sectionLength; ++i) {
            int position = getPositionForSection(i);
            int itemOffset = getItemOffset(position);
            // This local rowCount hides the field inside the loop, which is why the cap below
            // names this.rowCount.
            int rowCount = 0;
            if (offset < itemOffset) {
                String key = sectionNames[i != 0 ? i - 1 : 0];
                // The previous section's rows come from its own total in sectionTotals. When the
                // distance back exceeds those rows, that section's header position is returned
                // instead.
                int contentCount = sectionTotals.get(key);
                rowCount = contentCount / columnCount;
                if (contentCount % columnCount != 0) {
                    rowCount += 1;
                }
                int contentHeight = rowCount * itemHeight;
                int rollingPosition = (itemOffset - offset) / itemHeight + 1;
                if (itemOffset - offset > contentHeight) {
                    return getPositionForSection(i != 0 ? i - 1 : 0);
                }
                return Math.max(0, position - rollingPosition);
            }
            if (i == sectionLength - 1) {
                int delta = offset - itemOffset;
                if (delta > separatorHeight) {
                    return Math.min(position + (offset - itemOffset - separatorHeight) / itemHeight + 1, sectionNames.length + this.rowCount - 1);
                }
                return position;
            }
        }
        // Reached only when there are no sections; rowCount is then 0, so the result is -1.
        return sectionNames.length + rowCount - 1;
    }

    /**
     * Inner list that reports hasSelection and the new size to the selection listener after each
     * add, remove or clear. This keeps the toolbar count following the list without callers
     * notifying it. remove reports even when the object was not in the list.
     */
    class MyArrayList<T> extends ArrayList<T> {
        @Override
        public boolean remove(Object object) {
            boolean result = super.remove(object);
            if (selectionListener != null) {
                selectionListener.updateToolbarAt(hasSelection, size());
            }
            return result;
        }

        @Override
        public boolean add(T object) {
            boolean result = super.add(object);
            if (selectionListener != null) {
                selectionListener.updateToolbarAt(hasSelection, size());
            }
            return result;
        }

        @Override
        public void clear() {
            super.clear();
            if (selectionListener != null) {
                selectionListener.updateToolbarAt(hasSelection, size());
            }
        }

        /**
         * Passing false empties the list without a report.
         */
        public void clear(boolean updateToolbar) {
            super.clear();
            if (updateToolbar) {
                if (selectionListener != null) {
                    selectionListener.updateToolbarAt(hasSelection, size());
                }
            }
        }
    }
}
