/*
 * Builds the catalogue of selectable photo filters and turns a chosen entry into a GPUImage filter
 * object. buildFilterList makes FilterBean entries from two parallel string-array resources.
 * obtainFilter later maps a bean's type to a lookup, toon or plain filter, keeping one
 * soft-referenced instance per package name in a static cache. mapPercentToRange separately scales
 * a 0 to 100 value into a min to max range.
 */
package com.syneno.function.adjust;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.db.bean.FilterBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

public class FilterManager {

    /**
     * Resolved once, at class initialisation, from AppContext.getContext() resources, so the class
     * must not be loaded before that context is available.
     */
    public static final String originalFilterName = AppContext.getContext().getResources().getString(R.string.original_filter);
    public static final String[] filterPackageNames = AppContext.getContext().getResources().getStringArray(R.array.filter_packet_name);
    public static final String[] filterNames = AppContext.getContext().getResources().getStringArray(R.array.filter_name);
    /**
     * Maps a package name to a drawable, which type 1 beans decode as their lookup-table bitmap. A
     * type 1 package missing here unboxes a null Integer and throws NullPointerException.
     */
    public static final HashMap<String, Integer> filterIcons = new HashMap<>(32);

    static {
        filterIcons.put("com.syneno.plugins.filter.breeze", R.drawable.filter_breeze);
        filterIcons.put("com.syneno.plugins.filter.cold", R.drawable.filter_cold);
        filterIcons.put("com.syneno.plugins.filter.daisy", R.drawable.filter_daisy);
        filterIcons.put("com.syneno.plugins.filter.elmwood", R.drawable.filter_elmwood);
        filterIcons.put("com.syneno.plugins.filter.gloomy", R.drawable.filter_gloomy);
        filterIcons.put("com.syneno.plugins.filter.illusion", R.drawable.filter_illusion);
        filterIcons.put("com.syneno.plugins.filter.jeju", R.drawable.filter_jeju);
        filterIcons.put("com.syneno.plugins.filter.london", R.drawable.filter_london);
        filterIcons.put("com.syneno.plugins.filter.lyon", R.drawable.filter_lyon);
        filterIcons.put("com.syneno.plugins.filter.mild", R.drawable.filter_mild);
        filterIcons.put("com.syneno.plugins.filter.pink", R.drawable.filter_pink);
        filterIcons.put("com.syneno.plugins.filter.quiet", R.drawable.filter_quiet);
        filterIcons.put("com.syneno.plugins.filter.rainyday", R.drawable.filter_rainyday);
        filterIcons.put("com.syneno.plugins.filter.retro", R.drawable.filter_retro);
        filterIcons.put("com.syneno.plugins.filter.sugar", R.drawable.filter_sugar);
        filterIcons.put("com.syneno.plugins.filter.tasty", R.drawable.filter_tasty);
        filterIcons.put("com.syneno.plugins.filter.tokyo", R.drawable.filter_tokyo);
    }

    /**
     * Soft references let the garbage collector drop filters under memory pressure; a cleared
     * entry is rebuilt on the next request.
     */
    private static HashMap<String, SoftReference<GPUImageFilter>> filterCache = new HashMap<>();

    /**
     * A null bean always yields a fresh plain filter that is not cached. Otherwise, a live cached
     * filter for the package name is returned as is, so repeated calls share one instance.
     */
    public static GPUImageFilter obtainFilter(Context context, FilterBean bean) {
        GPUImageFilter filter;
        SoftReference<GPUImageFilter> reference = bean != null ? filterCache.get(bean.getPackageName()) : null;
        filter = new GPUImageFilter();
        if (reference != null) {
            filter = reference.get();
            if (filter != null) {
                return filter;
            }
        }

        // Types 3 and 4 and any other unlisted type get the base filter, which passes the image
        // through unchanged; buildFilterList gives the original entry type 4.
        if (bean != null) {
            int type = bean.getType();
            // 1: lookup table, 3 and 4: plain, 7: cartoon
            if (type == 1) {
                String pkgName = bean.getPackageName();
                filter = new GPUImageLookupFilter();
                ((GPUImageLookupFilter) filter).setBitmap(BitmapFactory.decodeResource(context.getResources(), filterIcons.get(pkgName)));
            } else if (type == 3) {
                filter = new GPUImageFilter();
            } else if (type == 4) {
                filter = new GPUImageFilter();
            } else if (type == 7) {
                filter = new GPUImageToonFilter();
            } else {
                filter = new GPUImageFilter();
            }
        } else {
            filter = new GPUImageFilter();
        }
        if (bean != null) {
            filterCache.put(bean.getPackageName(), new SoftReference<GPUImageFilter>(filter));
        }
        return filter;
    }

    /**
     * 创建滤镜列表
     */
    public static ArrayList<FilterBean> buildFilterList(Context context) {
        int filterNum = filterPackageNames.length;
        ArrayList<FilterBean> filters = new ArrayList<>();

        FilterBean originalFilter = new FilterBean();
        originalFilter.setName("ORIGINAL");
        originalFilter.setType(4);
        originalFilter.setPackageName("original");
        originalFilter.setChecked(true);
        originalFilter.setUnLock(1);
        filters.add(originalFilter);

        for (int i = 0; i < filterNum; i++) {
            // filterNames must have at least as many entries as filterPackageNames, or this index
            // throws ArrayIndexOutOfBoundsException.
            String name = filterNames[i];

            FilterBean filter = new FilterBean();
            filter.setName(name.toUpperCase());
            // The first five array entries start unlocked. An entry named exactly "art" is then
            // set to type 7 and locked, even within those five, because the match uses the name
            // before upper-casing.
            if (i < 5) {
                filter.setUnLock(1);
            }
            if (name.equals("art")) {
                filter.setType(7);
                filter.setUnLock(0);
            } else {
                filter.setType(1);
            }
            filter.setPackageName(filterPackageNames[i]);
            filters.add(filter);
        }

        return filters;
    }

    /**
     * Example: percent 25 with min -100 and max 100 gives -100 + 25 * 200 / 100 = -50. Percents
     * outside 0..100 are not clamped.
     */
    public static Float mapPercentToRange(int percent, float min, Float max) {
        return min + percent * (max - min) / 100.0f;
    }

}
