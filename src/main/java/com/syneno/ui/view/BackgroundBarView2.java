/*
 * Bottom bar for choosing a background: a horizontal list of color swatches built from a color
 * resource array, plus a tab strip. Setup runs once from onFinishInflate. It finds the child views
 * and tabs, builds one item per color, and wires up the adapter, the slide item animator and the
 * click helper. A tap on the list and a random pick from selectDefault both end in
 * selectBackground, which records the choice and reports it to the Listener. While attached, the
 * view is subscribed to the default EventBus and receives category updates on the main thread.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.db.bean.BackgroundItem;
import com.syneno.model.LayerInfo;
import com.syneno.function.adjust.RandomOrder;
import com.syneno.ui.ItemClickHelper;
import com.syneno.ui.adapter.BackgroundAdapter;
import com.syneno.ui.animation.SlideItemAnimator;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackgroundBarView2 extends LinearLayout {

    private Context context;
    /**
     * Receives background changes and photo or category tab taps; every call checks it for null
     * first.
     */
    private Listener listener;
    private BackgroundAdapter adapter;
    private HorizontalRecyclerView filterList;
    private BottomTabView tabView;
    private ArrayList<BottomTabView.TabItem> tabItems;
    private BottomTabView.TabItem backgroundTab;
    private BottomTabView.TabItem photoTab;
    private BottomTabView.TabItem categoryTab;
    private BottomTabView.TabItem toggleTab;
    /**
     * Created on the first random pick and reused after that.
     */
    private RandomOrder selector;
    private ArrayList<BackgroundItem> items;
    private boolean loading;
    private boolean inflated;
    private SlideItemAnimator itemAnimator;

    private LayerInfo category;

    private BackgroundItem selectedItem;
    private int sourceType = 1;

    public BackgroundBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.adapter = null;
        this.context = context;
    }

    public BackgroundBarView2(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init needs the inflated children, so it runs here rather than in the constructors, where
        // findViewById would not find them yet.
        init();
        inflated = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister on detach, so events reach the view only while it is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        this.filterList = (HorizontalRecyclerView) this.findViewById(R.id.filter_listview);
        this.tabView = (BottomTabView) this.findViewById(R.id.tab_layout);
        this.tabView.setItemLayoutId(R.layout.item_bottom_tab);
        this.tabView.setImageViewHighlight(true);
        this.tabView.setDividerVisibility(View.VISIBLE);
        this.tabView.setOnItemClickListener(new BottomTabView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, BottomTabView.TabItem item) {
                // Tabs are matched by identity against the stored TabItem fields. A tab that
                // matches none of them, such as backgroundTab, does nothing here.
                if (item == toggleTab) {
                    toggleList();
                } else if (item == categoryTab) {
                    if (listener != null) listener.onCategoryClicked();
                } else if (item == photoTab) {
                    if (listener != null) listener.onPhotoClicked();
                }
            }
        });
        tabItems = new ArrayList<>();
        backgroundTab = new BottomTabView.TabItem(R.drawable.gird_icon_background);
        tabItems.add(backgroundTab);
        photoTab = new BottomTabView.TabItem(R.drawable.gird_icon_photo);
        photoTab.setEnabled(false);
        tabItems.add(photoTab);
        this.tabView.setData(tabItems);
        // Checks index 0, the background tab added first above.
        this.tabView.setChecked(0);
    }

    public void init() {
        initViews();
        initData();
    }

    public void loadColors() {
        items = new ArrayList<BackgroundItem>();
        // Each color in R.array.colors becomes one type 3 item, and the list is rebuilt from
        // scratch on each call.
        for (int color : AppContext.getContext().getResources().getIntArray(R.array.colors)) {
            BackgroundItem item = new BackgroundItem();
            item.setColor(color);
            item.setType(3);
            items.add(item);
        }
    }

    void toggleList() {
        if (this.filterList.getVisibility() == View.VISIBLE)
            hideList();
        else
            selectDefault();
    }

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    private void initAdapter() {
        this.adapter = new BackgroundAdapter();
        // The adapter takes the list built by loadColors, so loadColors must run first, as it does
        // in initData.
        adapter.setItems(items);
        filterList.setAdapter(adapter);
        adapter.setHidden(false);
        itemAnimator = new SlideItemAnimator(filterList);
        // These durations are what SlideItemAnimator reads through getAddDuration and
        // getRemoveDuration.
        itemAnimator.setAddDuration(220L);
        itemAnimator.setRemoveDuration(220L);
        filterList.setItemAnimator(itemAnimator);
        ItemClickHelper clickHelper = new ItemClickHelper(filterList, adapter);
        adapter.setItemListener(clickHelper);
        clickHelper.setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // Ignores taps on the already selected row and positions beyond the list.
                if (adapter.getItems() == null || position == adapter.getSelectedPosition() || position >= adapter.getItems().size())
                    return;
                if (position >= 0 && position < adapter.getItems().size()) {
                    BackgroundItem item = (BackgroundItem) adapter.getItems().get(position);
                    // type 4 items point to an image file that must still exist
                    if (item.getType().intValue() == 4) {
                        File file = new File(item.getPath());
                        if (!file.exists()) {
                            return;
                        }
                    }
                    // selectBackground returns true, so the row is highlighted whenever the item
                    // passes the file check.
                    if (selectBackground(item)) {
                        adapter.selectItemView(position, view);
                    }
                }
            }
        });
    }

    public void initData() {
        loadColors();
        initAdapter();
    }

    private void selectDefault() {
        if (loading) return; // don't update if currently loading
        // Follows the same rule as toggleList: a visible list is hidden instead of picking a
        // background.
        if (filterList.getVisibility() == VISIBLE) {
            hideList();
            return;
        }
        // n is the last index and is passed as the bound for each random draw; an empty list skips
        // the pick entirely.
        int n = items.size() - 1;
        if (items.size() > 0) {
            if (selector == null)
                selector = new RandomOrder();
            int i = selector.nextRandom(n);
            BackgroundItem item = items.get(i);
            // If the draw repeats the current background, one more draw is made. That second draw
            // can still match, for example when the list has a single item.
            if (selectedItem != null && item.getId().equals(selectedItem.getId()))
                i = selector.nextRandom(n);
            item = items.get(i);
            // A type 4 item whose file no longer exists cancels the pick, leaving the current
            // background in place.
            if (item.getType().intValue() == 4) {
                File file = new File(item.getPath());
                if (!file.exists()) {
                    return;
                }
            }
            selectBackground(item);
        }
    }

    public boolean selectBackground(BackgroundItem item) {
        // Records the item for selectDefault's repeat check, then notifies the listener and the
        // onBackgroundSelected hook. The result is always true.
        selectedItem = item;
        if (listener != null)
            listener.onBackgroundChanged(item);
        onBackgroundSelected(item);
        return true;
    }

    public String getSelectedBackgroundCategoryName() {
        String name = "";
        return name;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private void onBackgroundSelected(BackgroundItem item) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBackgroundCategory(LayerInfo info) {
        // While loading, the event's category is kept in the field; otherwise the event has no
        // effect.
        if (loading) {
            this.category = info;
            return;
        }
    }

    public int getSeletcItemPosition() {
        // The adapter exists only after onFinishInflate, so these accessors need inflation to have
        // finished.
        return adapter.getSelectedPosition();
    }

    public void setSeletcItemPosition(int position) {
        adapter.selectItem(position);
        // A full refresh, so both the old and the new selected rows redraw.
        adapter.notifyDataSetChanged();
    }

    private void hideList() {

    }

    /**
     * Host callbacks for the chosen background and for taps on the photo and category tabs.
     */
    public interface Listener {
        void onBackgroundChanged(BackgroundItem item);

        void onPhotoClicked();

        void onCategoryClicked();
    }
}
