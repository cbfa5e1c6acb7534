/*
 * Lists background choices in a RecyclerView and highlights one selected entry; each row is drawn
 * either as an icon, from a resource or a decoded image file, or as a colored ring. The selection
 * is kept in selectedPosition plus a weak reference to the holder that last showed it. Binding
 * redraws the look from selectedPosition, while selectItemView changes views directly: it resets
 * the old holder and animates the new one, found through the view tag. Items come from the items2
 * list of BaseItemAdapter, and setHidden can hide all rows.
 */
package com.syneno.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.ui.widget.RoundImageView;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.db.bean.BackgroundItem;
import com.syneno.media.BitmapDecoder;
import com.syneno.ui.view.ColorView;
import com.syneno.ui.view.ScaleAnimator;
import com.syneno.utils.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * 底部背景adapter
 */
public class BackgroundAdapter extends BaseItemAdapter<BackgroundItem> {

    /**
     * -1 means nothing is selected, so no position matches during binding.
     */
    private int selectedPosition = -1;
    /**
     * Held weakly, so get() can return null once the holder is gone; selectItemView checks for
     * that before resetting it.
     */
    private WeakReference<BackgroundHolder> selectedHolder = new WeakReference<>(null);
    /**
     * Starts true, so rows are bound INVISIBLE until setHidden(false) is called and the rows are
     * bound again; setHidden does not refresh rows that are already bound.
     */
    private boolean hidden = true;

    private boolean transparentText = false;

    private int centerX;
    private int centerY;
    private int strokeWidth;
    private int ringRadius;
    private final ScaleAnimator selectAnimator;

    private float normalScale = 1;
    private float selectedScale = 1.3f;

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public BackgroundAdapter() {
        // Ring geometry for the color view: the center is half the pixel size of 30 dp on each
        // axis, the ring radius is half of 15 dp and the stroke is 2 dp.
        centerX = ScreenUtils.dpToPx(30) / 2;
        centerY = ScreenUtils.dpToPx(30) / 2;
        strokeWidth = ScreenUtils.dpToPx(2);
        ringRadius = ScreenUtils.dpToPx(15) / 2;
        selectAnimator = new ScaleAnimator(1.0f, 0.9f, 1.5f, 1.2f, 1.3f);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RelativeLayout convertView = (RelativeLayout) inflater.inflate(R.layout.background_list_item, parent, false);
        BackgroundHolder holder = new BackgroundHolder(convertView);
        // The holder is stored as the view tag so selectItemView can get it back from a clicked
        // view.
        convertView.setTag(holder);
        return holder;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder vh, int position) {
        BackgroundHolder holder = (BackgroundHolder) vh;
        BackgroundItem bgItem = items2.get(position);
        int type = bgItem.getType();

        holder.position = position;
        holder.type = type;
        // Rows are reused, so the icon, its visibility and the color view are reset before the
        // branch for this item's type fills them.
        holder.iconView.setImageBitmap(null);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.colorView.setVisibility(View.GONE);

        if (type == 2) {
            holder.iconView.setImageResource(bgItem.getResId());

        } else if (type == 1 || type == 4) {
            // File-based items are decoded with options that BitmapDecoder sizes for a 48 dp
            // square; if decoding fails, decodeFile returns null and the icon stays empty.
            int size = ScreenUtils.dpToPx(48f);
            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapDecoder.applySampleSize(options, size, size);
            Bitmap bmp = BitmapFactory.decodeFile(bgItem.getPath(), options);
            holder.iconView.setImageBitmap(bmp);

        } else if (type == 3) {
            holder.iconView.setVisibility(View.GONE);
            holder.colorView.setVisibility(View.VISIBLE);
            holder.colorView.setRadii(centerX, centerY, strokeWidth, ringRadius);
            holder.colorView.setColor(bgItem.getColor());
        }

        //set the selection
        if (selectedPosition == position) {
            if (type == 3) {
                holder.colorView.setChecked(true);
            } else {
                holder.selectBackground.setVisibility(View.VISIBLE);
            }
            holder.itemView.setScaleX(selectedScale);
            holder.itemView.setScaleY(selectedScale);
            selectedHolder = new WeakReference<>(holder);
        } else {
            if (type == 3) {
                holder.colorView.setChecked(false);
            } else {
                holder.selectBackground.setVisibility(View.GONE);
            }
            holder.itemView.setScaleX(normalScale);
            holder.itemView.setScaleY(normalScale);
        }

        if (hidden) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }

        applyTextStyle(holder.nameView);
    }

    /**
     * add shadow and set color when bg is transparent
     */
    private void applyTextStyle(TextView tv) {
        // transparentText chooses either the transparent-background text color with a blurred
        // shadow (radius 10, 1 pixel down) or the plain color with the shadow removed.
        if (transparentText) {
            tv.setTextColor(tv.getResources().getColor(R.color.transparent_bg_text_color));
            tv.setShadowLayer(10, 0, 1, tv.getResources().getColor(R.color.transparent_bg_text_shadow_color));
        } else {
            tv.setTextColor(tv.getResources().getColor(R.color.white_bg_text_color));
            tv.setShadowLayer(0, 0, 0, 0);
        }
    }

    /**
     * Resets the previously selected item view and marks the given view as selected.
     */
    public void selectItemView(int position, View convertView) {
        // The position is stored first so any later bind of that position draws it as selected.
        this.selectedPosition = position;
        BackgroundHolder holder = selectedHolder.get();

        //update previous item view
        if (holder != null) {
            if (holder.type == 3) {
                holder.colorView.setChecked(false);
            } else {
                holder.selectBackground.setVisibility(View.GONE);
            }
            holder.itemView.setScaleX(normalScale);
            holder.itemView.setScaleY(normalScale);
        }

        //set selected Item view
        if (convertView != null) {
            Object holderObj = convertView.getTag();
            if (holderObj instanceof BackgroundHolder) {
                holder = (BackgroundHolder) holderObj;
                if (holder.type == 3) {
                    holder.colorView.setChecked(true);
                } else {
                    holder.selectBackground.setVisibility(View.VISIBLE);
                }

                // The new item scales through the animator instead of jumping to selectedScale as
                // binding does.
                selectAnimator.bindView(holder.itemView)
                        .start();
                selectedHolder = new WeakReference<BackgroundHolder>(holder);
            }
        }
    }

    public void selectItem(int position) {
        selectItemView(position, null);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public long getItemKey(int position) {
        return position;
    }


    public class BackgroundHolder extends RecyclerView.ViewHolder {

        public int position;
        public int type;
        public RoundImageView iconView;
        public ColorView colorView;
        public TextView nameView;
        public View selectBackground;

        public BackgroundHolder(View itemView) {
            super(itemView);
            iconView = (RoundImageView) itemView.findViewById(R.id.iv_icon);
            colorView = (ColorView) itemView.findViewById(R.id.color_view);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            ViewUtils.applyTypeface(nameView);

            selectBackground = itemView.findViewById(R.id.select_bg);

        }
    }
}
