/*
 * Callbacks for a bundle download's lifecycle. DefaultDynamicDownloader calls them from the
 * library listener with byte counts and, on failure, the error.
 */
package com.bytedance.flutter.vessel.dynamic.download;

import androidx.annotation.NonNull;

public interface IDynamicDownloadNotifier {
    void onStart();
    void onProgress(@NonNull DynamicDownloadInfo downloadInfo);
    void onSuccess(@NonNull DynamicDownloadInfo downloadInfo);
    void onFail(@NonNull DynamicDownloadInfo downloadInfo);
}
