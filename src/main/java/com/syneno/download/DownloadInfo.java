package com.syneno.download;

/** The file a download writes: its name and the folder it goes in. */
public class DownloadInfo {
    private final String filename;
    private final String directory;

    public DownloadInfo(String filename, String directory) {
        this.filename = filename;
        this.directory = directory;
    }

    public String getFilename() {
        return filename;
    }

    public String getDirectory() {
        return directory;
    }
}
