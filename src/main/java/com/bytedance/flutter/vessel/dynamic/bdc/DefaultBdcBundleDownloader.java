/*
 * Downloads one part of a bundle into the app's files directory and checks it. Files land at
 * files/.bundle_download/<bundle info name>/<part id>/<bundle name>. The path helpers build each
 * level, and deleteBundle removes one level. downloadSinglePkg picks an incremental or a full
 * download and hands it to DynamicDownloadManager. Its notifier callbacks verify the md5, move the
 * part's state and report events; on success the bundle manager is told about the new part through
 * VesselDynamic.
 */
package com.bytedance.flutter.vessel.dynamic.bdc;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.ttcjpaysdk.base.f_2;
import com.bytedance.common.utility.i_2;
import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.Bundle;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo;
import com.bytedance.flutter.vessel.dynamic.download.DynamicDownloadInfo;
import com.bytedance.flutter.vessel.dynamic.download.DynamicDownloadManager;
import com.bytedance.flutter.vessel.dynamic.download.DynamicDownloadModel;
import com.bytedance.flutter.vessel.dynamic.download.IDynamicDownloadNotifier;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.flutter.vessel.dynamic.pkg.IBundleDownloader;
import com.bytedance.flutter.vessel.dynamic.reporter.PluginReportManager;

import java.io.File;

public class DefaultBdcBundleDownloader implements IBundleDownloader<BundleInfo> {
    private final static String TAG = "vessel-" + DefaultBdcBundleManager.class.getSimpleName();

    public static final String BUNDLE_DOWNLOAD_DIR = ".bundle_download";
    @Override
    public void downloadBundle(BundleInfo bundleInfo, int bundleId, boolean verify) {
        // When verify is true, the bundle manager decides whether a download is needed. Either
        // way, old files are deleted before a new download starts.
        if (verify) {
            if (!VesselDynamic.getBundleManager().isBundleNeedDownload(bundleInfo, bundleId)) {
                return;
            }
        }
        // For the base id this clears every part of the bundle info, not just the base part.
        deleteBundle(bundleInfo, bundleId);

        downloadSinglePkg(bundleInfo.getBundleByPartId(bundleId));
    }

    @Override
    public boolean isBundleDownloadAndValid(BundleInfo bundleInfo, int bundleId) {
        // The part directory and then the file must each pass f_2.h before the md5 is compared;
        // either failing returns false.
        if (!f_2.h(new File(getBundleDownloadDirPath(bundleInfo, bundleId)).getAbsolutePath())) {
            return false;
        }

        Bundle bundle = bundleInfo.getBundleByPartId(bundleId);
        File downloadFile = new File(getBundleDownloadFilePath(bundleInfo, bundleId));

        if (!f_2.h(downloadFile.getAbsolutePath())) {
            return false;
        }

        // An empty expected md5 skips the comparison; an empty computed value counts as a
        // mismatch.
        if (!TextUtils.isEmpty(bundle.getMd5())) {
            String md5 = i_2.a(downloadFile);
            if (TextUtils.isEmpty(md5) || !md5.equals(bundle.getMd5())) {
                return false;
            }
        }
        // Marks the part as downloaded, so a passing check also changes the bundle's state.
        bundle.updateDownloadSucceedState();
        return true;
    }

    private File getDownloadDir() {
        return new File(VesselDynamic.getContext().getFilesDir(), BUNDLE_DOWNLOAD_DIR);
    }

    private File getBundleInfoDownloadDir(@NonNull BundleInfo bundleInfo) {
        return new File(getDownloadDir(), bundleInfo.generateBundleInfoName());
    }

    @Override
    public String getBundleDownloadDirPath(@NonNull BundleInfo bundleInfo, int bundleId) {
        return new File(getBundleInfoDownloadDir(bundleInfo), String.valueOf(bundleId)).getAbsolutePath();
    }

    @Override
    public String getBundleDownloadFilePath(@NonNull BundleInfo bundleInfo, int bundleId) {
        return new File(getBundleDownloadDirPath(bundleInfo, bundleId), bundleInfo.getBundleByPartId(bundleId).generateBundleName()).getAbsolutePath();
    }

    @Override
    public void deleteBundle(BundleInfo bundleInfo, int bundleId) {
        // Deleting the base part removes the whole bundle info directory with all its parts. Any
        // other id removes only <info name>/<id> beneath .bundle_download.
        if (bundleId == bundleInfo.getBaseBundleId()) {
            f_2.j(getBundleInfoDownloadDir(bundleInfo).getAbsolutePath());
        } else {
            f_2.j(getBundleDownloadDirPath(bundleInfo, bundleId));
        }
    }

    private void reportDownloadStart(Bundle bundle) {
        PluginReportManager.getInstance().notifyPluginEvent(10000, bundle);
    }

