/*
 * Feeds a list of FilterBean entries to an adapter view, building each row from the filter_item
 * layout with a cached ViewHolder and choosing how to fill the image and label from the filter's
 * type. Selection lives in the beans' checked flags. select, selectWithView and setSourceBitmap
 * each clear every flag, set one, and call notifyDataSetChanged, so getView redraws the cover
 * overlay and the bold label. setSourceBitmap should run before rows of types 1, 4 or 7 are drawn,
 * because it supplies the full bitmap and the shared thumbnail those rows show. Until then both
 * fields are null.
 */
package com.syneno.function.edit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.db.bean.FilterBean;
import com.syneno.function.billing.BillingConfig;
import com.syneno.glide.GlideImageLoader;

import java.util.List;

public class FilterAdapter extends ArrayAdapter {
    private final int textHeight;
    private final int filterHeight;
    private final int originalTextBackground;
    private final int imageViewId = 1001;
    private int selectedPosition = 1;
    private ImageView previewImage;
    private Bitmap sourceBitmap;
    private Bitmap thumbBitmap;
    private List<FilterBean> filters;
    private LayoutInflater inflater;
    private Context context;
    private int layoutMode;
    private FilterCoverView.OnDefaultClickListener coverListener;

    /**
     * The context must be an Activity, because its layout inflater is taken by casting, and any
     * other context throws ClassCastException. The resource argument is stored as the layout mode.
     * Only the value 1 builds the square preview image, sized filterHeight on each side, with id
     * 1001.
     */
    public FilterAdapter(Context context, List<FilterBean> filters, int resource) {
        super(context, 0, filters);
        this.context = context;
        this.filters = filters;
        this.inflater = ((Activity) context).getLayoutInflater();
        this.layoutMode = resource;
        Resources mResources = context.getResources();
        textHeight = mResources.getDimensionPixelSize(R.dimen.filter_text_height);
        filterHeight = mResources.getDimensionPixelSize(R.dimen.filter_height);
        originalTextBackground = mResources.getColor(R.color.filter_original_tv_bg);
        //预览图
        if (resource == 1) {
            previewImage = new ImageView(context);
            previewImage.setLayoutParams(new RelativeLayout.LayoutParams(filterHeight, filterHeight));
            previewImage.setScaleType(ImageView.ScaleType.CENTER);
            previewImage.setId(imageViewId);
        }
        // Whatever the field's initial value, construction ends with position 0 as the selected
        // one.
        selectedPosition = 0;
    }

