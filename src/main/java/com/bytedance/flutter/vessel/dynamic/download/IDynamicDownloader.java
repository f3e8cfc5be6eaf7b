package com.bytedance.flutter.vessel.dynamic.download;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;

/**
 * Downloads bundle files (and debug apps scanned by QR code).
 */
public interface IDynamicDownloader {
    void downloadBundle(DynamicDownloadModel downloadModel);

    void downloadQRApp(String downloadUrl, AbsDownloadListener downloadListener);

    void downloadQRApp(String downloadUrl, String packageName, int version, AbsDownloadListener downloadListener);
}
