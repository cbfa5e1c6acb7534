/*
 * Builds once, at class load, a list of four grid layouts whose panes are rectangles in 0 to 1
 * coordinates: two halves side by side, two halves stacked, three panes with two on the left and
 * one full-height on the right, and six cells in two columns by three rows. Each GridLayout holds
 * one eight-float array per pane.
 */
package com.syneno.function.camera.grid;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GridLayouts {
  public static final GridLayouts INSTANCE = new GridLayouts();

  private static final List<GridLayout> layouts;

  private GridLayouts() {
  }

  public final List<GridLayout> getLayouts() {
    return layouts;
  }

  static {
    // Each pane is eight floats, four x,y corners around the rectangle; the first here is (0,0),
    // (0.5,0), (0.5,1), (0,1), the half with x from 0 to 0.5.
    float[][] leftRight = new float[][]{new float[]{0.0F, 0.0F, 0.5F, 0.0F, 0.5F, 1.0F, 0.0F, 1.0F},
        new float[]{0.5F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.5F, 1.0F}};
    float[][] topBottom = new float[][]{new float[]{0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.5F, 0.0F, 0.5F},
        new float[]{0.0F, 0.5F, 1.0F, 0.5F, 1.0F, 1.0F, 0.0F, 1.0F}};
    float[][] threePanes = new float[][]{new float[]{0.0F, 0.0F, 0.5F, 0.0F, 0.5F, 0.5F, 0.0F, 0.5F},
        new float[]{0.0F, 0.5F, 0.5F, 0.5F, 0.5F, 1.0F, 0.0F, 1.0F},
        new float[]{0.5F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.5F, 1.0F}};
    // 0.33333334 and 0.6666667 are the float forms of 1/3 and 2/3, splitting the height into three
    // equal rows.
    layouts = CollectionsKt.listOf(new GridLayout[]{new GridLayout(leftRight), new GridLayout(topBottom), new GridLayout(threePanes),
        new GridLayout((new float[][]{new float[]{0.0F, 0.0F, 0.5F, 0.0F, 0.5F, 0.33333334F, 0.0F, 0.33333334F},
        new float[]{0.5F, 0.0F, 1.0F, 0.0F, 1.0F, 0.33333334F, 0.5F, 0.33333334F},
        new float[]{0.0F, 0.33333334F, 0.5F, 0.33333334F, 0.5F, 0.6666667F, 0.0F, 0.6666667F},
        new float[]{0.5F, 0.33333334F, 1.0F, 0.33333334F, 1.0F, 0.6666667F, 0.5F, 0.6666667F},
        new float[]{0.0F, 0.6666667F, 0.5F, 0.6666667F, 0.5F, 1.0F, 0.0F, 1.0F},
        new float[]{0.5F, 0.6666667F, 1.0F, 0.6666667F, 1.0F, 1.0F, 0.5F, 1.0F}}))});
  }

  public static final class GridLayout {
    /**
     * Kept as passed in and returned as is, so changing either array changes the layout.
     */
    private final float[][] points;

    public GridLayout(float[][] points) {
      this.points = points;
    }

    public final float[][] getPoints() {
      return this.points;
    }
  }
}
