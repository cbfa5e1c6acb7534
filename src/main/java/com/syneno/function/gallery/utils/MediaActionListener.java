/*
 * Callbacks for a chosen photo, a chosen path, and clearing.
 */
package com.syneno.function.gallery.utils;

import com.syneno.bean.EncodedPhoto;

public interface MediaActionListener {
  void onSelect(final EncodedPhoto encodedPhoto);

  void onClear();

  void onSelectPath(String path);

}
