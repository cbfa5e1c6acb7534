package com.syneno.function.download2;

/**
 * What a download reports, on the main thread, in this order: onStart, onFileSize (the length the
 * server gives, -1 when it gives none), onProgress with onTimeUpdate (milliseconds since the
 * start) after each block written, then one of onComplete, onError or onCancel. A file that is
 * already there reports only onComplete. Implementers override what they use.
 */
public interface DownloadCallback {
    default void onStart() {
    }

    default void onFileSize(long length) {
    }

    default void onProgress(long current, long total) {
    }

    default void onTimeUpdate(long time) {
    }

    default void onComplete(TaskInfo taskInfo) {
    }

    default void onError(Exception e) {
    }

    default void onCancel(TaskInfo taskInfo) {
    }
}
