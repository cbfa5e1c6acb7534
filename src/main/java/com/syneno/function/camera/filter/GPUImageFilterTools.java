/*
 * Turns filter choices and adjust items into GPUImage filters and moves their strength.
 * createFilter builds one filter of a FilterType at fixed starting values, and withImage loads a
 * drawable as the second texture for the blend and lookup types. showFilterChooser offers the
 * types that need no second image in a dialog, and buildFilter chains adjust items into one group.
 * FilterAdjuster holds one filter, unwrapping a plain group to its last member, together with the
 * last percentage, so apply can set that percentage again later. canAdjust asks the same type
 * ladder whether a parameter exists without changing anything.
 */
package com.syneno.function.camera.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.android.absbase.AppContext;
import com.syneno.function.adjust.FilterAdjustItem;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.*;

/**
 * Builds GPUImage filters by type, groups of adjust items, and the adjuster that maps a 0..100
 * percentage onto a filter's own parameter.
 */
public class GPUImageFilterTools {

    /**
     * FilterTypeMapping gives each constant the number createFilter branches on.
     */
    public enum FilterType {
        /**
         * Each constant's position matters only through FilterTypeMapping, so reordering or
         * inserting constants also has to keep createFilter's case numbers in step.
         */
        CONTRAST, GAMMA, INVERT, PIXELATION, HUE, BRIGHTNESS, GRAYSCALE, SEPIA, SHARPEN,
        SOBEL_EDGE_DETECTION, THRESHOLD_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION, EMBOSS, POSTERIZE,
        FILTER_GROUP, SATURATION, EXPOSURE, HIGHLIGHT_SHADOW, MONOCHROME, OPACITY, RGB, WHITE_BALANCE,
        VIGNETTE, TONE_CURVE, LUMINANCE, LUMINANCE_THRESHSOLD, BLEND_DIFFERENCE, BLEND_SOURCE_OVER,
        BLEND_COLOR_BURN, BLEND_COLOR_DODGE, BLEND_DARKEN, BLEND_DISSOLVE, BLEND_EXCLUSION,
        BLEND_HARD_LIGHT, BLEND_LIGHTEN, BLEND_ADD, BLEND_DIVIDE, BLEND_MULTIPLY, BLEND_OVERLAY,
        BLEND_SCREEN, BLEND_ALPHA, BLEND_COLOR, BLEND_HUE, BLEND_SATURATION, BLEND_LUMINOSITY,
        BLEND_LINEAR_BURN, BLEND_SOFT_LIGHT, BLEND_SUBTRACT, BLEND_CHROMA_KEY, BLEND_NORMAL,
        LOOKUP_AMATORKA, GAUSSIAN_BLUR, CROSSHATCH, BOX_BLUR, CGA_COLORSPACE, DILATION, KUWAHARA,
        RGB_DILATION, SKETCH, TOON, SMOOTH_TOON, BULGE_DISTORTION, GLASS_SPHERE, HAZE, LAPLACIAN,
        NON_MAXIMUM_SUPPRESSION, SPHERE_REFRACTION, SWIRL, WEAK_PIXEL_INCLUSION, FALSE_COLOR,
        COLOR_BALANCE, LEVELS_FILTER_MIN, HALFTONE, BILATERAL_BLUR, ZOOM_BLUR, TRANSFORM2D, SOLARIZE,
        VIBRANCE
    }

