/*
 * Holds one adjustable filter setting: its label, icon, type, range, current value and a previous
 * value that FilterAdjustStore can restore, plus a GPUImage filter built at construction.
 */
package com.syneno.function.adjust

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.syneno.function.camera.filter.GPUImageFilterTools
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

// 滤镜调整的数据结构
data class FilterAdjustItem @JvmOverloads constructor(
    @StringRes val nameResId: Int,
    @DrawableRes val iconResId: Int,
    val filterType: GPUImageFilterTools.FilterType,
    val minValue: Float = 0f,
    val maxValue: Float = 100f,
    var value: Int = 0,
    var prevValue: Int = value,
    val filter: GPUImageFilter? = null,
    val loopUpResId: Int? = null
) {
    private var cachedFilter: GPUImageFilter?

    init {
        cachedFilter = createFilter()
    }

    /**
     * Builds a new filter from the type and lookup resource on every call and caches it; init
     * calls this, so each instance, data-class copies included, starts with its own filter.
     */
    fun createFilter(): GPUImageFilter? {
        cachedFilter = GPUImageFilterTools.createFilter(filterType, loopUpResId)
        return cachedFilter
    }

}
