/*
 * Callbacks for a photo selection being replaced wholesale, changed with the removed photos passed
 * separately, or cleared.
 */
package com.syneno.function.gallery.utils;

import com.syneno.bean.EncodedPhoto;

import java.util.List;

public interface SelectionChangeListener {
  void onSelectionReplaced(List<EncodedPhoto> oldSelected, List<EncodedPhoto> newSelected);

  void onSelectionChanged(List<EncodedPhoto> list, List<EncodedPhoto> removed);

  void onClear();
}
