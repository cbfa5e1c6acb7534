/*
 * Shows a grid of gallery folders. Each cell is sized from the screen width and column count, and
 * shows the folder's name, its item count in parentheses and a cover loaded with Glide. Outside
 * selection mode, a tap passes the adapter's mode and the row position to the item listener. A
 * long press starts selection mode with the pressed folder already chosen, and later taps toggle
 * folders in and out. Selected folders are kept in a list whose add, remove and clear calls push
 * the new count to the selection listener, so the toolbar follows each change without the adapter
 * calling it directly.
 */
package com.syneno.function.gallery.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.bean.Folder;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.GalleryItemListener;
import com.syneno.function.gallery.ui.GallerySelectionListener;
import com.bumptech.glide.Glide;
import com.syneno.media.MediaChecker;
import com.syneno.media.MediaFile;
import com.syneno.utils.ViewUtils;

import java.util.ArrayList;

public class FolderListAdapter extends ArrayAdapter {
    private GallerySelectionListener selectionListener;
    private GalleryItemListener itemClickListener;
    private ArrayList<Folder> folders;
    private LayoutInflater inflater;
    private boolean selectionMode;
    /**
     * Holds the folders in the order they were picked. Callers keep it in step with each folder's
     * selected flag, because ArrayList add accepts duplicates.
     */
    private ArrayList<Folder> selectedFolders;
    private Drawable background;
    private int spacing;
    private int columnCount;
    private int margin;
    private int itemWidth;
    private int labelHeight;
    /**
     * Passed unchanged to the item listener with every tap made outside selection mode.
     */
    private int mode = 0;
    private GalleryActivity activity;

    @Override
    public Object getItem(final int i) {
        // Goes through getFolder, so a position past the end yields null.
        return getFolder(i);

    }

