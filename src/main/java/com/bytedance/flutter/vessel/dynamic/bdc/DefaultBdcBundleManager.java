/*
 * Keeps one installed bundle, a list of pending bundles and one original base bundle in memory,
 * and mirrors each of the three into its own SharedPreferences file. The preference files are
 * opened in customInitAtBeginning, and loadLocalBundleInfo rebuilds the fields from them, checking
 * each entry against the verifier, downloader or installer and deleting files that fail.
 * findBestCandidate then picks the highest valid pending bundle over the installed one. New
 * downloads enter through onNewBundleDownload and installBundleIfNeed, which either promote a
 * pending bundle directly or run the installer with a callback that updates bundle states. Nearly
 * every change ends in syncSp, which rewrites all three preference files from the fields.
 */
package com.bytedance.flutter.vessel.dynamic.bdc;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.flutter.vessel.dynamic.DefManager;
import com.bytedance.flutter.vessel.dynamic.DynamicMode;
import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.Bundle;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.flutter.vessel.dynamic.pkg.BaseBundleManager;
import com.bytedance.flutter.vessel.dynamic.pkg.IBundleDownloader;
import com.bytedance.flutter.vessel.dynamic.pkg.IBundleInstaller;
import com.bytedance.flutter.vessel.dynamic.pkg.IBundleVerifier;
import com.bytedance.flutter.vessel.dynamic.reporter.PluginReportManager;
import com.bytedance.flutter.vessel.dynamic.util.SpHelper;
import com.bytedance.flutter.vessel.dynamic.util.Version;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultBdcBundleManager extends BaseBundleManager<BundleInfo> {

    private static final String TAG = "vessel-" + DefaultBdcBundleManager.class.getSimpleName();

    // Bundle config in SharePre
    private static final String BUNDLE_INSTALLED_CONFIG = "bdc_bundle_installed_config";
    private static final String BUNDLE_PENDING_CONFIG = "bdc_bundle_pending_config";
    private static final String BUNDLE_ORIGINAL_CONFIG = "bdc_bundle_original_config";

    /**
     * Installed bundle info
     */
    private BundleInfo mInstalledBundleInfo = null;

    /**
     * Original Bundle Info
     */
    private BundleInfo mOriginalBundleInfo = null;

    /**
     * Pending bundle info
     */
    private final List<BundleInfo> mPendingBundleInfo = new CopyOnWriteArrayList<>();

    /**
     * Null until customInitAtBeginning runs, so syncSp and loadLocalBundleInfo must not be reached
     * before it.
     */
    private SharedPreferences mInstalledBundlePreferences;
    private SharedPreferences mPendingBundlePreferences;
    private SharedPreferences mOriginalBundlePreferences;


    public DefaultBdcBundleManager() throws IllegalAccessException, InstantiationException {
    }

    @Override
    protected void customInitAtBeginning() {
        super.customInitAtBeginning();
        // VesselDynamic.getContext() must already return a context at this point, or opening the
        // preference files fails.
        mInstalledBundlePreferences = VesselDynamic.getContext().getSharedPreferences(
                BUNDLE_INSTALLED_CONFIG,
                Context.MODE_PRIVATE);
        mPendingBundlePreferences = VesselDynamic.getContext().getSharedPreferences(
                BUNDLE_PENDING_CONFIG,
                Context.MODE_PRIVATE);
        mOriginalBundlePreferences = VesselDynamic.getContext().getSharedPreferences(
                BUNDLE_ORIGINAL_CONFIG,
                Context.MODE_PRIVATE);
    }

    @Override
    protected void customInitAtEnding() {
        // Writes whatever the three fields hold at this point back to disk, clearing any stored
        // entries that the fields no longer contain.
        syncSp();
    }

    @Override
    protected IBundleVerifier<BundleInfo> initVerifier() throws IllegalAccessException, InstantiationException {
        // The verifier, installer and downloader are all built for DynamicMode.DeferredComponent,
        // and the state checks below rely on them as a set.
        return DefManager.generateBundleVerifier(DynamicMode.DeferredComponent);
    }

    @Override
    protected IBundleInstaller<BundleInfo> initInstaller() throws IllegalAccessException, InstantiationException {
        return DefManager.generateBundleInstaller(DynamicMode.DeferredComponent);
    }

    @Override
    protected IBundleDownloader<BundleInfo> initDownloader() throws IllegalAccessException, InstantiationException {
        return DefManager.generateBundleDownloader(DynamicMode.DeferredComponent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void loadLocalBundleInfo() {
        try {
            // Load installed bundle info
            Map<String, Object> infoMaps = (Map<String, Object>) mInstalledBundlePreferences.getAll();
            // At most one installed entry is allowed. The throw goes to the outer catch, so the
            // pending and original sections are then not read and the fallback original is not
            // created.
            if (!infoMaps.isEmpty()) {
                if (infoMaps.size() > 1) {
                    throw new Exception("Illegal state, installed bundles > 1");
                }
                for (Map.Entry<String, Object> item : infoMaps.entrySet()) {
                    Object value = item.getValue();
                    if (value instanceof String) {
                        // A JSON error here has no inner catch and ends the whole load through the
                        // outer handler, unlike the per-entry handling below.
                        BundleInfo bundleInfo = BundleInfo.fromJson(new JSONObject((String) value));
                        if (bundleInfo != null && checkLocalBundle(bundleInfo, bundleInfo.getBaseBundleId())) {
                            mInstalledBundleInfo = bundleInfo;
                        } else {
                            // deleteLocalBundle ignores a null bundleInfo, so an entry that
                            // fromJson cannot turn into an object is just skipped.
                            deleteLocalBundle(bundleInfo, 1);
                        }
                    }
                }
            }

            // Load pending installed bundles info
            Map<String, Object> pendingInfos = (Map<String, Object>) mPendingBundlePreferences.getAll();
            if (!pendingInfos.isEmpty()) {
                for (Map.Entry<String, Object> item : pendingInfos.entrySet()) {
                    Object value = item.getValue();
                    if (value instanceof String) {
                        // The try is per entry, so one unreadable pending entry is logged and the
                        // rest still load.
                        try {
                            BundleInfo bundleInfo = BundleInfo.fromJson(new JSONObject((String) value));
                            if (bundleInfo != null && checkLocalBundle(bundleInfo, bundleInfo.getBaseBundleId())) {
                                mPendingBundleInfo.add(bundleInfo);
                            } else {
                                deleteLocalBundle(bundleInfo, 1);
                            }
                        } catch (JSONException e) {
                            DynamicLogger.e(TAG, "loadLocalBundleInfo json parse exception: ", e);
                        }
                    }
                }
            }

            // Load original bundle
            Map<String, Object> originalInfos = (Map<String, Object>) mOriginalBundlePreferences.getAll();
            if (!originalInfos.isEmpty()) {
                for (Map.Entry<String, Object> item : originalInfos.entrySet()) {
                    Object value = item.getValue();
                    if (value instanceof String) {
                        try {
                            BundleInfo info = BundleInfo.fromJson(new JSONObject((String) value));
                            // If several original entries pass the check, the last one in map
                            // iteration order wins. A failing one is not deleted here, though
                            // checkLocalBundle itself deletes files when verification fails or the
                            // bundle is offline.
                            if (info != null && checkLocalBundle(info, info.getBaseBundleId())) {
                                mOriginalBundleInfo = info;
                            }
                        } catch (JSONException e) {
                            DynamicLogger.e(TAG, "loadLocalBundleInfo json parse exception: ", e);
                        }
                    }
                }
            }
            // Ensures a non-null original after a load that reaches this line, so later callers
            // can read it.
            if (mOriginalBundleInfo == null) {
                mOriginalBundleInfo = BundleInfo.createFakeBundleInfoForBaseVersion();
            }
        } catch (Exception e) {
            DynamicLogger.e(TAG, "loadLocalBundleInfo exception:", e);
        }

    }

    /**
     * Returns true only if the config verifies, the bundle is not offline, and the files for its
     * state are valid. State 2 is checked by the downloader and states 100 and 101 by the
     * installer. Any other state returns false without deleting anything.
     */
    private boolean checkLocalBundle(BundleInfo bundleInfo, int bundleUnitId) {
        if (bundleInfo == null) {
            return false;
        }
        if (mVerifier.verifyBundleConfig(bundleInfo) && !bundleInfo.getIsOffline()) {
            switch (bundleInfo.getState()) {
                case 2:
                    return mDownloader.isBundleDownloadAndValid(bundleInfo, bundleUnitId);
                case 100:
                case 101:
                    return mInstaller.isBundleFileValid(bundleInfo, bundleUnitId, false);
                default:
                    return false;
            }
        } else {
            DynamicLogger.d(TAG, "Delete illegal local bundle:" + bundleInfo);
            deleteLocalBundle(bundleInfo, bundleUnitId);
            return false;
        }
    }

    /**
     * Removes files through whichever component owns the bundle's state: the downloader for 2, the
     * installer for 100 and 101. Null and other states do nothing.
     */
    private void deleteLocalBundle(BundleInfo configItem, int bundleUnitId) {
        if (configItem != null) {
            switch (configItem.getState()) {
                case 2:
                    mDownloader.deleteBundle(configItem, bundleUnitId);
                    break;
                case 100:
                case 101:
                    mInstaller.deleteBundle(configItem, bundleUnitId);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected BundleInfo findBestCandidate() {
        // Ends up holding the highest pending bundle that passed every check, or null.
        BundleInfo candidate = null;

        // Drop the installed bundle if it is no longer valid
        boolean isInstalledValid = false;
        if (mInstalledBundleInfo != null) {
            // The installed bundle survives only if its base version code equals the current one,
            // it is not offline, its config verifies and its files are valid. Otherwise its files
            // are removed and the field is cleared, so an offline bundle left by
            // rollbackBundleIfNeed is dropped here.
            isInstalledValid = mInstalledBundleInfo.getBaseVersionCode() == Version.getBaseVersionCode(
                    mInstalledBundleInfo.isOfficialVersionCode())
                    && !mInstalledBundleInfo.getIsOffline()
                    && mVerifier.verifyBundleConfig(mInstalledBundleInfo)
                    && mInstaller.isBundleFileValid(mInstalledBundleInfo, mInstalledBundleInfo.getBaseBundleId(), false);
            if (!isInstalledValid) {
                deleteLocalBundle(mInstalledBundleInfo, mInstalledBundleInfo.getBaseBundleId());
                mInstalledBundleInfo = null;
            }
        }

        if (mPendingBundleInfo.size() > 0) {
            // Has downloaded bundle
            for (BundleInfo pendingRun : mPendingBundleInfo) {
                // A pending bundle must match the base version, compare higher than the installed
                // one and higher than the current candidate, verify, and have valid files for
                // state 101 or 2. Example: installed v2 with pending [v3, v5] keeps v5 and deletes
                // v3. The same holds for [v5, v3], since v3 fails the candidate comparison.
                boolean isPendingValid = pendingRun.getBaseVersionCode() == Version.getBaseVersionCode(pendingRun.isOfficialVersionCode())
                        && (mInstalledBundleInfo == null || mInstalledBundleInfo.compareTo(pendingRun) < 0)
                        && mVerifier.verifyBundleConfig(pendingRun)
                        && ((pendingRun.getState() != 101
                        || mInstaller.isBundleFileValid(pendingRun, pendingRun.getBaseBundleId(), false)))
                        && ((pendingRun.getState() != 2
                        || mDownloader.isBundleDownloadAndValid(pendingRun, pendingRun.getBaseBundleId())))
                        && (candidate == null || candidate.compareTo(pendingRun) < 0);
                if (!isPendingValid) {
                    deleteLocalBundle(pendingRun, pendingRun.getBaseBundleId());
                } else {
                    if (candidate != null) {
                        // A newer valid bundle replaces the earlier candidate, whose files are
                        // deleted so only one pending bundle keeps its files.
                        deleteLocalBundle(candidate, pendingRun.getBaseBundleId());
                    }
                    candidate = pendingRun;
                }
            }
        }

        if (candidate != null) {
            // With one element the list already holds just the candidate, so it is trimmed only
            // when longer.
            if (mPendingBundleInfo.size() > 1) {
                mPendingBundleInfo.clear();
                mPendingBundleInfo.add(candidate);
            }
            return candidate;
        } else {
            // No valid pending bundle remains, so the list is emptied and the installed bundle,
            // possibly null, is returned. Nothing here calls syncSp, so these changes reach disk
            // only on the next sync.
            mPendingBundleInfo.clear();
            return mInstalledBundleInfo;
        }
    }

    @Override
    public boolean isBundleNeedDownload(BundleInfo bundleInfo, int unitId) {
        // Offline bundles are never downloaded, whatever the unit.
        if (bundleInfo.getIsOffline()) {
            return false;
        }
        int baseId = bundleInfo.getBaseBundleId();
        if (bundleInfo.isOriginalBundle()) {
            // If original bundle, the base bundle already has the bundle info, does not need download again.
            if (unitId == baseId) {
                return false;
            }
        }
        // For the base unit, a download is skipped when a non-offline installed bundle, or any
        // pending bundle, compares equal or higher than the requested one.
        if (unitId == baseId) {
            // Base
            if (mInstalledBundleInfo != null
                    && !mInstalledBundleInfo.getIsOffline()
                    && mInstalledBundleInfo.compareTo(bundleInfo) >= 0) {
                // The bundle has been installed, no need to download again.
                return false;
            }
            for (BundleInfo pending : mPendingBundleInfo) {
                if (pending.compareTo(bundleInfo) >= 0) {
                    // The bundle has been pending, no need to download again.
                    return false;
                }
            }
        } else if (bundleInfo.getState() == 100) {
            // Sub
            Bundle subBundle = bundleInfo.getBundleByPartId(unitId);
            // A sub unit is checked only when the whole bundle is in state 100. The sub bundle's
            // own state of 100 or 2 means no download is needed.
            int subState = subBundle.getState();
            if (subState == 100 || subState == 2) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean checkIfBundleBaseVersionFileExist(BundleInfo bundleInfo, int unitId) {
        if (unitId == bundleInfo.getBaseBundleId()) {
            // No need to judge base bundle
            return true;
        }
        // Uses the installer from VesselDynamic's bundle manager rather than this instance's
        // mInstaller, with the final flag set to true unlike the other file checks here.
        IBundleInstaller<BundleInfo> installer = VesselDynamic.getBundleManager().getInstaller();
        return installer.isBundleFileValid(bundleInfo, unitId, true);
    }

    @Override
    public void onNewBundleDownload(BundleInfo bundle, int unitId) {
        // Only base downloads join the pending list. A sub download needs its bundle in state 100
        // and otherwise stops before any sync or install.
        if (unitId == bundle.getBaseBundleId()) {
            mPendingBundleInfo.add(bundle);
        } else {
            // Sub
            if (bundle.getState() != 100) {
                DynamicLogger.e(TAG, String.format("Base bundle(%s) is not installed when we want to install sub bundle(%d)", bundle, unitId));
                return;
            }
        }
        syncSp();
        // Runs synchronously with activation off, so a successful base install is only marked
        // pending and stays in the list for findBestCandidate.
        installBundleIfNeed(false, false, bundle, unitId);
    }

    @Override
    public String getInstalledBundleCodePathByUnitId(int unitId) {
        String filePath = "";
        // Casts mInstaller to DefaultBdcBundleInstaller, so a different installer type throws
        // ClassCastException. Returns an empty string when there is no file, while the resource
        // variant below returns null.
        File libFile = ((DefaultBdcBundleInstaller) mInstaller).getOutputLibFile(mInstalledBundleInfo, unitId);
        if (libFile != null && libFile.exists()) {
            filePath = libFile.getAbsolutePath();
        }
        return filePath;
    }

    @Override
    public String getInstalledBundleResPathByUnitId(int unitId) {
        String filePath = null;
        File resourceFile = ((DefaultBdcBundleInstaller) mInstaller).getOutputResourceDir(mInstalledBundleInfo, unitId);
        if (resourceFile != null && resourceFile.exists()) {
            filePath = resourceFile.getAbsolutePath();
        }
        return filePath;
    }

    /**
     * Synchronized because both the install callback and the callers sync. Each file is cleared
     * and fully rewritten, keyed by generateBundleInfoName, so two pending bundles with the same
     * name leave one entry.
     */
    private synchronized void syncSp() {
        SpHelper editor = new SpHelper(mInstalledBundlePreferences);
        editor.clear();
        if (mInstalledBundleInfo != null) {
            editor.put(mInstalledBundleInfo.generateBundleInfoName(), mInstalledBundleInfo);
        }

        editor = new SpHelper(mPendingBundlePreferences);
        editor.clear();
        if (mPendingBundleInfo != null && mPendingBundleInfo.size() > 0) {
            for (BundleInfo bundleInfo : mPendingBundleInfo) {
                editor.put(bundleInfo.generateBundleInfoName(), bundleInfo);
            }
        }

        editor = new SpHelper(mOriginalBundlePreferences);
        editor.clear();
        if (mOriginalBundleInfo != null) {
            editor.put(mOriginalBundleInfo.generateBundleInfoName(), mOriginalBundleInfo);
        }
    }

    @Override
    public BundleInfo getInstalledBundle() {
        return mInstalledBundleInfo;
    }

    @Override
    public BundleInfo getOriginalBaseBundle() {
        return mOriginalBundleInfo;
    }

    @Override
    public void updateOriginalBundle(BundleInfo bundleInfo) {
        // Replaces the original only with a bundle flagged as original, or when the current
        // original's id is -1. Any other input is logged and ignored.
        if (bundleInfo != null && (bundleInfo.isOriginalBundle() || mOriginalBundleInfo.getId() == -1)) {
            mOriginalBundleInfo = bundleInfo;
            DynamicLogger.d(TAG, "updateOriginalBundle: " + mOriginalBundleInfo);
            syncSp();
        } else {
            DynamicLogger.d(TAG, "Skip update original bundle.");
        }
    }

    @Override
    public void rollbackBundleIfNeed(BundleInfo bundleInfo, boolean forceRollback) {
        // Acts only for offline bundles or on force. The pending entry is removed by equals, and
        // its download files are deleted whatever its state.
        if (bundleInfo.getIsOffline() || forceRollback) {
            DynamicLogger.d(TAG, "rollbackBundle: " + bundleInfo);
            mPendingBundleInfo.remove(bundleInfo);
            mDownloader.deleteBundle(bundleInfo, bundleInfo.getBaseBundleId());
            // Reference comparison: the installed bundle is marked offline rather than cleared,
            // and findBestCandidate later drops it.
            if (mInstalledBundleInfo == bundleInfo) {
                mInstalledBundleInfo.markOffline();
            }
            syncSp();
        }
    }

    @Override
    protected void installBundleIfNeed(boolean isAsync, boolean shouldActiveBundle, BundleInfo downloadedBundle) {
        if (downloadedBundle != null) {
            // A null bundle is ignored, and other bundles install for their base unit.
            installBundleIfNeed(isAsync, shouldActiveBundle, downloadedBundle, downloadedBundle.getBaseBundleId());
        }
    }

    @Override
    protected void installBundleIfNeed(boolean isAsync, boolean shouldActiveBundle, BundleInfo downloadedBundle, int unitId) {
        if (downloadedBundle == null) {
            return;
        }

        // The bundle has been installed, no need to install again.
        if (downloadedBundle.compareTo(mInstalledBundleInfo) == 0 && !mInstalledBundleInfo.getIsOffline() && unitId == downloadedBundle.getBaseBundleId()) {
            return;
        }
        try {
            // Fast path: a base bundle in state 101 that outranks the installed one, or replaces
            // an offline one, is activated without running the installer again when activation is
            // requested.
            if (downloadedBundle.getState() == 101 &&
                    (downloadedBundle.compareTo(mInstalledBundleInfo) > 0 || mInstalledBundleInfo.getIsOffline())
                    && unitId == downloadedBundle.getBaseBundleId() && shouldActiveBundle) {
                // Now we have the local pending bundle and it must be biggest, we use it directly without unzip again.
                if (mInstalledBundleInfo != null) {
                    mInstaller.deleteBundle(mInstalledBundleInfo, downloadedBundle.getBaseBundleId());
                }
                mInstalledBundleInfo = downloadedBundle;
                mInstalledBundleInfo.getBaseBundle().updateInstallSuccessState();
                // Activation makes every pending entry obsolete, including this one, now held as
                // installed.
                mPendingBundleInfo.clear();
                DynamicLogger.d(TAG, "Prepare pending installed bundle:" + mInstalledBundleInfo);
                PluginReportManager.getInstance().reportInstalledBundle(mInstalledBundleInfo);
            } else {
                final Object lock = new Object();
                final boolean[] finished = {false};
                synchronized (lock) {
                    // currentBundle is the base or a sub bundle depending on unitId, and every
                    // state update in the callback applies to it alone.
                    Bundle currentBundle = downloadedBundle.getBundleByPartId(unitId);
                    DynamicLogger.d(TAG, "Prepare to install downloaded bundle:" + currentBundle.generateBundleName());
                    mInstaller.installBundlesFromEntity(downloadedBundle, unitId, (success) -> {
                        synchronized (lock) {
                            try {
                                if (unitId == downloadedBundle.getBaseBundleId()) {
                                    // Base bundle install complete
                                    if (success) {
                                        // Without activation the installed bundle is left alone.
                                        // The new one is marked as pending success and remains in
                                        // the pending list.
                                        if (shouldActiveBundle) {
                                            currentBundle.updateInstallSuccessState();
                                            // Delete old bundle
                                            if (mInstalledBundleInfo != null) {
                                                mInstaller.deleteBundle(mInstalledBundleInfo, unitId);
                                            }
                                            mInstalledBundleInfo = downloadedBundle;
                                            mPendingBundleInfo.clear();
                                            DynamicLogger.d(TAG, "Downloaded->Installed: " + mInstalledBundleInfo.generateBundleInfoName());
                                            PluginReportManager.getInstance().reportInstalledBundle(mInstalledBundleInfo);
                                        } else {
                                            currentBundle.updateInstallSuccessPendingState();
                                            DynamicLogger.d(TAG, "Downloaded->Pending " + downloadedBundle.generateBundleInfoName());
                                        }
                                    } else {
                                        // A failed base install removes its installed files and
                                        // its pending entry, so it is not offered again as a
                                        // candidate.
                                        currentBundle.updateInstallFailedState();
                                        mInstaller.deleteBundle(downloadedBundle, unitId);
                                        mPendingBundleInfo.remove(downloadedBundle);
                                        DynamicLogger.d(TAG, "Downloaded->Install Failed " + downloadedBundle.generateBundleInfoName());
                                    }
                                } else {
                                    // Sub bundle install complete
                                    // Since the base bundle has been installed, we do not check flag for active.
                                    if (success) {
                                        currentBundle.updateInstallSuccessState();
                                        DynamicLogger.d(TAG, "Sub bundle Downloaded->Install success: " + currentBundle.generateBundleName());
                                        // Reports the whole installed bundle, since a sub bundle
                                        // belongs to the already installed base.
                                        PluginReportManager.getInstance().reportInstalledBundle(mInstalledBundleInfo);
                                    } else {
                                        currentBundle.updateInstallFailedState();
                                        mInstaller.deleteBundle(downloadedBundle, unitId);
                                        DynamicLogger.d(TAG, "Sub bundle Downloaded->Install Failed: " + currentBundle.generateBundleName());
                                    }
                                }
                                // Delete download package
                                mDownloader.deleteBundle(downloadedBundle, unitId);
                            } catch (Exception e) {
                                DynamicLogger.e(TAG, "installBundlesFromEntity error:", e);
                            } finally {
                                // The callback syncs itself because it may run after the outer
                                // finally has already synced.
                                syncSp();
                                // Released on every path, also after an exception above.
                                finished[0] = true;
                                lock.notifyAll();
                            }
                        }
                    });
                    // When isAsync, the caller blocks here until the callback has finished. Holding
                    // the lock until wait() releases it stops a callback on another thread from
                    // notifying before the wait starts; the flag covers a callback that already ran.
                    if (isAsync) {
                        while (!finished[0]) {
                            // The loop re-checks the flag after each wakeup. An
                            // InterruptedException here goes to the outer catch.
                            lock.wait();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown. The finally still writes the current in-memory
            // state to disk.
            DynamicLogger.e(TAG, "installBundleIfNeed exception: ", e);
        } finally {
            syncSp();
        }
    }
}
