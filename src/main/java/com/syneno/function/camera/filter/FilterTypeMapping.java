/*
 * Maps each GPUImageFilterTools.FilterType constant to a small case number so code can choose by
 * filter type through plain ints. The array has one slot per enum constant, indexed by ordinal,
 * and the static block fills 78 of them with the numbers 1 to 78 in list order; any slot not
 * written keeps 0. Because each slot is found with ordinal() when the class loads, reordering the
 * enum keeps the table right, but a constant added to the enum and not listed here reads 0.
 */
package com.syneno.function.camera.filter;

/**
 * Has no instances or methods; its only member is the static array below.
 */
public final class FilterTypeMapping {
  /**
   * Sized from values().length so every ordinal has a slot; final fixes only the array reference,
   * and its entries can still be written.
   */
  public static final int[] $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType = new int[GPUImageFilterTools.FilterType.values().length];

  static {
    // The block runs once, when the class is first loaded, before any reader can see the array.
    // CONTRAST takes the slot at CONTRAST.ordinal() and the value 1, so a switch reading that slot
    // enters case 1; a constant missing from the list reads 0, a value no entry uses.
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.CONTRAST.ordinal()] = 1;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.GAMMA.ordinal()] = 2;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.INVERT.ordinal()] = 3;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.PIXELATION.ordinal()] = 4;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.HUE.ordinal()] = 5;
    // Each value only has to differ from the others and from 0; it is set by position in this
    // block, not by the enum's own order, so inserting a line renumbers every entry after it, and
    // any switch that relies on these numbers must use the same ones.
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BRIGHTNESS.ordinal()] = 6;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.GRAYSCALE.ordinal()] = 7;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.SEPIA.ordinal()] = 8;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.SHARPEN.ordinal()] = 9;
    // Each constant appears exactly once, so no later line overwrites an earlier number; a
    // repeated constant would keep only its last value and leave a gap.
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.SOBEL_EDGE_DETECTION.ordinal()] = 10;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.THRESHOLD_EDGE_DETECTION.ordinal()] = 11;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.THREE_X_THREE_CONVOLUTION.ordinal()] = 12;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.EMBOSS.ordinal()] = 13;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.POSTERIZE.ordinal()] = 14;
    // FILTER_GROUP gets 15 purely from where it sits in this list.
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.FILTER_GROUP.ordinal()] = 15;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.SATURATION.ordinal()] = 16;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.EXPOSURE.ordinal()] = 17;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.HIGHLIGHT_SHADOW.ordinal()] = 18;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.MONOCHROME.ordinal()] = 19;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.OPACITY.ordinal()] = 20;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.RGB.ordinal()] = 21;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.WHITE_BALANCE.ordinal()] = 22;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.VIGNETTE.ordinal()] = 23;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.TONE_CURVE.ordinal()] = 24;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.LUMINANCE.ordinal()] = 25;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.LUMINANCE_THRESHSOLD.ordinal()] = 26;
    // The 24 BLEND_ constants take 27 through 50 as one unbroken run.
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_DIFFERENCE.ordinal()] = 27;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_SOURCE_OVER.ordinal()] = 28;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_COLOR_BURN.ordinal()] = 29;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_COLOR_DODGE.ordinal()] = 30;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_DARKEN.ordinal()] = 31;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_DISSOLVE.ordinal()] = 32;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_EXCLUSION.ordinal()] = 33;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_HARD_LIGHT.ordinal()] = 34;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_LIGHTEN.ordinal()] = 35;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_ADD.ordinal()] = 36;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_DIVIDE.ordinal()] = 37;
    // Within that run the numbers follow line order, so BLEND_MULTIPLY is 38 whatever its ordinal
    // is.
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_MULTIPLY.ordinal()] = 38;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_OVERLAY.ordinal()] = 39;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_SCREEN.ordinal()] = 40;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_ALPHA.ordinal()] = 41;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_COLOR.ordinal()] = 42;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_HUE.ordinal()] = 43;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_SATURATION.ordinal()] = 44;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_LUMINOSITY.ordinal()] = 45;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_LINEAR_BURN.ordinal()] = 46;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_SOFT_LIGHT.ordinal()] = 47;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_SUBTRACT.ordinal()] = 48;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_CHROMA_KEY.ordinal()] = 49;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BLEND_NORMAL.ordinal()] = 50;
    // The remaining 28 constants, from here to the end, take 51 through 78.
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.LOOKUP_AMATORKA.ordinal()] = 51;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.GAUSSIAN_BLUR.ordinal()] = 52;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.CROSSHATCH.ordinal()] = 53;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BOX_BLUR.ordinal()] = 54;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.CGA_COLORSPACE.ordinal()] = 55;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.DILATION.ordinal()] = 56;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.KUWAHARA.ordinal()] = 57;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.RGB_DILATION.ordinal()] = 58;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.SKETCH.ordinal()] = 59;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.TOON.ordinal()] = 60;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.SMOOTH_TOON.ordinal()] = 61;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BULGE_DISTORTION.ordinal()] = 62;
    // The numbering stays consecutive here too, with GLASS_SPHERE at 63 right after
    // BULGE_DISTORTION at 62.
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.GLASS_SPHERE.ordinal()] = 63;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.HAZE.ordinal()] = 64;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.LAPLACIAN.ordinal()] = 65;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.NON_MAXIMUM_SUPPRESSION.ordinal()] = 66;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.SPHERE_REFRACTION.ordinal()] = 67;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.SWIRL.ordinal()] = 68;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.WEAK_PIXEL_INCLUSION.ordinal()] = 69;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.FALSE_COLOR.ordinal()] = 70;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.COLOR_BALANCE.ordinal()] = 71;
    // Values rise by one per line to the end, so 72 is set by position alone.
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.LEVELS_FILTER_MIN.ordinal()] = 72;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.HALFTONE.ordinal()] = 73;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.BILATERAL_BLUR.ordinal()] = 74;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.ZOOM_BLUR.ordinal()] = 75;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.TRANSFORM2D.ordinal()] = 76;
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.SOLARIZE.ordinal()] = 77;
    // VIBRANCE takes 78, the highest value. Every write goes through ordinal(), so no index can
    // fall outside the array, and if the enum has more than these 78 constants the extra slots
    // stay 0.
    $SwitchMap$com$photoeditor$function$camera$filter$GPUImageFilterTools$FilterType[GPUImageFilterTools.FilterType.VIBRANCE.ordinal()] = 78;
  }
}