    public FolderListAdapter(GalleryActivity activity, ArrayList<Folder> folders, int columnCount, int mode) {
        super(activity, 0, folders);
        this.activity = activity;
        this.folders = folders;
        inflater = LayoutInflater.from(this.activity);
        // Built as MyArrayList so that every add and remove made by the tap handlers reaches the
        // selection listener.
        selectedFolders = new MyArrayList<Folder>();
        selectionMode = false;
        this.columnCount = columnCount;

        final Resources r = activity.getResources();
        spacing = r.getDimensionPixelSize(R.dimen.gallery_distance);
        margin = r.getDimensionPixelSize(R.dimen.default_margin);
        // The cell width is what is left of the screen after the gaps between columns and the two
        // side margins, shared out per column. For example, a 1080 px screen with 3 columns, 10 px
        // spacing and a 20 px margin gives (1080 - 20 - 40) / 3 = 340 px; integer division drops
        // any remainder.
        itemWidth = (ScreenUtils.getScreenWidth() - (this.columnCount - 1) * spacing - 2 * margin) / this.columnCount;
        // Added to itemWidth in getView to give each cell's height.
        labelHeight = ScreenUtils.dpToPx(this.activity, 40.5f);
        background = r.getDrawable(R.drawable.gallery_floder_bg_shape);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public Folder getFolder(final int index) {
        // An index at or past the end returns null instead of reaching ArrayList.get.
        if (index < folders.size())
            return folders.get(index);
        return null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        ViewHolder vh;

        if (view == null) {
            vh = new ViewHolder();
            // Inflating without a parent drops the root's layout params, so the cell size is set
            // explicitly on the next line.
            view = inflater.inflate(R.layout.folder_item, null);
            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth + labelHeight));
            vh.imageLayout = view.findViewById(R.id.image_layout);
            vh.imageView = (ImageView) view.findViewById(R.id.iv);
            vh.maskView = (ImageView) view.findViewById(R.id.mask);
            vh.nameView = (TextView) view.findViewById(R.id.name);
            vh.countView = (TextView) view.findViewById(R.id.num);
            ViewUtils.applyTypeface(vh.nameView, vh.countView);
            // The holder is kept on the view's tag, so a recycled view skips the findViewById
            // lookups.
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        final Folder folder = folders.get(position);

        // Listeners are attached on every bind, not only when the view is inflated. They capture
        // this row's folder and position, and a recycled view may be showing another row.
        vh.imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press is ignored while selection mode is already on or when the activity
                // reports a select entrance. It is consumed either way because it returns true.
                if (!activity.isSelectEntrance() && !selectionMode) {
                    folder.setSelected(!selectionMode);
                    selectedFolders.add(folder);
                    // The folder is added before the mode switch because setSelectionMode(true)
                    // does not clear the list. The switch then tells the selection listener and
                    // redraws every cell with its mask.
                    setSelectionMode(!selectionMode);
                }
                return true;
            }
        });
        vh.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    folder.setSelected(!folder.isSelected());
                    // Only the tapped cell's mask changes here, with no full redraw. The list
                    // change that follows reports the new count through MyArrayList.
                    view.findViewById(R.id.mask).setVisibility(folder.isSelected() ? View.VISIBLE : View.GONE);
                    if (folder.isSelected())
                        selectedFolders.add(folder);
                    else
                        selectedFolders.remove(folder);
                } else {
                    // Expects setItemClickListener to have been called, since the listener is used
                    // without a null check.
                    itemClickListener.onItemChanged(mode, position);
                }
            }
        });

        // The mask is set on every bind, so a recycled view never keeps the mask of the row it
        // showed before.
        if (selectionMode) {
            boolean isSelected = folder.isSelected();
            vh.maskView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        } else
            vh.maskView.setVisibility(View.GONE);

        vh.nameView.setText(folder.getName());
        vh.countView.setText("(" + folder.getCount() + ")");
        vh.imageView.setBackgroundResource(R.drawable.album_icon_default);

        final String path = folder.getCover().getPath();
        // Files that MediaFile classes as video are loaded from the raw path. Unknown types, where
        // getFileType returns null, and all other files go through asBitmap with the path
        // re-parsed as a Uri string.
        if (MediaFile.getFileType(path) != null && MediaChecker.isVideo(MediaFile.getFileType(path).fileType)) {
            Glide.with((Activity) getContext()).load(path).into(vh.imageView);
        } else {
            Glide.with((Activity) getContext()).asBitmap().load(Uri.parse(path).toString())
                    .into(vh.imageView);
        }


        return view;
    }

    @Override
    public boolean isEmpty() {
        return folders == null || folders.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public void setFolders(ArrayList<Folder> folders) {
        // Replaces the list read by getCount, getFolder and getView, then redraws. The selection
        // list is left as it is.
        this.folders = folders;
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean mode) {
        // Does nothing when the mode is unchanged. Leaving selection mode clears the selection
        // first, so the listener hears the count drop to zero before it hears of the mode change.
        if (mode != selectionMode) {
            selectionMode = mode;
            if (!selectionMode)
                clearSelection();

            if (selectionListener != null)
                selectionListener.setSelectMode(selectionMode);

            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        final int count = selectedFolders.size();
        for (int i = 0; i < count; i++) {
            // Each folder's flag is reset before the list is emptied. The clear then reports a
            // count of zero to the listener.
            selectedFolders.get(i).setSelected(false);
        }
        selectedFolders.clear();
    }

    public void setSelectionListener(GallerySelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setItemClickListener(GalleryItemListener listener) {
        this.itemClickListener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public ArrayList<Folder> getSelectedFolders() {
        // Copies into a plain ArrayList, so edits to the returned list neither change the
        // adapter's selection list nor reach the listener.
        ArrayList<Folder> folders = new ArrayList<Folder>();
        final int count = selectedFolders.size();
        for (int i = 0; i < count; i++) {
            folders.add(selectedFolders.get(i));
        }
        return folders;
    }

    public void selectAll(boolean select) {

        if (folders == null)
            return;

        if (select) {
            final int count = folders.size();
            for (int i = 0; i < count; i++) {
                Folder folder = folders.get(i);
                // Folders that are already selected are skipped, so none is added twice. The add
                // that brings the count up to the folder total also triggers updateToolbar(true).
                if (!folder.isSelected()) {
                    folder.setSelected(true);
                    selectedFolders.add(folder);
                }
            }
        } else {
            // Deselecting resets the flags and the list but leaves selection mode on.
            clearSelection();
        }

        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView countView;
        TextView nameView;
        ImageView imageView;
        ImageView maskView;
        View imageLayout;
    }

    // Selection list that reports every change to the selection listener.
    class MyArrayList<ImageFolder> extends ArrayList<ImageFolder> {
        @Override
        public boolean remove(Object object) {
            boolean success = super.remove(object);
            if (selectionListener != null)
                selectionListener.updateToolbarAt(false, size());

            return success;
        }

        @Override
        public boolean add(ImageFolder object) {
            boolean success = super.add(object);
            if (selectionListener != null) {
                selectionListener.updateToolbarAt(false, size());

                // When the count of selected folders equals the adapter's folder total, the
                // toolbar is also told through updateToolbar(true).
                if (size() == folders.size())
                    selectionListener.updateToolbar(true);
            }
            return success;
        }

        @Override
        public void clear() {
            super.clear();
            if (selectionListener != null)
                selectionListener.updateToolbarAt(false, size());
        }

        public void clear(boolean fromAdapter) {
            // Resets the list like clear, but tells the listener only when fromAdapter is true.
            super.clear();
            if (fromAdapter)
                if (selectionListener != null)
                    selectionListener.updateToolbarAt(false, size());
        }
    }
}
