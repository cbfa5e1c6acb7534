package com.syneno.function.collage.layout.state;

import com.syneno.function.collage.layout.DragPoint;

/**
 * 栅格状态:
 * index 索引；
 * offset 偏移；
 * visible 是否可见；
 * selected 是否被选中.
 */
 public interface CropState {

     boolean isSelected();

     /**
      * Only getters are declared here; changing state is left to implementations.
      */
     int getIndex();

     DragPoint getOffset();

     boolean isVisible();

}
