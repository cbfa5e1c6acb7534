/*
 * Adapts a flat list of items to a ListView: each SectionItem becomes a date header and each
 * ArrayList becomes one row of thumbnail cells, both drawn by a recycled GalleryRowItem. Cell taps
 * add a thumbnail to selectedThumbnails and pass it to PickGalleryActivity. Header taps, when
 * selectable is set, check or uncheck every bean in the rows under that header, keeping
 * selectedBeans, selectedCount and the per-section counts in sectionSelected in step and reporting
 * changes to the GallerySelectionListener. buildSections turns the per-key counts into header
 * positions, and those positions drive the SectionIndexer methods and the pixel-offset mapping in
 * getItemOffset and getPositionForOffset.
 */
package com.syneno.function.gallery.ui.adapter.pick;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;

import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.bean.DateBean;
import com.syneno.bean.SectionItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.ui.GallerySelectionListener;
import com.syneno.function.gallery.ui.PickGalleryActivity;
import com.syneno.media.MediaChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class PickListGridAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Only getItemViewType and isEnabled use these; BaseAdapter's own default type, returned for
     * other items, is 0.
     */
    private final int headerViewType = 1, rowViewType = 2;
    private final float paddingLeft;
    private ArrayList<com.syneno.bean.ThumbnailBean> selectedThumbnails = new ArrayList<>();
    private boolean selectAllMode = false;

    private LayoutInflater inflater;
    /**
     * Item count per section key, in the caller's insertion order; buildSections, isAllSelected
     * and getPositionForOffset all read it.
     */
    private HashMap<String, Integer> sectionCounts;

    /* Keys: Section headers, Values: Position where each header starts */
    private LinkedHashMap<String, Integer> sectionPositions;
    /**
     * Section keys in the order buildSections placed them; index i here is section i for the
     * SectionIndexer methods.
     */
    private String[] sectionTitles;
    private DateBean timeBucket;
    private ArrayList<Object> items;
    private PickGalleryActivity activity;

    /**
     * Sum of cell rows over all sections, set by buildSections and used to compute the last
     * position and the total height.
     */
    private int totalRows;
    private int sectionHeight;
    private int cellSize;
    private int itemPadding, timeTopMargin, timeBottomMargin;
    private int lastBottomHeight;

    private boolean selectable = false;
    /**
     * True while selectedCount is above zero; updateSelectedCount flips it and reports only
     * through the listener.
     */
    private boolean hasSelection = false;
    /**
     * Counts only checked beans whose media type passes MediaChecker.isTargetType, so it can be
     * smaller than selectedBeans.size().
     */
    private int selectedCount = 0;
    private GallerySelectionListener listener;
    private int columnCount;

    private int sourceType;

    /**
     * Order matters here: sectionCounts and the sectionSelected map must exist before
     * resetSectionStates, and columnCount must be set before buildSections divides by it.
     */
    public PickListGridAdapter(ArrayList<Object> items, LinkedHashMap<String, Integer> sectionCounts, int columnCount,
                               PickGalleryActivity activity, long timeHeader) {
        Resources res = activity.getResources();
        this.sectionHeight = res.getDimensionPixelSize(R.dimen.gallery_separator_height);
        this.itemPadding = res.getDimensionPixelSize(R.dimen.album_margin_item_padding);
        this.timeTopMargin = res.getDimensionPixelSize(R.dimen.album_margin_item_time_top);
        this.timeBottomMargin = res.getDimensionPixelSize(R.dimen.album_margin_item_time_bottom) ;
        this.lastBottomHeight = res.getDimensionPixelSize(R.dimen.gallery_last_bottom_height);

        this.selectedBeans = new MyArrayList<ThumbnailBean>();
        this.selectedSections = new ArrayList<SectionItem>();
        this.sectionSelected = new HashMap<String, Integer>();
        this.items = items;
        this.sectionCounts = sectionCounts;
        this.timeBucket = new DateBean(timeHeader);
        // Passing true seeds every section key with 0 selected, so isAllSelected is false until
        // sections are checked.
        resetSectionStates(true);
        this.columnCount = columnCount;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // Splits the screen width into columnCount cells with itemPadding gaps between them, for
        // example a width of 1080, padding 6 and 4 columns gives (1080 - 18) / 4 = 265 after
        // integer division.
        this.cellSize = (ScreenUtils.getScreenWidth() - itemPadding * (columnCount - 1)) / this.columnCount;
        // Height of one row plus one header slot, built from the cell size, the line height and
        // the separator height.
        this.rowHeight = cellSize + res.getDimensionPixelSize(R.dimen.gallery_line_height)  + sectionHeight;

        paddingLeft = res.getDimension(R.dimen.separator_item_padding_left);
        buildSections(sectionCounts);
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    public Object getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    private int rowHeight;

    /**
     * One recycled view serves both kinds of item, so the GalleryRowItem is emptied and rebound on
     * each call and its layout params are replaced to fit the current kind.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Object currentItem = getItem(position);
        if (currentItem == null)
            return null;

        GalleryRowItem rowItem;
        // A new view gets a row item whose listener holds the selection logic; recycled views
        // reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = new LinearLayout(activity);
            rowItem = new GalleryRowItem(activity, columnCount);
            rowItem.setListener(new GalleryRowItem.RowListener() {

                @Override
                public void onCellItemClick(GalleryCellItem item, com.syneno.bean.ThumbnailBean thumbnail, int position) {
                }

                @Override
                public void onCellClick(GalleryRowItem item, com.syneno.bean.ThumbnailBean thumbnail, int position) {
                    // The select count, refresh and activity call happen only when the thumbnail
                    // was newly added, or always in selectAllMode.
                    if (addSelectedThumbnail(thumbnail)){
                        thumbnail.setSelectCount(thumbnail.getSelectCount() + 1);
                        item.refresh();
                        activity.addSelectedImage(thumbnail, false, sourceType, item.findThumbnail(thumbnail));
                    }
                }

                @Override
                public void onCellLongClick(GalleryRowItem item, com.syneno.bean.ThumbnailBean thumbnail, int position) {
                }

                @Override
                public void onSeparatorClick(GalleryRowItem item, SectionItem section, int position) {
                    // Header taps do nothing unless selection mode is on; the same flag makes
                    // isEnabled disable header positions.
                    if (!selectable)
                        return;
                    boolean sel = !section.isChecked();
                    section.setChecked(sel);
                    if (sel) {
                        // position is the header's adapter position, which selectSection treats as
                        // the slot just before the first row it walks.
                        selectSection(position, section);
                        addSelectedSection(section);
                    } else {
                        deselectSection(position, section);
                        selectedSections.remove(section);
                    }
                    item.refresh();
                }

                @Override
                public void onRowPress(GalleryRowItem item) {
                }

                @Override
                public void onRowRelease(GalleryRowItem item) {
                }
            });

            ((LinearLayout)convertView).addView(rowItem);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.rowItem = rowItem;
            convertView.setTag(viewHolder);
        } else {
            rowItem = ((ViewHolder)convertView.getTag()).rowItem;
            // Clears the old cells or separator before the bind calls below add new ones.
            rowItem.removeAllViews();
        }

        Object nextItem = null;
        // Only the final position gets the bottom padding; other positions reset it to 0 because a
        // recycled view may still carry it from the last slot.
        if (position == getCount() - 1) {
            convertView.setPadding(0, 0, 0, lastBottomHeight);
        } else {
            convertView.setPadding(0, 0, 0, 0);
            nextItem = getItem(position + 1);
        }
        if (currentItem instanceof ArrayList<?>) {
            rowItem.bindCells(4, (ArrayList<Object>) currentItem, selectable, position, true);

            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowItem.getItemHeight());
            // Rows get a bottom gap only when another row follows, so the last row of a section
            // sits directly against the next header's top margin.
            if(nextItem != null && (nextItem instanceof ArrayList)){
                ((LinearLayout.LayoutParams)params).bottomMargin = itemPadding;
            }
            rowItem.setLayoutParams(params);
        } else if (currentItem instanceof SectionItem) {
            rowItem.bindSeparator(1, (SectionItem)currentItem, selectable, position);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowItem.getItemHeight());
            ((LinearLayout.LayoutParams)params).topMargin = timeTopMargin;
            ((LinearLayout.LayoutParams)params).bottomMargin = timeBottomMargin;
            rowItem.setLayoutParams(params);
        }
        return convertView;
    }

    private class ViewHolder{
        GalleryRowItem rowItem;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows are ArrayLists and headers are SectionItems; any other object falls back to
        // BaseAdapter's default type.
        Object item = getItem(position);
        if (item != null) {
            if (item instanceof ArrayList<?>)
                return rowViewType;
            if (item instanceof SectionItem)
                return headerViewType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers stay disabled unless selection mode is on; all other positions keep
        // BaseAdapter's default.
        if (getItemViewType(position) == headerViewType && !selectable)
            return false;
        return super.isEnabled(position);
    }

    public void setListener(GallerySelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The old lists are emptied in place before the new ones are stored, so if the caller passes
     * the same list objects back in they arrive empty.
     */
    public void updateData(ArrayList<Object> items, LinkedHashMap<String, Integer> sectionCounts, long timeHeader) {
        if (this.items != null && this.items.size()!=0) {
            this.items.clear();
        }
        if (this.sectionCounts != null) {
            this.sectionCounts.clear();
        }

        this.items = items;
        this.sectionCounts = sectionCounts;
        this.timeBucket = new DateBean(timeHeader);
        resetSectionStates(true);
        buildSections(sectionCounts);
        super.notifyDataSetChanged();
    }

    /**
     * Checks every unchecked ThumbnailBean in the consecutive rows after the header at
     * sectionIndex, stopping at the next non-row item or the end of the list, then marks the
     * section fully selected and redraws.
     */
    public void selectSection(int sectionIndex, SectionItem section) {
        // A header at the very end of the list has no row after it, so this get would run past the
        // list.
        int rowIndex = sectionIndex + 1;
        int count = items.size();
        Object obj = items.get(rowIndex);
        while(obj != null){
            if(!(obj instanceof ArrayList)){
                break;
            }
            ArrayList<?> items = (ArrayList<?>)obj;
            int size = items.size();
            for(int i = 0; i < size; i++){
                Object itnm = items.get(i);
                if(itnm instanceof ThumbnailBean){
                    ThumbnailBean bean = (ThumbnailBean)itnm;
                    if (!bean.isChecked()) {
                        bean.setChecked(true);
                        if (MediaChecker.isTargetType(bean.getMediaType()))
                            updateSelectedCount(true);
                        addSelectedBean(bean);
                    }
                }
            }
            // The end check uses the size read on entry; the local list named items shadows the
            // field, so the next row is read through this.items.
            if(rowIndex == count - 1 ){
                break;
            }else{
                obj = this.items.get(++rowIndex);
            }
        }

        // Records the section as fully selected; this may send the listener updateToolbar(true)
        // when every section now matches its count.
        updateSectionState(section, true);
        super.notifyDataSetChanged();
    }

    /**
     * Mirrors selectSection: walks the same rows, unchecks checked beans, lowers the count for
     * target types and drops them from selectedBeans, which reports the new size to the listener.
     */
    public void deselectSection(int sectionIndex, SectionItem section) {
        int rowIndex = sectionIndex + 1;
        int count = items.size();
        Object obj = items.get(rowIndex);
        while(obj != null){
            if(!(obj instanceof ArrayList)){
                break;
            }
            ArrayList<?> items = (ArrayList<?>)obj;
            for (Object itnm : items) {
                if (itnm instanceof ThumbnailBean) {
                    ThumbnailBean bean = (ThumbnailBean) itnm;
                    if (bean.isChecked()) {
                        bean.setChecked(false);
                        if (MediaChecker.isTargetType(bean.getMediaType()))
                            updateSelectedCount(false);
                        selectedBeans.remove(bean);
                    }
                }
            }
            if(rowIndex == count - 1){
                break;
            }else{
                obj = this.items.get(++rowIndex);
            }
        }
        updateSectionState(section, false);
        super.notifyDataSetChanged();
    }

    private HashMap<String, Integer> sectionSelected;
    private ArrayList<SectionItem> selectedSections;

    /**
     * Selecting stores the section's full count as its selected count; deselecting stores 0 and
     * always reports updateToolbar(false).
     */
    private void updateSectionState(SectionItem section, boolean sel) {
        String key = section.getKey();
        if (sel) {
            // isAllSelected compares these stored values with sectionCounts, so a section counts
            // as complete only through this path, not through single cell taps.
            sectionSelected.put(key, sectionCounts.get(key));
            boolean allSelected = isAllSelected();
            if (listener != null)
                listener.updateToolbar(allSelected);
        } else {
            sectionSelected.put(key, 0);
            if (listener != null)
                listener.updateToolbar(false);
        }
    }

    /**
     * Every key in sectionCounts must also be in sectionSelected, which resetSectionStates
     * ensures; an empty map returns true.
     */
    private boolean isAllSelected() {
        Set<String> keys = sectionCounts.keySet();
        for (String key : keys) {
            if (sectionSelected.get(key).intValue() != sectionCounts.get(key).intValue())
                return false;
        }
        return true;
    }

    /**
     * The flag is inverted from what it suggests: true seeds each key with 0 selected, false seeds
     * it with the key's full count.
     */
    private void resetSectionStates(boolean sel) {
        Set<String> keys = sectionCounts.keySet();
        for (String key : keys) {
            if (sel) {
                sectionSelected.put(key, 0);
            } else {
                sectionSelected.put(key, sectionCounts.get(key));
            }
        }
    }

    /**
     * Reports to the listener on the change to or from zero and on every other non-negative count;
     * a decrement from 0 gives -1, matches no branch, sends nothing and is clamped back to 0
     * below.
     */
    private void updateSelectedCount(boolean add) {
        if (add)
            selectedCount++;
        else
            selectedCount--;
        // For example, with a count of 1 and hasSelection true, a decrement gives 0 and calls
        // setSelectModeAt(false, 0).
        if (selectedCount == 0 && hasSelection) {
            hasSelection = false;
            if (listener != null)
                listener.setSelectModeAt(hasSelection, selectedCount);
        } else if (selectedCount > 0 && !hasSelection) {
            hasSelection = true;
            if (listener != null)
                listener.setSelectModeAt(hasSelection, selectedCount);
        } else if (selectedCount >= 0) {
            if (listener != null)
                listener.setSelectModeAt(hasSelection, selectedCount);
        }

        if (selectedCount < 0)
            selectedCount = 0;
    }

    /**
     * Assigns each section key its starting adapter position and adds up totalRows, rounding each
     * count up to whole rows of columnCount cells.
     */
    private void buildSections(HashMap<String, Integer> sectionCounts) {

        // Key order comes from the map's iteration order, which is insertion order for the
        // LinkedHashMap the constructor and updateData receive.
        String[] keys = sectionCounts.keySet().toArray(new String[0]);
        int size = keys.length;
        totalRows = 0;

        // The load factor of 1 and the false access order keep keys in insertion order.
        sectionPositions = new LinkedHashMap<String, Integer>(size, 1, false);
        if (size != 0) {
            int positionCount = 0;
            for (int i = 0; i < size; i++) {
                String key = keys[i];
                int index_addition = 0;

                // Skip sponsored entries; each still takes one position
                while(key.contains("sponsored")) {
                    // Each skipped key adds one to the position count after the current section,
                    // without getting a section of its own.
                    index_addition++;
                    i++;
                    if (i >= keys.length) {
                        break;
                    } else {
                        key = keys[i];
                    }
                }

                // If the skip runs past the end of the array, key still holds the last skipped key
                // and that key is placed here.
                sectionPositions.put(key, positionCount);
                int count = sectionCounts.get(key);
                // the following entry's count is added to this section
                if(i < size -1) {
                    // This advances i, so the next key is consumed and gets no header position;
                    // with keys A=5 and B=3 and 4 columns, A starts at 0 with 8 items and 2 rows,
                    // positionCount becomes 3 and B is never placed.
                    count += sectionCounts.get(keys[++i]);
                }
                positionCount++;
                positionCount += index_addition;

                // Ceiling division: 8 items in 4 columns give 2 rows, and 9 give 3.
                int rows = count / columnCount;
                if (count % columnCount != 0) {
                    rows++;
                }
                totalRows += rows;
                positionCount += rows;
            }
        }
        // Titles follow the order of sectionPositions, so title index i lines up with the i-th
        // position placed above.
        sectionTitles = new String[sectionPositions.size()];
        sectionTitles = sectionPositions.keySet().toArray(sectionTitles);
    }

    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * Looks up the header's adapter position by title; an index outside sectionTitles throws.
     */
    public int getPositionForSection(int sectionIndex) {
        return sectionPositions.get(sectionTitles[sectionIndex]);
    }

    /**
     * Linear scan for the first section that starts after position and returns the one before it;
     * with starts 0, 3 and 7, position 5 gives section 1. With no sections it returns -1.
     */
    public int getSectionForPosition(int position) {
        int size = sectionTitles.length;
        for (int i = 0; i < size; i++) {
            if (position < getPositionForSection(i)) {
                return Math.max(0, i - 1);
            }
        }
        return size - 1;
    }

    /**
     * Estimate made only from header heights, cell-sized rows and the final padding; item padding
     * and header margins are not counted.
     */
    public int getTotalHeight() {
        return sectionTitles.length * sectionHeight + totalRows * cellSize + lastBottomHeight;
    }

    /**
     * Larger of a header's height and a cell row's height.
     */
    public int getMaxItemHeight() {
        return (sectionHeight > cellSize) ? sectionHeight : cellSize ;
    }

    /**
     * Pixel top of position, treating everything before it as sectionHeight-tall headers and
     * cellSize-tall rows.
     */
    public int getItemOffset(final int position) {
        final int nSection = getSectionForPosition(position);
        if (nSection >= 0) {
            // A header at position has nSection headers and position - nSection rows above it;
            // with headers at 0 and 3, sectionHeight 40 and cellSize 100, position 3 gives 40 +
            // 200 = 240.
            if (position == getPositionForSection(nSection)) {
                return nSection * sectionHeight + (position - nSection) * cellSize;
            }
            // A row has its own header above it as well; position 4 in the same example gives 2 *
            // 40 + 2 * 100 = 280.
            return (nSection + 1) * sectionHeight + (position - nSection - 1) * cellSize;
        }
        return 0;
    }

    /**
     * Inverse of getItemOffset: finds the first header below yOffset and counts rows back from it,
     * or counts forward from the last header.
     */
    public int getPositionForOffset(int yOffset) {
        int size = sectionTitles.length;

        for (int i = 0; i < size; i++) {
            int position = getPositionForSection(i);
            int offset = getItemOffset(position);
            // offset lies above section i
            if (yOffset < offset) {
                // Sizes the section above this header from its own sectionCounts entry, which does
                // not include any count that buildSections merged into it.
                String sectionTitle = sectionTitles[i == 0 ? 0 : (i - 1)];
                int count = sectionCounts.get(sectionTitle);
                int rows = count / columnCount;
                if (count % columnCount != 0) {
                    rows++;
                }
                int sectionLength = rows * cellSize;
                // With a header offset of 240, yOffset 150 and cellSize 100, diff is 90 and
                // rowDiff is 1, giving position 3 - 1 = 2, the row that spans offsets 140 to 240.
                int diff = offset - yOffset;
                int rowDiff = diff / cellSize + 1;
                // A gap taller than the section's rows means yOffset falls in that section's
                // header, so its start position is returned.
                if (diff > sectionLength) {
                    return getPositionForSection(i == 0 ? 0 : (i - 1)); // the
                    // beginning
                    // of
                    // section
                }
                return Math.max(0, position - rowDiff);
            } else if (i == size - 1) { // 最后一个分区
                // For the last section, offsets inside its header map to the header itself.
                int diff = yOffset - offset;
                if (diff > sectionHeight) {
                    // Skips the header height first; for example diff 50 with sectionHeight 40
                    // gives 10 / 100 + 1 = 1, the first row.
                    int rowDiff = (diff - sectionHeight) / cellSize + 1;
                    // Capped at headers plus rows minus one, the last position that this layout
                    // model counts.
                    return Math.min(position + rowDiff, sectionTitles.length + totalRows - 1);
                }
                return position;
            }
        }

        // return last position
        return sectionTitles.length + totalRows - 1;
    }

    // for multi-selector
    private MyArrayList<com.syneno.bean.ThumbnailBean> selectedBeans;

    /**
     * The type parameter is named ThumbnailBean and shadows the bean class; each mutation reports
     * hasSelection and the new size to the listener's updateToolbarAt.
     */
    class MyArrayList<ThumbnailBean> extends ArrayList<ThumbnailBean> {
        public boolean remove(Object object) {
            boolean ret = super.remove(object);
            if (listener != null)
                listener.updateToolbarAt(hasSelection, this.size());
            return ret;
        };

        public boolean add(ThumbnailBean object) {
            boolean ret = super.add(object);
            if (listener != null)
                listener.updateToolbarAt(hasSelection, this.size());
            return ret;
        }

        public void clear() {
            super.clear();
            if (listener != null)
                listener.updateToolbarAt(hasSelection, this.size());
        }

        /**
         * Same as clear() but lets the caller skip the toolbar update.
         */
        public void clear(boolean notify) {
            super.clear();
            if (notify && listener != null)
                listener.updateToolbarAt(hasSelection, this.size());
        }
    }

    /**
     * In selectAllMode the bean is added even if already present; otherwise duplicates, found
     * through equals, are refused. Returns whether the bean was added.
     */
    public boolean addSelectedBean(com.syneno.bean.ThumbnailBean bean) {
        if(selectAllMode){
            selectedBeans.add(bean);
            return true;
        }else {
            if (!selectedBeans.contains(bean)) {
                selectedBeans.add(bean);
                return true;
            }
        }
        return false;
    }

    /**
     * Same duplicate rule as addSelectedBean but for the tap list; onCellClick relies on the
     * return value to decide whether to count and forward the tap.
     */
    public boolean addSelectedThumbnail(com.syneno.bean.ThumbnailBean bean){
        if(selectAllMode){
            selectedThumbnails.add(bean);
            return true;
        }
        else {
            if(!selectedThumbnails.contains(bean)){
                selectedThumbnails.add(bean);
                return true;
            }
        }
        return false;
    }

    public ArrayList<com.syneno.bean.ThumbnailBean> getSelectedThumbnails(){
        return selectedThumbnails;
    }

    /**
     * Same duplicate rule for checked headers; onSeparatorClick removes a header from this list
     * directly on uncheck.
     */
    public boolean addSelectedSection(SectionItem sectionItem) {
        if(selectAllMode){
            selectedSections.add(sectionItem);
            return true;
        }
        else {
            if (!selectedSections.contains(sectionItem)) {
                selectedSections.add(sectionItem);
                return true;
            }
        }
        return false;
    }

}
