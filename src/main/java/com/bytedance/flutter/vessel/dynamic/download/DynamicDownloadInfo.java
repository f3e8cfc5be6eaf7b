package com.bytedance.flutter.vessel.dynamic.download;

/**
 * Progress or outcome of one download.
 */
public class DynamicDownloadInfo {
    public long totalBytes;
    public long curBytes;
    public int errorCode;
    public Throwable errorException;
}
