package com.ss.android.socialbase.downloader.model;

/**
 * Stand-in for the download SDK's DownloadInfo: the target file and byte counts of one download.
 */
public class DownloadInfo {
    private final String url;
    private final String savePath;
    private final String name;
    private volatile long totalBytes;
    private volatile long curBytes;

    public DownloadInfo(String url, String savePath, String name) {
        this.url = url;
        this.savePath = savePath;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getName() {
        return name;
    }

    public String getTargetFilePath() {
        return savePath + "/" + name;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getCurBytes() {
        return curBytes;
    }

    public void setCurBytes(long curBytes) {
        this.curBytes = curBytes;
    }
}