    @Override
    public Object getItem(int position) {
        return getFilterAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = null;
        ViewHolder mViewHolder;
        // A recycled convertView brings its holder back from the tag. A new row is inflated with
        // no parent, so the root layout params from the XML are not applied to it.
        if (convertView == null) {
            mViewHolder = new ViewHolder();

            mView = inflater.inflate(R.layout.filter_item, null);
            mViewHolder.imageView = (ImageView) mView.findViewById(R.id.filter_item_image);
            mViewHolder.mLock = (ImageView) mView.findViewById(R.id.filter_item_lock);
            mViewHolder.textView = (TextView) mView.findViewById(R.id.filter_item_text);
            mViewHolder.mCovertView = (FilterCoverView) mView.findViewById(R.id.rl_filter_select);
            mView.setTag(mViewHolder);
        } else {
            mView = convertView;
            mViewHolder = (ViewHolder) mView.getTag();
        }

        FilterBean nowFilter = filters.get(position);
        int type = nowFilter.getType();

        // The overlay appears only on the checked row. The listener is set again on every bind, so
        // recycled rows pick up whatever setCoverListener stored last.
        mViewHolder.mCovertView.setVisibility(nowFilter.isChecked() ? View.VISIBLE : View.GONE);
        mViewHolder.mCovertView.setMDefaultClickListener(coverListener);

        //设置字体
        if (nowFilter.isChecked()) {
            mViewHolder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            mViewHolder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // The lock icon shows only when all three hold: the unlock flag is 0, there is no purchase
        // history, and billing is enabled. Every other case hides it, which also resets a recycled
        // row that showed a lock before.
        if (nowFilter.getUnLock() == 0 && !BillingConfig.instance.hasPurchaseHistory() && BillingConfig.instance.isBillingEnabled()) {
            mViewHolder.mLock.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mLock.setVisibility(View.GONE);
        }


        // Cleared first because a recycled row may still hold the previous filter's image, and
        // types 2 and 3 set none of their own.
        mViewHolder.imageView.setImageBitmap(null);
        // Types 1 and 7 load through Glide with the shared thumbnail. Type 4 shows the full source
        // bitmap. Type 2 sets no image and clears the text.
        if (type == 1) {
            GlideImageLoader.showImage(getContext(), nowFilter, thumbBitmap, mViewHolder.imageView, null);
            mViewHolder.textView.setText(nowFilter.getName());
        } else if (type == 3) {
            mViewHolder.textView.setText(nowFilter.getName());
            mViewHolder.textView.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            mViewHolder.textView.setText("");
        } else if (type == 4) {            //原图
            mViewHolder.imageView.setImageBitmap(sourceBitmap);
            mViewHolder.textView.setText(nowFilter.getName());
        } else if (type == 7) {
            GlideImageLoader.showImage(getContext(), nowFilter, thumbBitmap, mViewHolder.imageView, null);
            mViewHolder.textView.setText(nowFilter.getName());
        }

        return mView;
    }

    /**
     * Same effect as select. The view argument is cast to RelativeLayout, so any other view type
     * throws ClassCastException.
     */
    public void selectWithView(int position, View view) {

        selectedPosition = position;
        RelativeLayout rl_filter_item_text_bg = (RelativeLayout) view;

        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setChecked(false);
        }

        FilterBean curFilterBean = filters.get(position);
        curFilterBean.setChecked(true);
        notifyDataSetChanged();
    }

    /**
     * Keeps exactly one checked bean by clearing every flag first and then setting the one at
     * position. A position out of range throws from List.get after the flags are already cleared.
     */
    public void select(int position) {


        selectedPosition = position;

        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setChecked(false);
        }

        FilterBean curFilterBean = filters.get(position);
        curFilterBean.setChecked(true);
        notifyDataSetChanged();

    }

    /**
     * Stores the full bitmap and derives a thumbnail center-cropped and scaled to the filter_thumb
     * dimensions. The int cast truncates, so a dimension of 60.7 pixels becomes 60.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        //生成设置默认的缩略图
        thumbBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, (int) context.getResources().getDimension(R.dimen.filter_thumb_width), (int) context.getResources().getDimension(R.dimen.filter_thumb_height));

        // Resets the selection to position 0, matching the constructor. With an empty list,
        // nothing ends up checked.
        for (int i = 0; i < filters.size(); i++) {
            if (i == 0) {
                FilterBean curFilterBean = filters.get(i);
                curFilterBean.setChecked(true);
            } else {
                FilterBean curFilterBean = filters.get(i);
                curFilterBean.setChecked(false);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    /**
     * Returns null for any position at or past the end of the list, where the base adapter would
     * throw. A negative position still reaches List.get and throws.
     */
    public FilterBean getFilterAt(int position) {
        if (position < filters.size()) {
            return filters.get(position);
        } else {
            return null;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * Holds the four child views found once per inflated row and kept as the row's tag, so
     * rebinding skips findViewById.
     */
    private class ViewHolder {
        FilterCoverView mCovertView;
        ImageView imageView;
        ImageView mLock;
        TextView textView;
    }

    /**
     * Takes effect on rows as getView next binds them.
     */
    public void setCoverListener(FilterCoverView.OnDefaultClickListener coverListener) {
        this.coverListener = coverListener;
    }

    public Bitmap getSourceBitmap(){
        return sourceBitmap;
    }

}
