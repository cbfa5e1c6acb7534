/*
 * Drives a folder grid hosted by any Activity. Each cell is sized from the screen width and column
 * count, and shows the folder name, its count in parentheses and a Glide-loaded cover. Outside
 * selection mode, a tap hands the mode and the position to the item listener. A long press turns
 * on selection mode with that folder chosen, after which taps toggle folders in and out. Selected
 * folders are held in a list that pushes its size to the selection listener on each add, remove
 * and clear.
 */
package com.syneno.function.gallery.ui.adapter.pick;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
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
import com.syneno.function.gallery.ui.GalleryItemListener;
import com.syneno.function.gallery.ui.GallerySelectionListener;
import com.bumptech.glide.Glide;
import com.syneno.media.MediaChecker;
import com.syneno.media.MediaFile;
import com.syneno.utils.ViewUtils;

import java.util.ArrayList;

public class PickFolderListAdapter extends ArrayAdapter {
    private GallerySelectionListener selectionListener;
    private GalleryItemListener itemClickListener;
    private ArrayList<Folder> folders;
    private LayoutInflater inflater;
    private boolean selectionMode;
    private ArrayList<Folder> selectedFolders;
    private Drawable background;
    private int spacing;
    private int columnCount;
    private int margin;
    private int itemWidth;
    private int labelHeight;
    /**
     * Handed unchanged to the item listener on each tap made outside selection mode.
     */
    private int mode = 0;
    private Activity activity;

    @Override
    public Object getItem(final int i) {
        // Delegates to getFolder, so a position past the end gives null.
        return getFolder(i);

    }

    public PickFolderListAdapter(Activity activity, ArrayList<Folder> folders, int columnCount, int mode) {
        super(activity, 0, folders);
        this.activity = activity;
        this.folders = folders;
        inflater = LayoutInflater.from(this.activity);
        // MyArrayList, so that the tap handlers' adds and removes reach the selection listener.
        selectedFolders = new MyArrayList<Folder>();
        selectionMode = false;
        this.columnCount = columnCount;

        final Resources r = activity.getResources();
        spacing = r.getDimensionPixelSize(R.dimen.gallery_distance);
        margin = r.getDimensionPixelSize(R.dimen.default_margin);
        // For example, a 720 px screen with 2 columns, 8 px spacing and a 16 px margin gives (720
        // - 8 - 32) / 2 = 340 px. The remainder of the integer division is dropped.
        itemWidth = (ScreenUtils.getScreenWidth() - (this.columnCount - 1) * spacing - 2 * margin) / this.columnCount;
        labelHeight = ScreenUtils.dpToPx(this.activity, 40.5f);
        background = r.getDrawable(R.drawable.gallery_floder_bg_shape);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public Folder getFolder(final int index) {
        // An index past the end returns null rather than throwing.
        if (index < folders.size())
            return folders.get(index);
        return null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        ViewHolder vh;

        if (view == null) {
            vh = new ViewHolder();
            // With no parent, the root's layout params are lost, so the cell size is applied on
            // the next line.
            view = inflater.inflate(R.layout.folder_item, null);
            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth + labelHeight));
            vh.imageLayout = view.findViewById(R.id.image_layout);
            vh.imageView = (ImageView) view.findViewById(R.id.iv);
            vh.maskView = (ImageView) view.findViewById(R.id.mask);
            vh.nameView = (TextView) view.findViewById(R.id.name);
            vh.countView = (TextView) view.findViewById(R.id.num);
            ViewUtils.applyTypeface(vh.nameView, vh.countView);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        final Folder folder = folders.get(position);

        // Listeners are re-attached on every bind because they capture this row's folder and
        // position, which change when the view is recycled.
        vh.imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press starts selection without consulting the host activity. Once
                // selection mode is on, it is swallowed by returning true.
                if (!selectionMode) {
                    folder.setSelected(!selectionMode);
                    selectedFolders.add(folder);
                    // Adding before the switch keeps the folder selected, since
                    // setSelectionMode(true) does not clear the list, and the switch then redraws
                    // all masks.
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
                    // Updates only this cell's mask. The count reaches the listener through the
                    // add or remove below.
                    view.findViewById(R.id.mask).setVisibility(folder.isSelected() ? View.VISIBLE : View.GONE);
                    if (folder.isSelected())
                        selectedFolders.add(folder);
                    else
                        selectedFolders.remove(folder);
                } else {
                    // Requires setItemClickListener to have been called first, as there is no null
                    // check.
                    itemClickListener.onItemChanged(mode, position);
                }
            }
        });

        // Masks are reset on each bind so that a reused view does not show a stale selection.
        if (selectionMode) {
            boolean isSelected = folder.isSelected();
            vh.maskView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        } else
            vh.maskView.setVisibility(View.GONE);

        // A null or empty name is shown as blank text.
        if(!TextUtils.isEmpty(folder.getName())){
            vh.nameView.setText(folder.getName());
        }else {
            vh.nameView.setText("");
        }
        if(!TextUtils.isEmpty(folder.getCount()+"")){
            vh.countView.setText("(" + folder.getCount() + ")");
        }else {
            vh.countView.setText("(0"+")");
        }

        vh.imageView.setBackgroundResource(R.drawable.album_icon_default);

        final String path = folder.getCover().getPath();
        // Recognised video files load from the raw path. Everything else, including files whose
        // type getFileType cannot find, loads as a bitmap from the Uri string.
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
        // Reports empty both for a null list and for a zero-length one.
        return folders == null || folders.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public void setFolders(ArrayList<Folder> folders) {
        // Swaps in the list that getCount, getFolder and getView read, then redraws. The current
        // selection is kept.
        this.folders = folders;
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean mode) {
        // Acts only on a real change. Turning selection off clears the selection first, so the
        // count of zero is reported before setSelectMode(false).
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
            // Clears each folder's flag, then empties the list, which reports a count of zero.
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
            // The size after removal is reported even when the object was not present.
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

                // Once the selection covers every folder in the adapter, updateToolbar(true) is
                // sent as well.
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
            // Empties the list like clear, but notifies the listener only when fromAdapter is
            // true.
            super.clear();
            if (fromAdapter)
                if (selectionListener != null)
                    selectionListener.updateToolbarAt(false, size());
        }
    }
}
