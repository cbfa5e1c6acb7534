package com.syneno.download;

/**
 * What a DownloadTask reports, on the main thread: onStarted, onConnected with the length the
 * server gives (-1 when it gives none), onProgress after each block written, then one of
 * onComplete, onCanceled or onError.
 */
public interface DownloadListener {
    void onStarted();

    void onConnected(long total);

    void onProgress(long finished, long total);

    void onComplete(DownloadInfo info);

    void onCanceled(DownloadInfo info);

    void onError(Exception e);
}
