/*
 * Shows a horizontal list of grid templates and reports the tapped one through an
 * AspectRatioListener. setTemplates, which needs the list view found in onFinishInflate, builds
 * the adapter from the templates and a base aspect ratio and installs the click handler. The
 * selection, data and ratio setters all forward to that adapter, so they work only after
 * setTemplates.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.AspectRatioListener;
import com.syneno.function.collage.layout.Contour;
import com.syneno.ui.view.HorizontalListView;

import java.util.ArrayList;

/**
 * 栅格模板的布局.
 */
public class CollageTemplateBarView extends LinearLayout {

    private int ratioIndex = 0;

    // 栅格模板列表
    private HorizontalListView listView;

    // 栅格模板适配器
    private CollageTemplateAdapter templateAdapter;

    // 栅格模板切换监听器
    private AspectRatioListener templateListener;

    // 栅格模板数据源
    private ArrayList<Contour> templates = new ArrayList<>();

    public CollageTemplateBarView(Context context) {
        this(context, null);
    }

    public CollageTemplateBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageTemplateBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (HorizontalListView) findViewById(R.id.template_listview);
    }

    public void setTemplates(ArrayList<Contour> list, AspectRatio base, AspectRatioListener listener) {
        templates = list;
        templateListener = listener;

        templateAdapter = new CollageTemplateAdapter(getContext(), list, base);
        listView.setAdapter(templateAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The listener field is read at tap time, so a listener set later through
                // setTempletChangeListener replaces the one passed in here.
                templateAdapter.selectItem(position, view);
                if (templateListener != null) {
                    templateListener.onShapeSelected(templateAdapter.getTemplet(position));
                }
            }
        });

        initViews();
    }

    /**
     * 选择这个模板
     */
    public void selectTemplate(int pos) {
        // Sets the adapter's selected index directly, without going through the click handler, so
        // the template listener is not called.
        templateAdapter.setSelectedIndex(pos);
    }

    public int getSelectedPosition() {
        return templateAdapter.getSelectedIndex();
    }

    private void initViews() {
    }

    public void setTempletChangeListener(AspectRatioListener listener) {
        templateListener = listener;
    }

    /**
     * Replaces only the adapter's data; templates, and so getTempSize, still reflect the list
     * given to setTemplates.
     */
    public void setData(ArrayList<Contour> arrayList) {
        templateAdapter.setTemplets(arrayList);
    }

    /**
     * 设定比例
     */
    public void setRatio(AspectRatio ratio) {
        templateAdapter.setRatioProvider(ratio);
    }

    public int getRatioIndex() {
        return ratioIndex;
    }

    /**
     * Counts the list passed to setTemplates; before that call it is the initial empty list, so 0.
     */
    public int getTempSize() {
        return templates.size();
    }
};
