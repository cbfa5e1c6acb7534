package com.syneno.function.gallery.utils;

import com.syneno.bean.EncodedPhoto;

/**
 * Callbacks for work on one photo: its start, then success or failure with the reason.
 */
public interface SelectionListener {
  void onSuccess(final EncodedPhoto encodedPhoto);

  void onStart();

  void onFailed(String error, EncodedPhoto encodedPhoto);

}
