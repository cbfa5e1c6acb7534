/*
 * Shows a horizontal bar of selectable tabs, made of a scrolling item list, an indicator that
 * follows scrolling and selection, and a divider. After inflation the view binds its child views,
 * feeds scroll offsets to the indicator and installs a TabAdapter whose row clicks come back
 * through ItemClickHelper to onItemClick. A click moves the indicator, marks the item selected in
 * the adapter and scrolls the list, then calls the optional click listener and the selection
 * listener in that order. Selection is kept as a flag on each TabItem, and each change rebinds all
 * rows so colors and the selected holder follow it. The adapter picks each row's icon from a
 * drawable, an asset path, a remote URL cached on disk, or a resource id, and shows premium badges
 * according to BillingConfig.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.absbase.AppContext;
import com.android.absbase.helper.log.Logger;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.config.AppPaths;
import com.syneno.download.DownloadInfo;
import com.syneno.download.DownloadListener;
import com.syneno.download.DownloadManager;
import com.syneno.download.DownloadTask;
import com.syneno.function.billing.BillingConfig;
import com.syneno.function.store.EffectStore;
import com.syneno.glide.GlideImageLoader;
import com.syneno.ui.adapter.BaseItemAdapter;
import com.syneno.ui.ItemClickHelper;
import com.syneno.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomTabView extends RelativeLayout implements ItemClickHelper.OnItemClickListener {
    private static final String TAG = "BottomTabView";

    /**
     * These fields are filled by ButterKnife in onFinishInflate and set back to null on detach, so
     * code that may run while detached checks them for null.
     */
    @BindView(R.id.recycler_view)
    protected HorizontalRecyclerView mHorizontalRecyclerView;
    @BindView(R.id.indicator_view)
    protected IndicatorView mIndicatorView;
    @BindView(R.id.divider)
    protected View mDivider;

    /**
     * Both listeners are optional: the click listener gets the raw click, and the selection
     * listener gets the index and the TabItem.
     */
    private ItemClickHelper.OnItemClickListener itemClickListener;
    private OnItemSelectedListener selectionListener;

    /**
     * Non-null while the view fields are bound; onAttachedToWindow uses null to know it must bind
     * again.
     */
    protected Unbinder unbinder;
    /**
     * Created in onFinishInflate; setImageViewHighlight, setItemLayoutId, refresh, setChecked and
     * setProgressEnable use it without a null check, so inflation must have finished first.
     */
    private TabAdapter adapter;

    public BottomTabView(Context context) {
        super(context);
    }

    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding must come before the scroll listener and setAdapter, because both use
        // mHorizontalRecyclerView.
        unbinder = ButterKnife.bind(this);

        mHorizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The field is null after a detach has unbound the views.
                if (mIndicatorView != null) {
                    // Moves the indicator opposite to the content, so it stays under the same tab;
                    // scrolling by dx = 30 shifts the indicator by -30 px.
                    mIndicatorView.offsetBy((float) -dx);
                }
            }
        });

        setAdapter(new TabAdapter());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the bound view fields after a detach unbound them.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing unbinder after unbind keeps a second detach from calling unbind again, which
        // the binding class rejects with IllegalStateException.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public View getDivider() {
        return mDivider;
    }

    /**
     * Does nothing when the divider is not bound.
     */
    public void setDividerVisibility(int visibility) {
        if (mDivider != null) {
            mDivider.setVisibility(visibility);
        }
    }

    /**
     * The flag is read during binding, so existing rows change only when they next bind, for
     * example after refresh.
     */
    public void setImageViewHighlight(boolean tint) {
        adapter.setTintEnabled(tint);
    }

    /**
     * A new ItemClickHelper joins the list and this adapter; the adapter hands it to its rows, and
     * it reports taps back to onItemClick. The list must already be bound.
     */
    public void setAdapter(TabAdapter indicatorAdapter) {
        this.adapter = indicatorAdapter;

        ItemClickHelper clickHelper = new ItemClickHelper(mHorizontalRecyclerView, adapter);
        clickHelper.setOnItemClickListener(this);
        adapter.setItemListener(clickHelper);

        mHorizontalRecyclerView.setAdapter(adapter);
    }

    /**
     * Falls back to a default TabAdapter when none is set.
     */
    public void setData(List<TabItem> data) {
        if (adapter == null) {
            setAdapter(new TabAdapter());
        }
        adapter.setItems(data);
    }

    /**
     * layoutResId starts at 0 and createItemViewHolder inflates it, so this must be set before any
     * row is created.
     */
    public void setItemLayoutId(int layoutId) {
        adapter.setLayoutResId(layoutId);
    }

    /**
     * Rebinds every row, which applies changed flags such as tint or tips to rows already on
     * screen.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 选中某个位置
     *
     * @param position position of the item you want to select
     */
    public void setChecked(int position) {
        // position must be in range, since getItem returns null outside it.
        TabItem tabItem = adapter.getItem(position);
        // A disabled item leaves the indicator, the selection flags and the list position
        // unchanged.
        if (tabItem.isEnabled()) {
            mIndicatorView.moveToIndex(position);
            adapter.selectItem(position);
            mHorizontalRecyclerView.setSelection(position);
        }
    }

    public void setProgressEnable(boolean enable) {
        adapter.setShowTips(enable);
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position, long itemId) {
        // Selection runs first so the listeners see the updated state; the listeners are still
        // called when the item is disabled and nothing changed.
        setChecked(position);

        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, itemView, position, itemId);
        }

        if (selectionListener != null) {
            // getItem returns null for an out-of-range position, and that null is passed on.
            selectionListener.onItemSelected(position, adapter.getItem(position));
        }
    }

    /**
     * Both overloads share a name; the argument's type decides which listener is stored, and each
     * call replaces the earlier one.
     */
    public void setOnItemClickListener(ItemClickHelper.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemClickListener(OnItemSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * 选择适配器
     */
    public class TabAdapter extends BaseItemAdapter<TabItem> {
        protected int layoutResId; //布局文件
        protected int itemWidth = RecyclerView.LayoutParams.WRAP_CONTENT;
        protected int itemHeight = RecyclerView.LayoutParams.WRAP_CONTENT;
        protected boolean tintEnabled = false; //icon是否启用染色
        protected boolean showText = false; //是否显示文字
        protected boolean showTips = false;
        /**
         * -1 means the badge size has not been measured yet; the runnable posted in
         * bindItemViewHolder records it.
         */
        private int iconHeight = -1;
        private int iconWidth = -1;

        /**
         * The first row gets edgeMargin on its left and the last row lastRightMargin on its right,
         * while inner sides get half of edgeMargin, so neighbours are one edgeMargin apart; with
         * default_margin 16 px the gaps are 8 + 8 = 16 px.
         */
        protected int edgeMargin;
        protected int innerLeftMargin;
        protected int innerRightMargin;
        protected int lastRightMargin;
        protected int topMargin;
        protected int bottomMargin;

        protected int selectedColor;
        protected int normalColor;

        /**
         * Set while binding the selected row; selectItem clears the other items' flags only once
         * this is non-null.
         */
        protected ItemViewHolder selectedHolder;

        public TabAdapter() {
            Resources resources = AppContext.get().getResources();

            // Margins and colors are read from application resources once, when the adapter is
            // built.
            edgeMargin = resources.getDimensionPixelSize(R.dimen.default_margin);
            innerRightMargin = innerLeftMargin = edgeMargin / 2;
            lastRightMargin = edgeMargin;
            topMargin = 0;
            bottomMargin = 0;

            selectedColor = resources.getColor(R.color.accent_color);
            normalColor = resources.getColor(R.color.edit_bottom_btn_nomal_color);
        }

        public void setShowTips(boolean showTips) {
            this.showTips = showTips;
        }

        public void setTintEnabled(boolean tintEnabled) {
            this.tintEnabled = tintEnabled;
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching it gives RecyclerView.LayoutParams,
            // which the cast below relies on.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.topMargin = topMargin;
            params.bottomMargin = bottomMargin;
            itemView.setLayoutParams(params);

            ItemViewHolder holder = new ItemViewHolder(itemView);
            itemView.setTag(holder);
            return holder;
        }

        @Override
        protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
            final TabItem item = getItems().get(pos);
            itemHolder.bindItem(item);

            // The first non-null source wins: drawable, then asset path, then URL, then resource
            // id.
            if (itemHolder.iconView != null) {
                if (item.icon != null) {
                    itemHolder.iconView.setImageDrawable(item.icon);
                } else if (item.assetPath != null) {
                    // The android_asset file URI lets the Glide loader read the file from the
                    // app's assets.
                    final String path = "file:///android_asset/" + item.assetPath;
                    Logger.d(TAG, "load asset = " + path);
                    loadAssetIcon(itemHolder, path);
                } else if (item.iconUrl != null) {
                    loadIcon(item, itemHolder);
                } else {
                    itemHolder.iconView.setImageResource(item.iconResId);
                }
            }

            if (itemHolder.crownView != null) {
                // The crown shows only when billing is enabled, the user has no purchase history
                // and the item is premium.
                if (BillingConfig.instance.isBillingEnabled() && !BillingConfig.instance.hasPurchaseHistory() && item.premium) {
                    itemHolder.crownView.setVisibility(VISIBLE);
                } else {
                    itemHolder.crownView.setVisibility(GONE);
                }
            }

            if (itemHolder.titleView != null) {
                // showText is false by default, which hides titles; a string title is preferred
                // over titleResId.
                if (showText) {
                    if (item.title != null) {
                        itemHolder.titleView.setText(item.title);
                    } else {
                        itemHolder.titleView.setText(item.titleResId);
                    }
                    itemHolder.titleView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.titleView.setVisibility(View.GONE);
                }
            }

            if (itemHolder.tipsView != null && itemHolder.progressView != null) {
                // The tips badge shows only for URL icons while showTips is on; INVISIBLE keeps
                // its space in the layout.
                if (showTips && item.iconUrl != null) {
                    itemHolder.tipsView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.tipsView.setVisibility(View.INVISIBLE);
                }
            }

            //调整每个单元的位置
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemHolder.itemView.getLayoutParams();
            // A one-item list takes the first branch, so its single row gets edgeMargin on the
            // left and innerRightMargin on the right.
            if (pos == 0) {
                params.leftMargin = edgeMargin;
                params.rightMargin = innerRightMargin;
            } else if (pos == getItems().size() - 1) {
                params.leftMargin = innerLeftMargin;
                params.rightMargin = lastRightMargin;
            } else {
                params.leftMargin = innerLeftMargin;
                params.rightMargin = innerRightMargin;
            }

            if (item.isSelected()) {
                // Because every selection change rebinds all rows, this holds the holder most
                // recently bound to the selected item. selectItem clears the old selection once
                // it is set.
                selectedHolder = itemHolder;

                if (itemHolder.iconView != null) {
                    // Icons are tinted only when tintEnabled is set; a color of -1 is treated as
                    // no color.
                    if (tintEnabled && selectedColor != -1) {
                        itemHolder.iconView.setColorFilter(selectedColor);
                    }
                }

                if (itemHolder.titleView != null) {
                    if (selectedColor != -1) {
                        itemHolder.titleView.setTextColor(selectedColor);
                    }
                }
            } else {
                if (itemHolder.iconView != null) {
                    if (tintEnabled && selectedColor != -1) {
                        itemHolder.iconView.setColorFilter(normalColor);
                    }
                }

                if (itemHolder.titleView != null) {
                    if (normalColor != -1) {
                        itemHolder.titleView.setTextColor(normalColor);
                    }
                }
            }

            // The badge image uses the same billing test as crownView: a crown for locked premium
            // items, a download icon for the rest.
            boolean isPurchase = BillingConfig.instance.hasPurchaseHistory();
            if (item.premium && !isPurchase && BillingConfig.instance.isBillingEnabled()) {
                itemHolder.tipsView.setImageResource(R.drawable.icon_crown);
            } else {
                itemHolder.tipsView.setImageResource(R.drawable.icon_sticker_download);
                // The view's size is known only after layout, so it is read in a posted runnable.
                // Once iconWidth and iconHeight are recorded, later badges are shrunk directly to
                // the same size. For example, a 30x30 px badge becomes 24x24 px.
                if (iconHeight == -1 && iconWidth == -1) {
                    itemHolder.tipsView.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams layoutParams = (LayoutParams) itemHolder.tipsView.getLayoutParams();
                            iconHeight = itemHolder.tipsView.getHeight();
                            iconWidth = itemHolder.tipsView.getWidth();
                            layoutParams.width = (int) (iconWidth * 0.8F);
                            layoutParams.height = (int) (iconHeight * 0.8F);
                            layoutParams.topMargin = ScreenUtils.dp2px(2.0F);
                            itemHolder.tipsView.setLayoutParams(layoutParams);
                        }
                    });
                } else {
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) itemHolder.tipsView.getLayoutParams();
                    layoutParams.width = (int) (iconWidth * 0.8F);
                    layoutParams.height = (int) (iconHeight * 0.8F);
                    layoutParams.topMargin = ScreenUtils.dp2px(2.0F);
                    itemHolder.tipsView.setLayoutParams(layoutParams);
                }
            }
        }

        public TabItem getItem(int index) {
            // Returns null for any index outside the list.
            if (index < 0 || index >= items2.size()) {
                return null;
            }

            return items2.get(index);
        }

        /**
         * A cached icon in ICON_DIR is loaded directly. Otherwise the icon is downloaded into
         * DOWNLOAD_DIR, copied into ICON_DIR and loaded from there. If the download or the copy
         * fails, Glide is given the URL itself.
         */
        private void loadIcon(TabItem item, final ItemViewHolder holder) {
            // A missing item or holder makes the call a no-op.
            if (item == null || holder == null) {
                return;
            }
            Logger.d(TAG, "handleCaseIconUrl iconUrl = " + item.iconUrl);
            // The cached copy is looked up in ICON_DIR under the file name EffectStore gives for
            // the URL.
            final String fileName = EffectStore.getInstance().getLocalFileName(item.iconUrl);
            final String dir = AppPaths.ICON_DIR;
            final String path = dir + File.separator + fileName;
            final String tmpDir = AppPaths.DOWNLOAD_DIR;
            if (com.android.absbase.utils.FileUtils.exists(path)) {
                Logger.d(TAG, "handleCaseIconUrl: exist file = " + path);
                loadAssetIcon(holder, path);
            } else {
                DownloadManager.getInstance().add(new DownloadTask(fileName, tmpDir, item.iconUrl, new DownloadListener() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onConnected(long total) {

                    }

                    @Override
                    public void onProgress(long writtenLength, long timeDiff) {
                    }

                    @Override
                    public void onComplete(DownloadInfo downloadInfo) {
                        try {
                            // Copying into ICON_DIR lets a later bind find the file through the
                            // exists check and skip the download.
                            FileUtils.copyToDir(tmpDir + File.separator + fileName, dir);
                            loadAssetIcon(holder, path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Falls back to having Glide load the remote URL itself.
                            loadAssetIcon(holder, item.iconUrl);
                        }
                    }

                    @Override
                    public void onCanceled(DownloadInfo downloadInfo) {

                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed download also falls back to the URL.
                        loadAssetIcon(holder, item.iconUrl);
                    }
                }));
            }

            // bindItemViewHolder sets the tips visibility again right after this call whenever
            // both tipsView and progressView exist.
            holder.tipsView.setVisibility(View.VISIBLE);
        }

        private void loadAssetIcon(final ItemViewHolder holder, final String path) {
            // Posting waits until progressView has been laid out, so its width and height give
            // Glide a real target size; gird_icon_emoji is the placeholder.
            holder.progressView.post(new Runnable() {
                @Override
                public void run() {

                    int targetW = holder.progressView.getWidth();
                    int targetH = holder.progressView.getHeight();

                    GlideImageLoader.load(path, R.drawable.gird_icon_emoji, holder.iconView, targetW, targetH);
                }
            });
        }

        /**
         * 选中指定位置
         *
         * @param position 列表中元素的位置
         */
        public void selectItem(int position) {
            // An out-of-range or disabled position leaves the selection unchanged.
            TabItem item = getItem(position);
            if (item == null) {
                return;
            }

            if (!item.isEnabled()) {
                return;
            }
            // Clearing every flag keeps a single item selected once a selected holder exists.
            if (selectedHolder != null) {
                for (TabItem other : getItems()) {
                    other.setSelected(false);
                }
            }

            item.setSelected(true);
            // The full rebind recolors all rows and updates selectedHolder.
            notifyDataSetChanged();
        }

        public void setLayoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        @Override
        public long getItemKey(int pos) {
            // Keys equal positions, so an item's key changes when items are inserted before it.
            return pos;
        }

        /**
         * ViewHolder缓存
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView titleView;
            private TabItem item;
            private CircleFillProgressView progressView;
            private ImageView tipsView;
            private ImageView crownView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // A row layout may lack any of these ids, leaving that field null; most of the
                // binding code checks for this.
                iconView = (ImageView) itemView.findViewById(R.id.image_view);
                titleView = (TextView) itemView.findViewById(R.id.text_view);
                progressView = (CircleFillProgressView) itemView.findViewById(R.id.progress_view);
                tipsView = (ImageView) itemView.findViewById(R.id.iv_tips);
                crownView = (ImageView) itemView.findViewById(R.id.iv_crown);
            }

            public void bindItem(TabItem item) {
                this.item = item;
            }
        }
    }

    /**
     * 每个选项的数据
     */
    public static class TabItem {
        protected int iconResId;
        protected String title;
        protected int titleResId;
        protected String assetPath;
        protected Drawable icon;
        protected boolean selected;
        protected String iconUrl;
        /**
         * Items start enabled; a disabled item cannot be selected through setChecked or
         * selectItem.
         */
        protected boolean enabled = true;
        protected boolean premium = false;
        /**
         * Created on the first putExtra; getExtras returns null until then.
         */
        protected Map<String, Object> extras;

        public TabItem() {

        }

        public TabItem(int iconResId) {
            this.iconResId = iconResId;
        }

        public void setIcon(Drawable drawable) {
            this.icon = drawable;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public void setAssetPath(String assetPath) {
            this.assetPath = assetPath;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setPremium(boolean premium) {
            this.premium = premium;
        }

        public Map<String, Object> getExtras() {
            return extras;
        }

        public void putExtra(String key, Object value) {
            if (extras == null) {
                extras = new HashMap<>();
            }

            extras.put(key, value);
        }
    }

    /**
     * Called after a tab click, with the clicked index and its item.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index, TabItem item);
    }
}
