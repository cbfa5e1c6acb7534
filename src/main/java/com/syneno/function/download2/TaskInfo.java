package com.syneno.function.download2;

import java.io.File;

/**
 * One file to fetch: the url, and the folder and name it is written to. The status moves from
 * IDLE to RUNNING, then to SUCCESS once the whole file is in place, or to ERROR or CANCELED.
 */
public class TaskInfo {

    public enum Status {
        IDLE, RUNNING, SUCCESS, ERROR, CANCELED
    }

    private final String url;
    private final String dir;
    private final String fileName;
    private volatile Status status = Status.IDLE;

    public TaskInfo(String url, String dir, String fileName) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return dir + File.separator + fileName;
    }

    public Status getStatus() {
        return status;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }
}
