/*
 * One row of a sectioned gallery list, holding either a horizontal run of GalleryCellItem cells or
 * a single section separator with a title and checkbox. bindCells grows the row to at least as
 * many cells as items and binds them, hiding spare cells; bindSeparator inflates the separator
 * layout once and fills it; refresh reapplies the stored data after item state changes. Cell
 * events arrive through the GalleryCellItem.ItemListener methods and are passed on, with the row's
 * extra value, to a RowListener. The type field, set by either bind method, decides which path
 * getItemHeight, the click handlers and findThumbnail take.
 */
package com.syneno.function.gallery.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.bean.SectionItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.util.BitmapLoader;
import com.syneno.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryRowItem extends LinearLayout implements
    GalleryCellItem.ItemListener {

  // row types: 2 and 4 hold cells, 1 holds a separator
  private int type;
  /**
   * Stays 4 for the XML constructor; the other constructor replaces it before the cell size is
   * computed.
   */
  private int columnCount = 4;
  private int itemGap;
  private int marginLeft;
  private int cellSize;
  private List items;
  /**
   * Controls whether the separator checkbox is visible, not whether it is ticked.
   */
  private boolean checked;
  /**
   * A value supplied by the caller of a bind method and returned unchanged in the RowListener
   * callbacks that pass extra.
   */
  private int extra;
  private boolean checkable;
  private RowListener listener;

  // the separator view
  private SectionItem separatorItem;
  private TextView separatorText;
  private ImageView separatorCheckBox;
  private int separatorHeight;

  public GalleryRowItem(Context context, int columns) {
    super(context);
    // LinearLayout skips onDraw by default when it has no background; this turns drawing back on.
    setWillNotDraw(false);
    // Must be set before initDimens, since the cell size is divided by the column count.
    columnCount = columns;
    initDimens();
  }

  public GalleryRowItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    initDimens();
  }

  private void initDimens() {
    Resources res = getResources();
    itemGap = res.getDimensionPixelSize(R.dimen.album_margin_item_padding);
    marginLeft = res.getDimensionPixelSize(R.dimen.album_margin_left);
    // Example: a 1080 px screen, 4 columns, an 8 px gap and a 16 px margin give (1080 - 3*8 - 32)
    // / 4 = 256 px square cells; integer division drops any remainder.
    cellSize = (ScreenUtils.getScreenWidth() - (columnCount - 1) * itemGap -
        marginLeft * 2) / columnCount;
    separatorHeight = res.getDimensionPixelOffset(R.dimen.gallery_separator_height);
    checked = false;
  }

  public int getType() {
    return type;
  }

  public void bindCells(int type, ArrayList<Object>
      items, boolean checked, int extra, boolean checkable) {
    this.type = type;
    this.checked = checked;
    this.extra = extra;
    this.checkable = checkable;
    this.items = items;
    this.separatorItem = null;
    if (this.type == 2 ||
        this.type == 4) {
      if (items != null) {
        int cellCount = items.size();
        // Cells are added whenever the row has fewer cells than items, one per item. Cells past
        // the item count are made invisible.
        if (getChildCount() < cellCount) {
          for (int col = getChildCount(); col < cellCount; col++) {
            setOrientation(LinearLayout.HORIZONTAL);
            GalleryCellItem cellItem = new GalleryCellItem
                (getContext());
            LinearLayout.LayoutParams layoutParams = new
                LinearLayout.LayoutParams(cellSize, cellSize);
            // The first cell of each run of columnCount cells gets the outer left margin and the
            // rest get the inter-cell gap; with 4 columns, cells 0 and 4 get marginLeft.
            if (col % columnCount == 0) {
              layoutParams.leftMargin = marginLeft;
            } else {
              layoutParams.leftMargin = itemGap;
            }
            addView(cellItem, layoutParams);
            // The row listens to its own cells and turns their events into RowListener calls.
            cellItem.setOnItemListener(this);
          }
        }
        for (int col = 0; col < getChildCount(); col++) {
          GalleryCellItem cell = (GalleryCellItem) getChildAt(col);
          if (col < cellCount) {
            cell.setVisibility(View.VISIBLE);
            // Type 4 rows mark selected cells with a tick, type 2 rows with the selection count.
            boolean useIcon = type == 4;
            cell.bind(items.get(col), checkable, useIcon);
          } else {
            cell.setVisibility(View.INVISIBLE);
          }
        }
      }
    }
  }

  public void bindSeparator(int type, SectionItem
      item, boolean checked, int extra) {
    this.type = type;
    this.checked = checked;
    this.extra = extra;
    this.separatorItem = item;
    this.items = null;
    if (this.type == 1
        && item != null) {

      // The separator layout is inflated only when the row has no children, and the same views are
      // reused on later binds.
      if (getChildCount() == 0) {
        inflate(getContext(), R.layout
            .layout_gallery_separator, this);
        separatorText = (TextView) findViewById(R.id
            .separator_text);
        separatorCheckBox = (ImageView) findViewById(R.id
            .separator_checkbox);

        ViewUtils.applyTypeface(separatorText);

        separatorCheckBox.setOnClickListener(new View
            .OnClickListener() {
          @Override
          public void onClick(View v) {
            notifySeparatorClick();
          }
        });
      }
      separatorCheckBox.setSelected(item.isChecked());
      separatorCheckBox.setVisibility(this.checked ? View
          .VISIBLE : View.INVISIBLE);
      separatorText.setText(item.getTitle());
    }
  }

  /**
   * Rebinds from the stored fields without adding cells, so changed checked flags or select counts
   * on the same item objects become visible.
   */
  public void refresh() {
    if (separatorCheckBox != null && separatorItem != null) {
      separatorCheckBox.setSelected(separatorItem.isChecked());
      separatorCheckBox.setVisibility(checked ? View
          .VISIBLE : View.INVISIBLE);
    }
    if (items != null) {
      int cellCount = items.size();
      for (int col = 0; col < getChildCount(); col++) {
        GalleryCellItem cell = (GalleryCellItem) getChildAt(col);
        if (col < cellCount) {
          cell.setVisibility(View.VISIBLE);
          boolean useIcon = type == 4;
          cell.bind(items.get(col), checkable, useIcon);
        } else {
          cell.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  /**
   * Rows of any other type report a height of 0.
   */
  public int getItemHeight() {
    if (type == 4 || type == 2) {
      return cellSize;
    } else if (type == 1) {
      return separatorHeight;
    }
    return 0;
  }

  public void setListener(RowListener l) {
    listener = l;
  }

  /**
   * Compares by reference, so only the very object bound to a cell matches; returns -1 when none
   * does.
   */
  private int indexOfCell(ThumbnailBean sourceItem) {
    for (int col = 0; col < getChildCount(); col++) {
      View view = getChildAt(col);
      if (view instanceof GalleryCellItem) {
        GalleryCellItem cell = (GalleryCellItem) view;
        if (cell.getData() == sourceItem) {
          return col;
        }
      }
    }
    return -1;
  }

  /**
   * Only stores the flag; the separator checkbox shows the new value after the next refresh or
   * bind.
   */
  public void setCheckStatus(boolean checkStatus) {
    this.checked = checkStatus;
  }

  private void notifySeparatorClick() {
    if (listener != null) {
      listener.onSeparatorClick(this, separatorItem, extra);
    }
  }

  @Override
  public void onItemClick(GalleryCellItem cellItem, ThumbnailBean item) {
    // Clicks are passed on only by cell rows.
    if ((type == 2 || type == 4) && listener != null) {
      listener.onCellClick(this, item, extra);
    }
  }

  @Override
  public void onItemTouchDown(GalleryCellItem cellItem, ThumbnailBean item) {
    if (listener != null) {
      listener.onRowPress(this);
    }
  }

  @Override
  public void onItemTouchUp(GalleryCellItem cellItem, ThumbnailBean item) {
    if (listener != null) {
      listener.onRowRelease(this);
    }
  }

  @Override
  public void onItemLongClick(GalleryCellItem cellItem, ThumbnailBean item) {
    // A long press is reported only while the item is bound to one of this row's cells, and it
    // then fires onCellLongClick followed by onCellItemClick.
    if ((type == 2 || type == 4) && indexOfCell(item) != -1 && listener != null) {
      listener.onCellLongClick(this, item, extra);
      listener.onCellItemClick(cellItem, item, extra);
    }
  }

  /**
   * Returns the bitmap already shown for sourceItem, matched by reference. If the matching cell
   * has no bitmap, or no cell holds the item, it queues a preload request and returns null;
   * separator rows return null at once.
   */
  public Bitmap findThumbnail(ThumbnailBean sourceItem) {
    if (type == 2 ||
        type == 4) {
      for (int col = 0; col < getChildCount(); col++) {
        View view = getChildAt(col);
        if (view instanceof GalleryCellItem) {
          GalleryCellItem cell = (GalleryCellItem) view;
          if (cell.getData() == sourceItem) {
            Bitmap thumb = cell.getThumbnail();
            if (thumb != null) {
              return thumb;
            }
            break;
          }
        }
      }
      BitmapLoader.preload(BitmapLoader.createRequest(sourceItem));
    }
    return null;
  }

  // - the row listener for callbacks
  public static abstract class RowListener {

    /**
     * extra is the value given to the bind call that last set up the row.
     */
    public abstract void onSeparatorClick(GalleryRowItem rowItem, SectionItem item, int extra);

    public abstract void onRowPress(GalleryRowItem item);

    public abstract void onRowRelease(GalleryRowItem item);

    public abstract void onCellClick(GalleryRowItem rowItem, ThumbnailBean item, int extra);

    public abstract void onCellItemClick(GalleryCellItem cellItem, ThumbnailBean item, int extra);

    public abstract void onCellLongClick(GalleryRowItem rowItem, ThumbnailBean item, int extra);

  }
}
