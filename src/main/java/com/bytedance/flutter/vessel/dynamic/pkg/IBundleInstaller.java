package com.bytedance.flutter.vessel.dynamic.pkg;

/**
 * Installs downloaded bundles.
 */
public interface IBundleInstaller<E> {
    void installBundlesFromDir(String rawDir, OnInstallCallback callback);

    void installBundlesFromEntity(E bundle, int partId, OnInstallCallback callback);

    boolean isBundleFileValid(E bundle, int partId, boolean maybeFromBasic);

    void deleteBundle(E bundle, int partId);

    interface OnInstallCallback {
        void onInstallFinished(boolean success);
    }
}
