package com.syneno.download;

import com.syneno.function.download2.DownloadCallback;
import com.syneno.function.download2.TaskInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Queues DownloadTasks (fonts, sticker packs, tab icons) on function.download2's DownloadManager,
 * which fetches them, and remembers the last task per url for getStatus.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Map<String, TaskInfo> tasks = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** A file already at the task's path is not fetched again: onComplete follows at once. */
    public void add(final DownloadTask task) {
        TaskInfo taskInfo = new TaskInfo(task.getUrl(), task.getDirectory(), task.getFilename());
        tasks.put(task.getUrl(), taskInfo);
        final DownloadListener listener = task.getListener();
        com.syneno.function.download2.DownloadManager.getInstance().addTask(taskInfo, new DownloadCallback() {
            @Override
            public void onStart() {
                listener.onStarted();
            }

            @Override
            public void onFileSize(long length) {
                listener.onConnected(length);
            }

            @Override
            public void onProgress(long current, long total) {
                listener.onProgress(current, total);
            }

            @Override
            public void onComplete(TaskInfo info) {
                listener.onComplete(task);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }

            @Override
            public void onCancel(TaskInfo info) {
                listener.onCanceled(task);
            }
        });
    }

    /** The status of the last task added for url, or null when none was. */
    public TaskInfo.Status getStatus(String url) {
        TaskInfo taskInfo = tasks.get(url);
        return taskInfo == null ? null : taskInfo.getStatus();
    }
}