    /**
     * Receives a newly built filter each time the user picks a type in showFilterChooser.
     */
    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /**
     * Lists every type that createFilter can build without a second image, and hands the chosen
     * one's new filter to the listener.
     */
    public static void showFilterChooser(Context context, final OnGpuImageFilterChosenListener listener) {
        // types and names are filled in the same loop, so the dialog index which picks the type at
        // the same position.
        final List<FilterType> types = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (FilterType type : FilterType.values()) {
            // Blend and lookup types are left out because they are built here with a null resource
            // id and would have no second image.
            if (!type.name().startsWith("BLEND_") && type != FilterType.LOOKUP_AMATORKA) {
                types.add(type);
                names.add(type.name());
            }
        }
        new AlertDialog.Builder(context)
                .setTitle("Choose a filter")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new filter is built on every click, so earlier picks are not shared
                        // with this one.
                        listener.onGpuImageFilterChosenListener(createFilter(types.get(which), null));
                    }
                })
                .create().show();
    }

    /**
     * One group of every non-null item's new filter at that item's value. The selected item goes
     * last, so a FilterAdjuster made for the group moves the selected item's filter.
     */
    public static GPUImageFilter buildFilter(List<FilterAdjustItem> items, FilterAdjustItem selected) {
        // With an empty list and a null selected item the group stays empty; a FilterAdjuster then
        // keeps the group itself, and canAdjust reports false.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        for (FilterAdjustItem item : items) {
            // The test is by identity, so the selected item is skipped here even if it appears
            // more than once, and it is added exactly once below.
            if (item != null && item != selected) {
                group.addFilter(adjusted(item));
            }
        }
        // selected is added even when it is not in items.
        if (selected != null) {
            group.addFilter(adjusted(selected));
        }
        return group;
    }

    private static GPUImageFilter adjusted(FilterAdjustItem item) {
        // Each item gets a new filter and a throwaway adjuster, so the group's filters carry their
        // values but no adjuster remembers them.
        GPUImageFilter filter = item.createFilter();
        new FilterAdjuster(filter).adjust(item.getValue());
        return filter;
    }

    /**
     * lookupResId is the drawable of the lookup table (LOOKUP_AMATORKA) or of the second image
     * (BLEND_*); without it those filters have no second texture.
     */
    public static GPUImageFilter createFilter(FilterType type, Integer lookupResId) {
        // A type whose number matches no case reaches the default branch and throws
        // IllegalStateException.
        switch (FilterTypeMapping.$SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[type.ordinal()]) {
            case 1: return new GPUImageContrastFilter(1.0f);
            case 2: return new GPUImageGammaFilter(1.0f);
            case 3: return new GPUImageColorInvertFilter();
            case 4: return new GPUImagePixelationFilter();
            case 5: return new GPUImageHueFilter(0.0f);
            case 6: return new GPUImageBrightnessFilter(0.0f);
            case 7: return new GPUImageGrayscaleFilter();
            case 8: return new GPUImageSepiaToneFilter();
            case 9: return new GPUImageSharpenFilter();
            case 10: return new GPUImageSobelEdgeDetectionFilter();
            case 11: return new GPUImageThresholdEdgeDetectionFilter();
            // The kernel weighs the left and right columns with opposite signs and the middle
            // column with zero, so flat areas come out black and vertical edges stand out.
            case 12: return new GPUImage3x3ConvolutionFilter(new float[]{-1, 0, 1, -2, 0, 2, -1, 0, 1});
            case 13: return new GPUImageEmbossFilter();
            case 14: return new GPUImagePosterizeFilter();
            // The group's last filter is grayscale, which the adjuster ladder has no branch for,
            // so a FilterAdjuster made on this group reports canAdjust false.
            case 15: {
                List<GPUImageFilter> filters = new ArrayList<>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);
            }
            // The starting values here match the adjuster's midpoint: range(50, 0, 2) is 1.0, so
            // an item at 50 leaves saturation as built.
            case 16: return new GPUImageSaturationFilter(1.0f);
            // Likewise range(50, -10, 10) is 0, the built exposure.
            case 17: return new GPUImageExposureFilter(0.0f);
            // Shadows 0 and highlights 1 are what the adjuster gives at 50: max(0, range(50, 1,
            // -1)) is 0 and min(1, range(50, 2, 0)) is 1.
            case 18: return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case 19: return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case 20: return new GPUImageOpacityFilter(1.0f);
            case 21: return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
            // range(50, 2000, 8000) is 5000, so the adjuster's midpoint equals this temperature.
            case 22: return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case 23: {
                PointF center = new PointF(0.5f, 0.5f);
                return new GPUImageVignetteFilter(center, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            }
            case 24: {
                GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
                // The middle control point is raised from 0.5 to 0.6, which lifts mid-tones while
                // black and white stay fixed.
                toneCurve.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.0f), new PointF(0.5f, 0.6f), new PointF(1.0f, 1.0f)});
                return toneCurve;
            }
            case 25: return new GPUImageLuminanceFilter();
            case 26: return new GPUImageLuminanceThresholdFilter(0.5f);
            // All blend cases go through withImage with the same resource id, so one drawable
            // serves every blend mode.
            case 27: return withImage(new GPUImageDifferenceBlendFilter(), lookupResId);
            case 28: return withImage(new GPUImageSourceOverBlendFilter(), lookupResId);
            case 29: return withImage(new GPUImageColorBurnBlendFilter(), lookupResId);
            case 30: return withImage(new GPUImageColorDodgeBlendFilter(), lookupResId);
            case 31: return withImage(new GPUImageDarkenBlendFilter(), lookupResId);
            case 32: return withImage(new GPUImageDissolveBlendFilter(), lookupResId);
            case 33: return withImage(new GPUImageExclusionBlendFilter(), lookupResId);
            case 34: return withImage(new GPUImageHardLightBlendFilter(), lookupResId);
            case 35: return withImage(new GPUImageLightenBlendFilter(), lookupResId);
            case 36: return withImage(new GPUImageAddBlendFilter(), lookupResId);
            case 37: return withImage(new GPUImageDivideBlendFilter(), lookupResId);
            case 38: return withImage(new GPUImageMultiplyBlendFilter(), lookupResId);
            case 39: return withImage(new GPUImageOverlayBlendFilter(), lookupResId);
            case 40: return withImage(new GPUImageScreenBlendFilter(), lookupResId);
            case 41: return withImage(new GPUImageAlphaBlendFilter(), lookupResId);
            case 42: return withImage(new GPUImageColorBlendFilter(), lookupResId);
            case 43: return withImage(new GPUImageHueBlendFilter(), lookupResId);
            case 44: return withImage(new GPUImageSaturationBlendFilter(), lookupResId);
            case 45: return withImage(new GPUImageLuminosityBlendFilter(), lookupResId);
            case 46: return withImage(new GPUImageLinearBurnBlendFilter(), lookupResId);
            case 47: return withImage(new GPUImageSoftLightBlendFilter(), lookupResId);
            case 48: return withImage(new GPUImageSubtractBlendFilter(), lookupResId);
            case 49: return withImage(new GPUImageChromaKeyBlendFilter(), lookupResId);
            case 50: return withImage(new GPUImageNormalBlendFilter(), lookupResId);
            // The lookup filter also takes its table through withImage, as the table is a second
            // texture.
            case 51: return withImage(new GPUImageLookupFilter(), lookupResId);
            case 52: return new GPUImageGaussianBlurFilter();
            case 53: return new GPUImageCrosshatchFilter();
            case 54: return new GPUImageBoxBlurFilter();
            case 55: return new GPUImageCGAColorspaceFilter();
            case 56: return new GPUImageDilationFilter();
            case 57: return new GPUImageKuwaharaFilter();
            case 58: return new GPUImageRGBDilationFilter();
            case 59: return new GPUImageSketchFilter();
            case 60: return new GPUImageToonFilter();
            case 61: return new GPUImageSmoothToonFilter();
            case 62: return new GPUImageBulgeDistortionFilter();
            case 63: return new GPUImageGlassSphereFilter();
            case 64: return new GPUImageHazeFilter();
            case 65: return new GPUImageLaplacianFilter();
            case 66: return new GPUImageNonMaximumSuppressionFilter();
            case 67: return new GPUImageSphereRefractionFilter();
            case 68: return new GPUImageSwirlFilter();
            case 69: return new GPUImageWeakPixelInclusionFilter();
            case 70: return new GPUImageFalseColorFilter();
            case 71: return new GPUImageColorBalanceFilter();
            case 72: {
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setMin(0.0f, 3.0f, 1.0f);
                return levels;
            }
            case 73: return new GPUImageHalftoneFilter();
            case 74: return new GPUImageBilateralBlurFilter();
            case 75: return new GPUImageZoomBlurFilter();
            case 76: return new GPUImageTransformFilter();
            case 77: return new GPUImageSolarizeFilter();
            case 78: return new GPUImageVibranceFilter();
            default: throw new IllegalStateException("No filter of type " + type);
        }
    }

    /**
     * decodeResource makes a new bitmap on every call, so filters built from the same resource id
     * each hold their own.
     */
    private static GPUImageFilter withImage(GPUImageTwoInputFilter filter, Integer resId) {
        if (resId != null) {
            Context context = AppContext.getContext();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
        }
        return filter;
    }

    /**
     * Moves one parameter of the filter by a percentage from 0 to 100. For a group it moves the
     * group's last filter. Ranges around a neutral value put that value at 50, so an adjust item
     * at 50 leaves the image as it is; sharpen, hue, vignette and the intensities are neutral at 0.
     */
    public static class FilterAdjuster {
        /**
         * The filter every adjust call moves; it stays null when null was passed in, and then the
         * ladder returns false without touching anything.
         */
        private final GPUImageFilter filter;
        /**
         * The last percentage given to adjust, or -1 before the first one.
         */
        private int percentage = -1;

        /**
         * The check uses the exact class, so subclasses of GPUImageFilterGroup reach the ladder
         * whole; only one level is unwrapped, so a group nested last in a group is not searched.
         */
        public FilterAdjuster(GPUImageFilter filter) {
            // Only a plain group: blur and edge filters are groups of their own passes.
            if (filter != null && filter.getClass() == GPUImageFilterGroup.class && !((GPUImageFilterGroup) filter).getFilters().isEmpty()) {
                // The empty-list check above keeps this from indexing at -1.
                List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getFilters();
                filter = filters.get(filters.size() - 1);
            }
            this.filter = filter;
        }

        public boolean canAdjust() {
            // The percentage is irrelevant here because nothing is set while apply is false.
            return adjust(filter, 0, false);
        }

        /**
         * The percentage is stored even when the filter has no parameter to move, and apply
         * replays it only when it is 0 or more.
         */
        public void adjust(int percentage) {
            this.percentage = percentage;
            adjust(filter, percentage, true);
        }

        /**
         * Sets the last percentage again, for a filter that was just installed; before any adjust
         * the filter keeps the values it was built with.
         */
        public void apply() {
            if (percentage >= 0) {
                adjust(filter, percentage, true);
            }
        }

        /**
         * Linear from start at 0 to end at 100, with no clamping: range(25, -1, 1) gives -0.5 and
         * range(150, 0, 2) gives 3.0. start may be larger than end for parameters that fall as the
         * percentage rises.
         */
        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }

        /**
         * Returns whether the filter has a parameter to move; sets it only when apply is true.
         */
        private static boolean adjust(GPUImageFilter filter, int p, boolean apply) {
            // The branches are tested in order, so a subclass has to come before any parent type's
            // branch or the parent's setter would take it instead.
            if (filter instanceof GPUImageSharpenFilter) {
                if (apply) ((GPUImageSharpenFilter) filter).setSharpness(range(p, 0.0f, 4.0f));
            } else if (filter instanceof GPUImageSobelEdgeDetectionFilter) {
                // Edge filters of this kind arrive here whole, because the constructor unwraps
                // only exact GPUImageFilterGroup instances.
                if (apply) ((GPUImageSobelEdgeDetectionFilter) filter).setLineSize(range(p, 0.0f, 5.0f));
            } else if (filter instanceof GPUImageEmbossFilter) {
                if (apply) ((GPUImageEmbossFilter) filter).setIntensity(range(p, 0.0f, 4.0f));
            } else if (filter instanceof GPUImage3x3TextureSamplingFilter) {
                // Any other three-by-three sampling filter, such as a plain convolution, moves its
                // line size here.
                if (apply) ((GPUImage3x3TextureSamplingFilter) filter).setLineSize(range(p, 0.0f, 5.0f));
            } else if (filter instanceof GPUImageHueFilter) {
                if (apply) ((GPUImageHueFilter) filter).setHue(range(p, 0.0f, 360.0f));
            } else if (filter instanceof GPUImagePosterizeFilter) {
                // The cast truncates: p 50 gives 25.5, which becomes 25 levels, and p 0 gives 1.
                if (apply) ((GPUImagePosterizeFilter) filter).setColorLevels((int) range(p, 1.0f, 50.0f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                // At 0 each pixel block is one pixel wide; at 100 it is 100.
                if (apply) ((GPUImagePixelationFilter) filter).setPixel(range(p, 1.0f, 100.0f));
            } else if (filter instanceof GPUImageContrastFilter) {
                if (apply) ((GPUImageContrastFilter) filter).setContrast(range(p, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageGammaFilter) {
                if (apply) ((GPUImageGammaFilter) filter).setGamma(range(p, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                // Brightness spans -1 to 1, so 50 gives 0 and 25 gives -0.5.
                if (apply) ((GPUImageBrightnessFilter) filter).setBrightness(range(p, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageSepiaToneFilter) {
                if (apply) ((GPUImageSepiaToneFilter) filter).setIntensity(range(p, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                if (apply) ((GPUImageSaturationFilter) filter).setSaturation(range(p, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageExposureFilter) {
                if (apply) ((GPUImageExposureFilter) filter).setExposure(range(p, -10.0f, 10.0f));
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                // Below 50 lifts the shadows, above 50 dims the highlights.
                if (apply) {
                    ((GPUImageHighlightShadowFilter) filter).setShadows(Math.max(0.0f, range(p, 1.0f, -1.0f)));
                    ((GPUImageHighlightShadowFilter) filter).setHighlights(Math.min(1.0f, range(p, 2.0f, 0.0f)));
                }
            } else if (filter instanceof GPUImageMonochromeFilter) {
                if (apply) ((GPUImageMonochromeFilter) filter).setIntensity(range(p, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageOpacityFilter) {
                if (apply) ((GPUImageOpacityFilter) filter).setOpacity(range(p, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageRGBFilter) {
                // Only the red channel moves; green and blue keep the values the filter was built
                // with.
                if (apply) ((GPUImageRGBFilter) filter).setRed(range(p, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                if (apply) ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(p, 2000.0f, 8000.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                // At 0 the vignette starts at the corners, 0.71 from the centre.
                if (apply) ((GPUImageVignetteFilter) filter).setVignetteStart(range(p, 0.71f, 0.0f));
            } else if (filter instanceof GPUImageMixBlendFilter) {
                // Every blend filter that extends the mix blend type takes the percentage as its
                // mix.
                if (apply) ((GPUImageMixBlendFilter) filter).setMix(range(p, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageLookupFilter) {
                if (apply) ((GPUImageLookupFilter) filter).setIntensity(range(p, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                // Blur size runs from 0 at 0 to 1 at 100.
                if (apply) ((GPUImageGaussianBlurFilter) filter).setBlurSize(range(p, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageSolarizeFilter) {
                if (apply) ((GPUImageSolarizeFilter) filter).setThreshold(range(p, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageVibranceFilter) {
                // The range is symmetric, so 50 gives 0 and 0 gives -1.2.
                if (apply) ((GPUImageVibranceFilter) filter).setVibrance(range(p, -1.2f, 1.2f));
            } else {
                // Any filter not matched above, including a null or an unwrapped empty group, has
                // nothing to move.
                return false;
            }
            return true;
        }
    }
}
