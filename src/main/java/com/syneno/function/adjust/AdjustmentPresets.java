/*
 * Supplies two stock lists of adjustment entries for an editing screen: one whose ranges all start
 * at 0, and one where most ranges run from -100 to 100. A single shared instance exposes both
 * getters. Each call builds a new list of new items, so callers may reorder or edit what they get
 * without affecting later calls. Every item pairs a label string and an icon with a GPUImage
 * filter type, a min and max, and a trailing int that is either 0 or 50.
 */
package com.syneno.function.adjust;

import com.syneno.R;
import com.syneno.function.camera.filter.GPUImageFilterTools;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * 系统默认的预配置的一组调节列表
 */

public final class AdjustmentPresets {

    /**
     * Shared singleton. The private constructor below leaves this as the only instance, and the
     * class keeps no other state, so both getters return the same contents on every call.
     */
    public final static AdjustmentPresets instance = new AdjustmentPresets();

    private AdjustmentPresets() {
    }

    /**
     * Returns nine items, each ranging from 0 to 100. Vignette, hue and the leading back entry
     * have a trailing 0, and the rest have 50. FilterManager.mapPercentToRange scales a percent
     * into such a range; for example, 50 over 0..100 gives 50.
     */
    public final ArrayList<FilterAdjustItem> getPositiveAdjustments() {
        // The first item pairs the back label and icon with the BRIGHTNESS type, so a lookup by
        // filter type alone finds BRIGHTNESS twice in this list.
        return CollectionsKt.arrayListOf(new FilterAdjustItem(R.string.edit_bottom_back, R.drawable.gird_icon_back,
                        GPUImageFilterTools.FilterType.BRIGHTNESS, 0.0f, 100.0f, 0),
                new FilterAdjustItem(R.string.collage_adjust_brightness, R.drawable.gird_icon_brightness,
                        GPUImageFilterTools.FilterType.BRIGHTNESS, 0.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_contrast, R.drawable.gird_icon_contrast,
                        GPUImageFilterTools.FilterType.CONTRAST,
                        0.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_exposure, R.drawable.gird_icon_exposure,
                        GPUImageFilterTools.FilterType.EXPOSURE,
                        0.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_saturation, R.drawable.gird_icon_saturation,
                        GPUImageFilterTools.FilterType.SATURATION,
                        0.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_vignette, R.drawable.gird_icon_vignette,
                        GPUImageFilterTools.FilterType.VIGNETTE,
                        0.0f, 100.0f, 0),

                new FilterAdjustItem(R.string.collage_adjust_temp, R.drawable.gird_icon_temp,
                        GPUImageFilterTools.FilterType.WHITE_BALANCE,
                        0.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_hue, R.drawable.gird_icon_hue,
                        GPUImageFilterTools.FilterType.HUE,
                        0.0f, 100.0f, 0),

                new FilterAdjustItem(R.string.collage_adjust_vibrance, R.drawable.gird_icon_vibrance,
                        GPUImageFilterTools.FilterType.VIBRANCE,
                        0.0f, 100.0f, 50));
    }

    /**
     * Returns twelve items. The leading back entry and sharpen keep 0 to 100 with a trailing 0,
     * and every other item spans -100 to 100 with a trailing 50, which mapPercentToRange places at
     * the midpoint (-100 + 50 * 200 / 100 = 0).
     */
    public final ArrayList<FilterAdjustItem> getSignedAdjustments() {
        // Shadow and highlight both carry HIGHLIGHT_SHADOW, so only their label, icon or position
        // in this list tells them apart.
        return CollectionsKt.arrayListOf(new FilterAdjustItem(R.string.edit_bottom_back, R.drawable.gird_icon_back,
                        GPUImageFilterTools.FilterType.BRIGHTNESS, 0.0f, 100.0f, 0),
                new FilterAdjustItem(R.string.collage_adjust_brightness, R.drawable.gird_icon_brightness,
                        GPUImageFilterTools.FilterType.BRIGHTNESS, -100.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_contrast, R.drawable.gird_icon_contrast,
                        GPUImageFilterTools.FilterType.CONTRAST,
                        -100.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_exposure, R.drawable.gird_icon_exposure,
                        GPUImageFilterTools.FilterType.EXPOSURE,
                        -100.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_sharpen, R.drawable.gird_icon_sharpen,
                        GPUImageFilterTools.FilterType.SHARPEN,
                        0.0f, 100.0f, 0),

                new FilterAdjustItem(R.string.collage_adjust_saturation, R.drawable.gird_icon_saturation,
                        GPUImageFilterTools.FilterType.SATURATION,
                        -100.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_vignette, R.drawable.gird_icon_vignette,
                        GPUImageFilterTools.FilterType.VIGNETTE,
                        -100.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_ambiance, R.drawable.gird_icon_ambiance,
                        GPUImageFilterTools.FilterType.GAMMA,
                        -100.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_shadow, R.drawable.gird_icon_shadow,
                        GPUImageFilterTools.FilterType.HIGHLIGHT_SHADOW,
                        -100.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_hightlight, R.drawable.gird_icon_highlight,
                        GPUImageFilterTools.FilterType.HIGHLIGHT_SHADOW,
                        -100.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_temp, R.drawable.gird_icon_temp,
                        GPUImageFilterTools.FilterType.WHITE_BALANCE,
                        -100.0f, 100.0f, 50),

                new FilterAdjustItem(R.string.collage_adjust_hue, R.drawable.gird_icon_hue,
                        GPUImageFilterTools.FilterType.WHITE_BALANCE,
                        -100.0f, 100.0f, 50));


    }
}
