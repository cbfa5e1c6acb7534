package com.syneno.function.gallery.utils;

import com.syneno.bean.EncodedPhoto;

/**
 * Callbacks for picking one photo; onSelectPath also passes the photo's path.
 */
public interface SelectionListener {
  void onSelect(final EncodedPhoto encodedPhoto);

  void onClear();

  void onSelectPath(String path, EncodedPhoto encodedPhoto);

}
