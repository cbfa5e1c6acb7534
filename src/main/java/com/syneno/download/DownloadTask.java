package com.syneno.download;

/** A url to fetch into the file named by filename in directory, with the listener told of it. */
public class DownloadTask extends DownloadInfo {
    private final String url;
    private final DownloadListener listener;

    public DownloadTask(String filename, String directory, String url, DownloadListener listener) {
        super(filename, directory);
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public DownloadListener getListener() {
        return listener;
    }
}
