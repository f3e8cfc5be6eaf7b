package com.bytedance.flutter.vessel.dynamic.pkg;

/**
 * Downloads the files of a bundle entity; bundleId selects the part.
 */
public interface IBundleDownloader<E> {
    void downloadBundle(E bundle, int bundleId, boolean verify);

    boolean isBundleDownloadAndValid(E bundle, int bundleId);

    String getBundleDownloadDirPath(E bundle, int bundleId);

    String getBundleDownloadFilePath(E bundle, int bundleId);

    void deleteBundle(E bundle, int bundleId);
}
