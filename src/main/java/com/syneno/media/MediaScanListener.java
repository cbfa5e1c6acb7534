package com.syneno.media;

/**
 * Hears a run over media items (deleting or scanning them): once per item with its outcome, then
 * once when the run ends.
 */
public interface MediaScanListener<T> {
    void onItemProcessed(T item, boolean succeed);

    void onFinished(boolean succeed);
}
