/*
 * An immutable set of parameters for one bundle download, read field by field by downloadBundle.
 * It holds the main URL, backup URLs, the target directory and file name, a Wi-Fi-only flag, and
 * the notifier for start, progress, success and failure.
 */
package com.bytedance.flutter.vessel.dynamic.download;

import androidx.annotation.NonNull;

import java.util.List;

public class DynamicDownloadModel {
    public final String downloadUrl;
    public final String downloadDirPath;
    public final String downloadFileName;
    public final boolean isWifiOnly;
    @NonNull public final List<String> downloadBackupUrlList;
    @NonNull public final IDynamicDownloadNotifier downloadNotifier;

    /**
     * The file name parameter comes before the directory, unlike the field order. Both are
     * Strings, so swapping the arguments compiles and silently saves to the wrong place.
     */
    public DynamicDownloadModel(String downloadUrl,
                                   String downloadFileName,
                                   String downloadDirPath,
                                   boolean isWifiOnly,
                                   @NonNull List<String> downloadBackupUrlList,
                                   @NonNull IDynamicDownloadNotifier downloadNotifier) {
        this.downloadUrl = downloadUrl;
        this.downloadFileName = downloadFileName;
        this.downloadDirPath = downloadDirPath;
        this.isWifiOnly = isWifiOnly;
        this.downloadBackupUrlList = downloadBackupUrlList;
        this.downloadNotifier = downloadNotifier;
    }
}