    private void downloadSinglePkg(Bundle bundle) {
        BundleInfo bundleInfo = bundle.getBundleInfo();
        // A non-base part is fetched only when its bundle info's state is 3 or 100; otherwise it
        // returns without a report or a state change.
        if (!bundle.isBaseBundle() && (bundleInfo.getState() != 3 && bundleInfo.getState() != 100)) {
            DynamicLogger.e(TAG, "Sub bundle without base bundle is useless, abort:" + bundleInfo);
            // 子包未安装且基础版本未下载，增量下载去掉
            return;
        }

        // If the base version file exists, the incremental url and md5 are used; otherwise the
        // full product url and md5 are used. The check in onSuccess therefore compares against the
        // md5 that matches whichever file was requested.
        boolean baseProductExist = VesselDynamic.getBundleManager().checkIfBundleBaseVersionFileExist(bundleInfo, bundle.getBundleId());
        String downloadUrl = baseProductExist ? bundle.getBundleUrl() : bundle.getTotalProductUrl();
        final String md5 = baseProductExist ? bundle.getMd5() : bundle.getTotalProductMd5();

        DynamicLogger.d(TAG, String.format("downloadSinglePkg(baseProductExist:%s, url:%s, md5:%s)", baseProductExist, downloadUrl, md5));
        // An empty url ends here with only a log line; no event is reported and no state changes.
        if (TextUtils.isEmpty(downloadUrl)) {
            DynamicLogger.e(TAG, "Sub bundle without url:" + bundle.generateBundleName());
            return;
        }

        IDynamicDownloadNotifier notifier = new IDynamicDownloadNotifier() {
            private long startTime;
            @Override
            public void onProgress(@NonNull DynamicDownloadInfo info) {
                // Progress with totalBytes 0 is ignored. Otherwise the state is set to downloading
                // only while it is not already 1, so repeated progress calls do not set it again.
                if (info.totalBytes == 0) {
                    return;
                }
                if (bundle.getState() != 1) {
                    bundle.updateBundleStateDownloading();
                }
            }

            @Override
            public void onStart() {
                // onSuccess subtracts startTime to get the download cost that is reported with
                // code 11000.
                startTime = System.currentTimeMillis();
                reportDownloadStart(bundle);
            }

            @Override
            public void onSuccess(@NonNull DynamicDownloadInfo info) {
                DynamicLogger.d(TAG, "download onSuccess: " + bundle.generateBundleName());
                File downloadFile = new File(getBundleDownloadFilePath(bundle.getBundleInfo(), bundle.getBundleId()));
                String fileMd5 = i_2.a(downloadFile);
                // Checks against the md5 chosen before the download; an empty expected md5 skips
                // that comparison. An empty computed value counts as a mismatch.
                boolean verify = TextUtils.isEmpty(md5) || (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(md5));
                if (!verify) {
                    DynamicLogger.d(TAG, String.format("Md5 not match(download: %s, bundle: %s), %s", fileMd5, md5, bundle));
                    // On a mismatch the files are deleted and the part is marked failed, then
                    // verify-failed. The adapter's error notifier receives the bundle name and
                    // version.
                    PluginReportManager.getInstance().notifyPluginDownloadErrorEvent(12001, -1, bundle, null);
                    deleteBundle(bundleInfo, bundle.getBundleId());
                    bundle.updateDownloadFailedState();
                    VesselDynamic.getAdapter().getErrorInfoNotifier().onErrorInfo("Check md5 fail：" + bundle.generateBundleName() + "|" + bundleInfo.getVersion());
                    bundle.updateVerifyFailedState();
                } else {
                    long downloadCost = System.currentTimeMillis() - startTime;
                    PluginReportManager.getInstance().notifyPluginDownloadSuccessEvent(11000, bundle, downloadCost);
                    bundle.updateDownloadSucceedState();

                    // Reached only after the md5 check passes and the state has been set to
                    // succeeded.
                    VesselDynamic.getBundleManager().onNewBundleDownload(bundleInfo, bundle.getBundleId());
                }
            }

            @Override
            public void onFail(@NonNull DynamicDownloadInfo info) {
                DynamicLogger.d(TAG, "download onFail : " + bundle.generateBundleName() + " " + info.errorCode, info.errorException);
                PluginReportManager.getInstance().notifyPluginDownloadErrorEvent(12000, info.errorCode, bundle, info.errorException);
                // The part's files are removed and its state set to failed; the download info's
                // error code and exception go into the 12000 report.
                deleteBundle(bundleInfo, bundle.getBundleId());

                bundle.updateDownloadFailedState();

                VesselDynamic.getAdapter().getErrorInfoNotifier().onErrorInfo("download fail：" + bundle.generateBundleName() + "|" + bundle.getBundleInfo().getVersion());
            }
        };
        // The name and directory passed here are the two pieces that getBundleDownloadFilePath
        // joins, and that joined path is the file onSuccess hashes.
        DynamicDownloadModel model = new DynamicDownloadModel(downloadUrl, bundle.generateBundleName(),
                getBundleDownloadDirPath(bundleInfo, bundle.getBundleId()),
                bundle.getBundleInfo().getIsWifiOnly(), null, notifier);
        DynamicDownloadManager.getInstance().download(model);
    }
}
