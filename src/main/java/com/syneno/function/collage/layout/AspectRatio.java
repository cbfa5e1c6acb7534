/*
 * Describes the preset frame shapes a collage can use, as a closed set of shared constants. Each
 * constant carries an id, an icon resource, a numeric ratio, a display label and a fixed-ratio
 * flag. Only the constants declared here are built, because the constructor is private. Two
 * instances count as equal when their ids match.
 */
package com.syneno.function.collage.layout;

import com.syneno.R;

public class AspectRatio{
    /**
     * Each ratio is the label's first number divided by its second: 16:9 gives 16/9 ≈ 1.7778 and
     * 4:5 gives 0.8. CUSTOM carries 0.0 and reuses the square icon.
     */
    public static final AspectRatio CUSTOM = new AspectRatio(0, R.drawable.gird_icon_11, 0.0f, "Custom", false);
    public static final AspectRatio SQUARE = new AspectRatio(11, R.drawable.gird_icon_11, 1.0f, "1:1", false);
    public static final AspectRatio PORTRAIT_4_5 = new AspectRatio(45, R.drawable.gird_icon_45, 0.8f, "4:5", false);
    public static final AspectRatio LANDSCAPE_4_3 = new AspectRatio(43, R.drawable.gird_icon_43, 1.33333333f, "4:3", true);
    public static final AspectRatio LANDSCAPE_16_9 = new AspectRatio(169, R.drawable.gird_icon_169, 1.7777778f, "16:9", true);
    public static final AspectRatio PORTRAIT_2_3 = new AspectRatio(23, R.drawable.gird_icon_23, 0.6666667f, "2:3", true);
    public static final AspectRatio PORTRAIT_3_4 = new AspectRatio(34, R.drawable.gird_icon_34, 0.75f, "3:4", true);
    public static final AspectRatio PORTRAIT_9_16 = new AspectRatio(916, R.drawable.gird_icon_916, 0.5625f, "9:16", true);
    public static final AspectRatio LANDSCAPE_2_1 = new AspectRatio(21, R.drawable.gird_icon_21, 2.0f, "2:1", true);
    public static final AspectRatio COVER = new AspectRatio(820312, R.drawable.gird_icon_cover, 2.628205f, "Cover", true);
    /**
     * Holds every constant exactly once, but not in declaration order, so any index-based use
     * follows this array's order.
     */
    public static final AspectRatio ALL[] = new AspectRatio[]{
            CUSTOM, SQUARE,
            PORTRAIT_4_5, LANDSCAPE_4_3,
            LANDSCAPE_2_1, PORTRAIT_2_3,
            COVER, LANDSCAPE_16_9,
            PORTRAIT_9_16, PORTRAIT_3_4};
    int iconRes;
    int id;
    String label;
    float ratio;
    boolean fixedRatio;

    /**
     * Private, so the constants above are the only instances ordinary code can obtain.
     */
    private AspectRatio(int id, int iconRes, float ratio, String label, boolean hasFixedRatio) {
        this.id = id;
        this.iconRes = iconRes;
        this.ratio = ratio;
        this.label = label;
        this.fixedRatio = hasFixedRatio;
    }

    public int getId() {
        return this.id;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public float getRatio() {
        return this.ratio;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isFixedRatio() {
        return this.fixedRatio;
    }


    /**
     * Compares ids only, so two instances with the same id match even if their label or ratio
     * differs.
     */
    @Override
    public boolean equals(Object object) {
        return this == object || (object instanceof AspectRatio && getId() == ((AspectRatio) object).getId());
    }

    /**
     * Tolerates null: two nulls or the same instance give true, and a null first argument with a
     * non-null second gives false; otherwise the result comes from equals.
     */
    public static boolean areEqual(AspectRatio aspectRatio, AspectRatio aspectRatio2) {
        return aspectRatio == aspectRatio2 || (aspectRatio != null && aspectRatio.equals(aspectRatio2));
    }
}
