package com.syneno.function.download2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

/**
 * Fetches each task with a plain HTTP GET on a background thread and writes it to the task's
 * file, reporting to its callback on the main thread. A file left half written by an error or a
 * cancel is removed.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();
    private static final int TIMEOUT_MILLIS = 15000;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void addTask(TaskInfo task, DownloadCallback callback) {
        addTask(task, callback, true);
    }

    /**
     * With reuseExisting, a file already at the task's path counts as downloaded: the task is
     * marked SUCCESS before this returns and only onComplete follows. Otherwise it is fetched
     * again and overwritten.
     */
    public void addTask(final TaskInfo task, final DownloadCallback callback, boolean reuseExisting) {
        if (reuseExisting && new File(task.getFilePath()).isFile()) {
            task.setStatus(TaskInfo.Status.SUCCESS);
            post(() -> callback.onComplete(task));
            return;
        }
        task.setStatus(TaskInfo.Status.RUNNING);
        executor.execute(() -> download(task, callback));
    }

    /** A running task stops after the block it is writing and reports onCancel. */
    public void cancel(TaskInfo task) {
        synchronized (task) {
            if (task.getStatus() == TaskInfo.Status.RUNNING) {
                task.setStatus(TaskInfo.Status.CANCELED);
            }
        }
    }

    private void download(final TaskInfo task, final DownloadCallback callback) {
        final long start = System.currentTimeMillis();
        post(callback::onStart);
        File file = new File(task.getFilePath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + task.getUrl());
            }
            final long total = connection.getContentLengthLong();
            post(() -> callback.onFileSize(total));
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long current = 0;
                int n;
                while (task.getStatus() == TaskInfo.Status.RUNNING && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    final long done = current;
                    final long time = System.currentTimeMillis() - start;
                    post(() -> {
                        callback.onProgress(done, total);
                        callback.onTimeUpdate(time);
                    });
                }
            }
            synchronized (task) {
                if (task.getStatus() == TaskInfo.Status.CANCELED) {
                    file.delete();
                    post(() -> callback.onCancel(task));
                    return;
                }
                task.setStatus(TaskInfo.Status.SUCCESS);
            }
            post(() -> callback.onComplete(task));
        } catch (Exception e) {
            file.delete();
            task.setStatus(TaskInfo.Status.ERROR);
            // Callers tell a timeout apart by java.util.concurrent.TimeoutException.
            final Exception error = e instanceof SocketTimeoutException ? new TimeoutException(e.getMessage()) : e;
            post(() -> callback.onError(error));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
