/*
 * Callbacks for a path change, completion, and reset.
 */
package com.syneno.function.gallery.utils;

public interface PathActionListener {
  void onDone();

  void onReset();

  void onPathChanged(String path);
}
