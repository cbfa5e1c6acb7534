package com.syneno.function.sticker.emoji.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.android.absbase.AppContext;
import com.android.absbase.ui.widget.RippleRelativeLayout;
import com.android.absbase.utils.ScreenUtils;
import com.syneno.R;
import com.syneno.bean.EmojiBean;
import com.syneno.bean.TabItemInfo;
import com.syneno.function.edit.ui.EmojiBarView;
import com.syneno.function.edit.ui.ListenerHolder;
import com.syneno.function.sticker.StickerDetailView;
import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.function.store.EffectBean;
import com.syneno.function.store.EffectStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One page per tab item. Listed types show an emoji grid, while a type-10 pack that is not
 * installed shows its detail view instead.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    public static final int DEFAULT_PADDING = ScreenUtils.dpToPx(
            AppContext.getContext(), 22.0F);
    private Context context;
    private int selectedIndex = -1;
    private EmojiBarView barView = null;

    private Map<String, StickerDetailView> detailViews = new HashMap<String, StickerDetailView>();

    private AdapterView.OnItemClickListener itemClickListener;
    private ListenerHolder.Listener selectionCallback;
    private final int buttonSize;
    private final int itemSize;
    private final int itemMargin;
    private final int panelPaddingTop;
    private final int horizontalMargin;
    private int pendingIndex = -1;

    private ArrayList<TabItemInfo> items;
    private final int viewTypeCount = 1;
    public Callback listener;

    public EmojiPagerAdapter(EmojiBarView barView, Context context,
            ArrayList<TabItemInfo> items,
            AdapterView.OnItemClickListener clickListener, ListenerHolder.Listener selectionCallback,
            Callback listener) {
        this.context = context;
        itemClickListener = clickListener;
        this.selectionCallback = selectionCallback;
        this.listener = listener;
        this.items = items;
        Resources resources = context.getResources();
        buttonSize = resources.getDimensionPixelSize(R.dimen.default_button_size);
        itemSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
        itemMargin = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin);
        panelPaddingTop = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_panel_padding_top);
        // Half the default margin goes on each side of the grid.
        horizontalMargin = resources.getDimensionPixelSize(R.dimen.default_margin) / 2;
        this.barView = barView;
    }

    /**
     * Replacing the list does not notify; the caller must call notifyDataSetChanged afterwards.
     */
    public void setItems(ArrayList<TabItemInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public void setPendingIndex(int position) {
        pendingIndex = position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabItemInfo item = items.get(position);
        // Types outside this list get no page.
        if (item.isType(1) || item.isType(3)
                || item.isType(7) || item.isType(4)
                || item.isType(2) || item.isType(8)
                || item.isType(11) || item.isType(10)) {

            // packs that are not available yet show their detail page instead of a grid
            if (item.isType(10)) {
                EffectBean effectBean = EffectStore.getInstance().getEffectBean(item.getPackageName());
                if (EffectStore.getInstance().isInstalled(effectBean) == false) {
                    // Detail views are cached per package and reused. A view can have only one
                    // parent, so it is removed before being added again; otherwise addView throws.
                    StickerDetailView detailView = detailViews.get(item.getPackageName());
                    if (detailView == null) {
                        detailView = new StickerDetailView(item.getPackageName(), barView, AppContext.getContext());
                        detailViews.put(item.getPackageName(), detailView);
                    }
                    container.removeView(detailView);
                    // Each page is tagged with its position so getItemPosition can match it
                    // against selectedIndex.
                    detailView.setTag(position);
                    container.addView(detailView);
                    return detailView;
                }
            }

            RippleRelativeLayout view = new RippleRelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.leftMargin = params.rightMargin = horizontalMargin;

            GridView pagerView = new GridView(context);
            pagerView.setGravity(Gravity.CENTER);
            // The column count and the cell and image sizes all come from the tab item.
            pagerView.setNumColumns(item.getColumnCount());
            ArrayList<EmojiBean> list = EmojiManager.getInstance().getEmojiBeans(item);
            pagerView.setAdapter(new EmojiAdapter(context, list,
                    item.getItemWidth(), item.getItemHeight(), item.getEmojiWidth(), item.getEmojiHeight()));
            pagerView.setOnItemClickListener(itemClickListener);
            view.setTag(position);
            view.addView(pagerView, params);
            container.addView(view);
            return view;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Only the page at selectedIndex is rebuilt; the other pages keep their views.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // A plain notify clears the selection, which makes getItemPosition rebuild every page.
        selectedIndex = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: with selectedIndex 2, the page tagged 2 returns POSITION_NONE and is recreated,
        // pages tagged 0, 1 and 3 stay, and untagged pages stay. With -1, every page is recreated.
        return selectedIndex == -1 ? POSITION_NONE : ((View) object).getTag() != null
                ? ((Integer) ((View) object).getTag() == selectedIndex ? POSITION_NONE
                : POSITION_UNCHANGED) : POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public interface Callback {
    }
}
