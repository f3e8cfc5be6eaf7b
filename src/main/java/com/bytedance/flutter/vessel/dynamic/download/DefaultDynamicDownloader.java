/*
 * Starts file downloads through the socialbase Downloader library and reports on them.
 * downloadBundle takes every setting from a DynamicDownloadModel and wraps the library listener so
 * that progress, success and failure each build a DynamicDownloadInfo with byte counts and pass it
 * to the model's notifier. The two downloadQRApp overloads first prepare a directory and then give
 * the caller's listener to the library unchanged. All three methods use five retries and the same
 * mime type string, and each returns as soon as the request is handed to the library.
 */
package com.bytedance.flutter.vessel.dynamic.download;

import com.bytedance.common.utility.b.a_2;
import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.util.PathUtils;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;

public class DefaultDynamicDownloader implements IDynamicDownloader {

    /**
     * Results reach the caller only through downloadModel.downloadNotifier. The backup URL list is
     * passed as given, and the model declares it non-null.
     */
    @Override
    public void downloadBundle(final DynamicDownloadModel downloadModel) {
        Downloader.with(VesselDynamic.getContext())
                .url(downloadModel.downloadUrl)
                .name(downloadModel.downloadFileName)
                .onlyWifi(downloadModel.isWifiOnly)
                .savePath(downloadModel.downloadDirPath)
                .retryCount(5)
                .mimeType("mime_type_plugin")
                .backUpUrls(downloadModel.downloadBackupUrlList)
                .subThreadListener(new AbsDownloadListener() {
                    @Override
                    public void onStart(DownloadInfo downloadInfo) {
                        // Calling super first keeps whatever AbsDownloadListener does by default
                        // before the notifier is invoked.
                        super.onStart(downloadInfo);
                        DynamicDownloadInfo dynamicDownloadInfo = new DynamicDownloadInfo();
                        // When the library passes a null DownloadInfo, the byte counts stay at
                        // their DynamicDownloadInfo defaults instead of causing an exception.
                        if (downloadInfo != null) {
                            dynamicDownloadInfo.totalBytes = downloadInfo.getTotalBytes();
                            dynamicDownloadInfo.curBytes = downloadInfo.getCurBytes();
                        }

                        downloadModel.downloadNotifier.onStart();
                    }

                    @Override
                    public void onProgress(DownloadInfo downloadInfo) {
                        super.onProgress(downloadInfo);
                        DynamicDownloadInfo dynamicDownloadInfo = new DynamicDownloadInfo();
                        if (downloadInfo != null) {
                            dynamicDownloadInfo.totalBytes = downloadInfo.getTotalBytes();
                            dynamicDownloadInfo.curBytes = downloadInfo.getCurBytes();
                        }

                        // This runs once for each progress report from the library, so the
                        // notifier sees every update with the current and total byte counts.
                        downloadModel.downloadNotifier.onProgress(dynamicDownloadInfo);
                    }

                    @Override
                    public void onSuccessed(DownloadInfo downloadInfo) {
                        super.onSuccessed(downloadInfo);
                        DynamicDownloadInfo dynamicDownloadInfo = new DynamicDownloadInfo();
                        if (downloadInfo != null) {
                            dynamicDownloadInfo.totalBytes = downloadInfo.getTotalBytes();
                            dynamicDownloadInfo.curBytes = downloadInfo.getCurBytes();
                        }

                        downloadModel.downloadNotifier.onSuccess(dynamicDownloadInfo);
                    }

                    @Override
                    public void onFailed(DownloadInfo downloadInfo, BaseException e) {
                        super.onFailed(downloadInfo, e);
                        DynamicDownloadInfo dynamicDownloadInfo = new DynamicDownloadInfo();
                        if (downloadInfo != null) {
                            dynamicDownloadInfo.totalBytes = downloadInfo.getTotalBytes();
                            dynamicDownloadInfo.curBytes = downloadInfo.getCurBytes();
                        }
                        // The failure cause and its error code travel in the same object as the
                        // byte counts, so onFail gets everything in one argument.
                        dynamicDownloadInfo.errorException = e;
                        dynamicDownloadInfo.errorCode = e.getErrorCode();

                        downloadModel.downloadNotifier.onFail(dynamicDownloadInfo);
                    }
                }).download();
    }

    /**
     * The file is always saved as qrcode_test.zip under flutter_qrcode_test in the app's internal
     * files directory. The download is allowed on any network, and the caller's listener receives
     * the raw library callbacks.
     */
    @Override
    public void downloadQRApp(String downloadUrl, AbsDownloadListener downloadListener) {
        File qrDir = new File(VesselDynamic.getContext().getFilesDir(), "flutter_qrcode_test");
        // A missing directory is created. An existing one is first passed to a_2.a, and any
        // exception from that call is only printed, so the download still starts.
        if (!qrDir.exists()) {
            qrDir.mkdirs();
        } else {
            try {
                a_2.a(qrDir.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Downloader.with(VesselDynamic.getContext())
                .url(downloadUrl)
                .name("qrcode_test.zip")
                .onlyWifi(false)
                .savePath(qrDir.getAbsolutePath())
                .retryCount(5)
                .mimeType("mime_type_plugin")
                .subThreadListener(downloadListener).download();
    }

    /**
     * This follows the same flow as the other overload, but the directory comes from
     * PathUtils.getDownloadDirPath and the file name is derived by PathUtils from packageName and
     * version.
     */
    @Override
    public void downloadQRApp(String downloadUrl, String packageName, int version, AbsDownloadListener downloadListener) {
        File qrDir = new File(PathUtils.getDownloadDirPath());
        if (!qrDir.exists()) {
            qrDir.mkdirs();
        } else {
            try {
                a_2.a(qrDir.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Downloader.with(VesselDynamic.getContext())
                .url(downloadUrl)
                .name(PathUtils.getPackageFileName(packageName, version))
                .onlyWifi(false)
                .savePath(qrDir.getAbsolutePath())
                .retryCount(5)
                .mimeType("mime_type_plugin")
                .subThreadListener(downloadListener).download();
    }
}
