/*
 * Filter picker bar with a list of filters and a strength slider panel that replaces the list
 * while a filter is being tuned. Tapping a new list item only records it and reports it through
 * onFilterClicked; tapping the cover of the already selected item opens the slider panel. Slider
 * moves adjust the public filter field and queue a request on a private background thread, which
 * hands the filter to onFilterApplied and then posts back to a UI-thread handler that swaps the
 * current bitmap. Each new request removes any still pending, and release must be called to stop
 * the thread.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.db.bean.FilterBean;
import com.syneno.function.adjust.FilterManager;
import com.syneno.function.camera.filter.GPUImageFilterTools;
import com.syneno.function.edit.ui.FilterAdapter;
import com.syneno.function.edit.ui.FilterCoverView;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.CustomNumSeekBarListener;
import com.syneno.ui.view.HorizontalListView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

public class CollageFilterBarView2 extends LinearLayout {

    private class FilterRequest {
        GPUImageFilter filter;
        Bitmap bitmap;
    }

    public interface OperationListener {

        void onFilterClicked(AdapterView<?> parent, View view, int position, long id,
                             FilterBean item);

        void onFilterApplied(GPUImageFilter filter);

        void onFilterNameChanged(String name);

        void onCoverClicked();
    }

    public GPUImageFilter filter;

    private Handler workerHandler;

    /**
     * Created without a looper, so it is bound to the thread that constructs the view.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1: 滤镜已应用
            if (msg.what == 1) {
                Bitmap tmp = currentBitmap;
                currentBitmap = (Bitmap) msg.obj;

                if (operationListener != null) {
                    operationListener.onCoverClicked();
                }

                // The old bitmap is recycled only after the listener has run, and never when it is
                // the source bitmap or already recycled.
                if (tmp != null) {
                    if (tmp != sourceBitmap && !tmp.isRecycled()) {
                        tmp.recycle();
                    }
                }
            }
        }
    };

    private Context context;

    private FilterAdapter filterAdapter;

    private Bitmap sourceBitmap;

    private HorizontalListView listView;

    private Bitmap currentBitmap;

    /**
     * applySelection ignores index 0, noFilterIndex, so that entry never opens the slider panel.
     */
    private int selectedIndex = 0;

    private int savedIndex;

    private String filterName = FilterManager.originalFilterName;

    private LinearLayout listLayout;

    private CollageSeekBar seekBar;

    /**
     * Slider value, reset to 100 on each new selection and set to 50 when a toon filter's panel
     * opens.
     */
    private int progress = 100;

    private long lastUpdateTime = 0L;

    private final int noFilterIndex = 0;

    private int previousIndex = noFilterIndex;

    private ArrayList<Bitmap> baseBitmaps = new ArrayList<>();

    private ArrayList<Bitmap> previewBitmaps = new ArrayList<>();

    private ArrayList<Bitmap> thumbBitmaps = new ArrayList<>();

    private OperationListener operationListener;

    public CollageFilterBarView2(Context context) {
        this(context, null);
    }

    public CollageFilterBarView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageFilterBarView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each instance starts its own worker thread, which keeps running until release quits its
        // looper.
        HandlerThread thread = new HandlerThread(getClass().getSimpleName() + " HandlerThread");
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();

        this.context = context;

        workerHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 2: 滤镜请求
                if (msg.what == 2) {
                    // Runs on the worker thread, so onFilterApplied implementations must not touch
                    // views directly.
                    FilterRequest req = (FilterRequest) msg.obj;
                    if (operationListener != null) {
                        operationListener.onFilterApplied(req.filter);
                    }
                    Message message = Message.obtain(uiHandler, 1);
                    uiHandler.sendMessage(message);
                }
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = (HorizontalListView) findViewById(R.id.collage_filter_listview);
        listLayout = (LinearLayout) findViewById(R.id.list_layout);
        seekBar = (CollageSeekBar) findViewById(R.id.collage_border_seekbar);
        seekBar.setOnSeekBarChangeListener(new CustomNumSeekBarListener() {

            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                // Texture-sampling filters take a line size from mapPercentToRange with base 0 and
                // scale 2.5; all other filters go through the generic adjuster.
                if (filter instanceof GPUImage3x3TextureSamplingFilter) {
                    ((GPUImage3x3TextureSamplingFilter) filter).setLineSize(FilterManager.mapPercentToRange(progress, 0f, 2.5f));
                } else {
                    new GPUImageFilterTools.FilterAdjuster(filter).adjust(progress);
                }

                CollageFilterBarView2.this.progress = progress;

                String val = String.format("%.1f", FilterManager.mapPercentToRange(progress, 1.0f, 10.0f));
                // Comparing against 10.0 formatted the same way keeps the check right in locales
                // whose decimal mark is not a dot, so the top of the range reads '+10' rather than
                // '+10.0'.
                if (String.format("%.1f", 10.0f).equals(val)) {
                    val = "10";
                }
                CollageFilterBarView2.this.seekBar.setText("+" + val);

                requestFilter();
            }

            @Override
            public void onStartTracking(CustomNumSeekBar seekBar) {
            }

            @Override
            public void onStopTracking(CustomNumSeekBar seekBar) {

            }
        });

        initFilters();
    }

    private void initFilters() {

        filterAdapter = new FilterAdapter(getContext(), FilterManager.buildFilterList(getContext()), 4);

        listView.setAdapter(filterAdapter);

        filterAdapter.setCoverListener(new FilterCoverView.OnDefaultClickListener() {
            @Override
            public void onDefaultClick() {
                // Called with selectedIndex itself, so only the index-0 check in applySelection
                // can stop it.
                applySelection(selectedIndex);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected item does nothing here, since the cover click opens
                // the panel; a null item leaves the selection unchanged.
                if (selectedIndex != position) {
                    FilterBean item = filterAdapter.getFilterAt(position);
                    if (item == null) {
                        return;
                    }

                    previousIndex = selectedIndex;
                    selectedIndex = position;

                    progress = 100;
                    filterName = item.getName();

                    filterAdapter.selectWithView(position, view);
                    if (operationListener != null) {
                        operationListener.onFilterClicked(parent, view, position, id, item);
                    }
                }
            }

        });
    }

    public boolean collapseList() {
        if (listLayout == null) {
            return false;
        }

        // Returns true only when it switched from the slider panel back to the list.
        if (listLayout.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void applySelection(int newIndex) {

        if (newIndex == noFilterIndex) {
            return;
        }

        if (selectedIndex != newIndex) {
            return;
        }

        listView.setVisibility(View.GONE);
        listLayout.setVisibility(View.VISIBLE);

        if (filter instanceof GPUImageToonFilter) {
            progress = 50;
        }

        clearState();

        if (operationListener != null) {
            operationListener.onFilterNameChanged(filterName);
        }
    }

    private void clearState() {
    }

    /**
     * 保存滤镜的基础图片
     */
    public void setBaseFilterBitmaps(ArrayList<Bitmap> bitmaps) {
        baseBitmaps = bitmaps;
    }

    public void setBarVisibility(int newVisibility, Bitmap src) {

        // Any pending filter request is dropped whether the bar is shown or hidden.
        workerHandler.removeMessages(2);

        if (newVisibility != View.GONE) {
            sourceBitmap = src;
            if (filterAdapter != null) {
                // The adapter's source is set only once; later calls still update sourceBitmap
                // here.
                if (filterAdapter.getSourceBitmap() == null) {
                    filterAdapter.setSourceBitmap(src);
                }
                // Re-highlights and scrolls to selectedIndex, so a restoreSelection takes visible
                // effect here.
                filterAdapter.select(selectedIndex);
                listView.setSelection(selectedIndex);
                filterAdapter.notifyDataSetChanged();
            }
        }

        setVisibility(newVisibility);
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public int getCurrentProgress() {
        return progress;
    }

    public void requestFilter() {
        // Removing the waiting message first means a burst of slider moves leaves at most one
        // queued request, built from the latest filter.
        workerHandler.removeMessages(2);

        Message message = Message.obtain(workerHandler, 2);
        FilterRequest req = new FilterRequest();
        req.filter = filter;
        req.bitmap = sourceBitmap;
        message.obj = req;
        workerHandler.sendMessage(message);
    }

    /**
     * 滤镜选中的index恢复到上一次记录的选择，未记录过则为0.
     */
    public void restoreSelection() {
        // Only the index is restored; filterName and progress keep the values of the latest
        // selection.
        selectedIndex = savedIndex;
    }

    /**
     * 记录最近一次的变化.
     */
    public void saveSelection() {
        savedIndex = selectedIndex;
    }

    public FilterBean getLastUseFilterBean() {
        if (filterAdapter != null) {
            // Returns null before the bar has been inflated.
            return filterAdapter.getFilterAt(savedIndex);
        }
        return null;
    }

    public FilterBean getCurrentFilterBean() {
        if (filterAdapter != null) {
            return filterAdapter.getFilterAt(selectedIndex);
        }
        return null;
    }

    public void release() {
        // Queued messages on both handlers are cleared before the worker looper quits; the bar
        // cannot filter afterwards.
        setBarVisibility(View.GONE, null);
        workerHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        workerHandler.getLooper().quit();
    }

    public void setCollageFilterBarOperationListener(OperationListener l) {
        operationListener = l;
    }

}
