/*
 * Installs downloaded dynamic bundles into the app's private files directory and resolves where
 * their native libraries and assets end up. An install runs as an InstallTask on the adapter's
 * worker executor. The task unzips the downloaded archive into a per-bundle install directory. It
 * then either applies BsPatch diffs against the previous version, when the bundle manager reports
 * a base-version file for the bundle, or moves full files into place. Base bundles patch libapp.so
 * from the APK's native library dir and their assets from the APK, while sub bundles patch
 * per-unit libraries and assets from the standalone directory of the base version code. Results go
 * to the callback, the plugin report manager and the dynamic listener.
 */
package com.bytedance.flutter.vessel.dynamic.bdc;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.ttcjpaysdk.base.f_2;
import com.bytedance.common.utility.i_2;
import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.Bundle;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.flutter.vessel.dynamic.merge.BsPatch;
import com.bytedance.flutter.vessel.dynamic.pkg.IBundleInstaller;
import com.bytedance.flutter.vessel.dynamic.reporter.PluginReportManager;
import com.bytedance.flutter.vessel.dynamic.util.StreamUtils;
import com.bytedance.flutter.vessel.dynamic.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultBdcBundleInstaller implements IBundleInstaller<BundleInfo> {
    /**
     * Directory beside each bundle's install dir, at the bundle-info level, that receives a base
     * bundle's assets.
     */
    private static final String BUNDLE_RESOURCE_DIR = "dc_assets";
    /**
     * Root under getFilesDir() for unpacked archives, laid out as .dc_installed/<bundle info
     * name>/<bundle name>/.
     */
    private static final String INSTALLED_BUNDLE_DIR = ".dc_installed";
    /**
     * Root for sub-bundle output, laid out as .dc_sub_module/<version code>/<component name>/. A
     * base and a target version can coexist there, and the older one serves as the patch source.
     */
    private static final String SUB_BUNDLE_STAND_ALONE = ".dc_sub_module";
    /**
     * Inside a sub bundle's output dir, libraries go to deferred_libs/<abi>/ and assets go to
     * deferred_assets/. A base bundle's library goes to libs/ inside its install dir.
     */
    private static final String DEFERRED_BUNDLE_LIBS_DIR = "deferred_libs";
    private static final String DEFERRED_BUNDLE_ASSETS_DIR = "deferred_assets";
    private static final String BUNDLE_LIBS_DIR = "libs";

    private static final String TAG = "vessel-" + DefaultBdcBundleManager.class.getSimpleName();

    /**
     * Required first 32-bit value of resource.patch; decodeAndUpdateResource returns false for any
     * other value.
     */
    public static final int MAGIC_NUMBER = 0x20220120;
    public static final String BASE_ELF_FILE_NAME = "libapp.so";
    /**
     * Formatted with a loading-unit or part id, so 3 gives "libapp.so-3.part.so". The .part.patch
     * name follows the same pattern and lives in the install dir.
     */
    public static final String SUB_ELF_FILE_NAME = "libapp.so-%d.part.so";
    public static final String BASE_ELF_PATCH_NAME = "libapp.patch";
    public static final String SUB_ELF_PATCH_NAME = "libapp.so-%d.part.patch";
    public static final String RESOURCE_PATCH_NAME = "resource.patch";

    /**
     * Asset names that decodeAndUpdateResource leaves untouched. They are matched on the file name
     * only, and only when VesselDynamic.isDebug() is true.
     */
    private static final String[] SKIP_ASSETS = new String[]{"host_package_dependencies.json", "host_manifest.json"};

    /**
     * Static, so it is shared by every installer instance and task in the process. It holds the
     * absolute paths of downloaded archives that already extracted successfully, which lets
     * extractToInstallDir skip a second unzip.
     */
    protected static final Set<String> mCheckedFile = new HashSet<>();

    /**
     * The ordinals (add 0, rm 1, same 2, patch 3) are compared with each record's type byte in
     * resource.patch, so reordering the constants changes how patch files decode. Only add and
     * patch records carry data.
     */
    private enum ResourceDiffType {
        add, rm, same, patch
    }

    /**
     * Always throws; this installer can only install through installBundlesFromEntity.
     */
    @Override
    public void installBundlesFromDir(String rawDir, IBundleInstaller.OnInstallCallback callback) {
        throw new UnsupportedOperationException("Bdc Installer don't support install from dir");
    }

    /**
     * Looks the bundle up by part id and starts an InstallTask on the adapter's worker executor,
     * so the callback fires later from that worker thread. An unknown part id reports false
     * synchronously.
     */
    private void installBundlesFromEntityInternal(final BundleInfo entity, int partId, final OnInstallCallback callback) {
        Bundle b = entity.getBundleByPartId(partId);
        if (b != null) {
            InstallTask task = new InstallTask(b, callback);
            task.executeOnExecutor(VesselDynamic.getAdapter().getWorkerExecutor());
        } else if (callback != null) {
            callback.onInstallFinished(false);
        }
    }

    /**
     * Chooses by the entity's numeric state. The base part installs when the state is 3 or 101,
     * and state 100 installs any part. State 2 with more than one bundle throws, and everything
     * else logs and reports false. For example, part 2 in state 3 falls to the last branch and
     * fails.
     */
    @Override
    public void installBundlesFromEntity(final BundleInfo entity, int partId, final OnInstallCallback callback) {
        if (partId == entity.getBaseBundleId()
                && (entity.getState() == 3 || entity.getState() == 101)) {
            installBundlesFromEntityInternal(entity, partId, callback);
        } else if (entity.getState() == 2 && entity.getBundles().size() > 1) {
            throw new UnsupportedOperationException("Not support pre install all bundles now");
        } else if (entity.getState() == 100) {
            installBundlesFromEntityInternal(entity, partId, callback);
        } else {
            DynamicLogger.e(TAG, String.format("installBundlesFromEntity fail, entity(%s), partId(%d):", entity, partId));
            if (callback != null) {
                callback.onInstallFinished(false);
            }
        }
    }

    /**
     * For the base id, an original bundle is valid with no file check; otherwise the bundle is
     * found by unit id, and its install dir must pass f_2.h and hold at least one entry. Other ids
     * are found by part id and checked the same way against the standalone output dir: the base
     * version's when maybeFromBasic is true, else the target version's.
     */
    @Override
    public boolean isBundleFileValid(BundleInfo bundleInfo, int partId_unitId, boolean maybeFromBasic) {
        if (partId_unitId == bundleInfo.getBaseBundleId()) {
            if (bundleInfo.isOriginalBundle()) {
                return true;
            }

            Bundle bundle = bundleInfo.getBundleByUnitId(partId_unitId);

            if (bundle == null) {
                DynamicLogger.d(TAG, String.format("Bundle %s is not valid, can't find unit id %d", bundle, partId_unitId));
                return false;
            }

            File baseDir = getBundleInstallDir(bundle);
            if (!f_2.h(baseDir.getAbsolutePath()) || baseDir.listFiles().length == 0) {
                DynamicLogger.d(TAG, String.format("Bundle %s is not valid at: %s", bundle, baseDir.getAbsolutePath()));
                return false;
            }
        } else {
            Bundle bundle = bundleInfo.getBundleByPartId(partId_unitId);
            if (bundle == null) {
                return false;
            }
            File file = getStandaloneSubBundleOutputDir(bundle, maybeFromBasic);
            if (!f_2.h(file.getAbsolutePath())
                    || file.listFiles().length == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the directory on first use, so callers can build child paths on it right away.
     */
    private File getInstalledDir() {
        File installDir = new File(VesselDynamic.getContext().getFilesDir(), INSTALLED_BUNDLE_DIR);
        if (!installDir.exists())
            installDir.mkdirs();
        return installDir;
    }

    private File getStandAloneSubBundleDir() {
        File standAloneDir = new File(VesselDynamic.getContext().getFilesDir(), SUB_BUNDLE_STAND_ALONE);
        if (!standAloneDir.exists())
            standAloneDir.mkdirs();
        return standAloneDir;
    }

    private File getBundleInfoInstallDir(BundleInfo entity) {
        return new File(getInstalledDir(), entity.generateBundleInfoName());
    }

    private File getBundleInstallDir(Bundle bundle) {
        return new File(getBundleInfoInstallDir(bundle.getBundleInfo()), bundle.generateBundleName());
    }

    /**
     * Resolves the library a unit runs from. A unit of the base bundle maps to
     * .dc_installed/<info>/<bundle>/libs/libapp.so, and sub unit 3 maps to the target version's
     * libapp.so-3.part.so. When bundleInfo is null or lacks the unit, id 1 yields null, and other
     * ids are resolved through the bundle manager's original base bundle.
     */
    public File getOutputLibFile(BundleInfo bundleInfo, int partId_unitId) {
        if (partId_unitId <= 0) {
            return null;
        }

        if (bundleInfo != null && bundleInfo.getBundleByUnitId(partId_unitId) != null) {
            Bundle bundle = bundleInfo.getBundleByUnitId(partId_unitId);
            if (bundle.isBaseBundle()) {
                return new File(getOutputLibDir(bundle), BASE_ELF_FILE_NAME);
            }
            return getStandaloneSubBundleOutputLibFile(bundle, partId_unitId, false);
        } else {
            if (partId_unitId == 1) {
                return null;
            }

            BundleInfo originalBaseBundle = (BundleInfo) VesselDynamic.getBundleManager().getOriginalBaseBundle();
            if (originalBaseBundle == null || originalBaseBundle.getBundleByPartId(partId_unitId) == null) {
                DynamicLogger.d(TAG, "Original bundleInfo is missing");
                return null;
            }
            Bundle bundle = originalBaseBundle.getBundleByUnitId(partId_unitId);
            return getStandaloneSubBundleOutputLibFile(bundle, partId_unitId, false);
        }
    }

    /**
     * Example: with base version 100, target 101 and component "feed", false gives
     * .dc_sub_module/101/feed and true gives .dc_sub_module/100/feed. Base bundles get null.
     */
    public File getStandaloneSubBundleOutputDir(Bundle bundle, boolean maybeFromBasic) {
        if (bundle.isBaseBundle()) {
            return null;
        }
        String path = String.format("%s/%d/%s", getStandAloneSubBundleDir(), maybeFromBasic ? bundle.getBundleInfo().getBaseVersionCode() : bundle.getBundleInfo().getTargetVersionCode(), bundle.getComponentName());
        return new File(path);
    }

    public File getStandaloneSubBundleOutputLibDir(Bundle bundle, boolean maybeFromBasic) {
        if (bundle.isBaseBundle()) {
            return null;
        }

        return new File(getStandaloneSubBundleOutputDir(bundle, maybeFromBasic), DEFERRED_BUNDLE_LIBS_DIR);
    }

    public File getStandaloneSubBundleOutputLibWithAbiDir(Bundle bundle, boolean maybeFromBasic) {
        if (bundle.isBaseBundle()) {
            return null;
        }

        return new File(getStandaloneSubBundleOutputLibDir(bundle, maybeFromBasic), bundle.getPreferredAbi());
    }

    /**
     * Example: part 3, preferred ABI arm64-v8a, target 101, component feed gives
     * .dc_sub_module/101/feed/deferred_libs/arm64-v8a/libapp.so-3.part.so. With maybeFromBasic
     * true, the same shape under the base version is the patch source.
     */
    public File getStandaloneSubBundleOutputLibFile(Bundle bundle, int partId, boolean maybeFromBasic) {
        if (bundle.isBaseBundle()) {
            return null;
        }

        String fileName = String.format(SUB_ELF_FILE_NAME, partId);
        return new File(new File(getStandaloneSubBundleOutputLibDir(bundle, maybeFromBasic), bundle.getPreferredAbi()), fileName);
    }

    /**
     * Location of a full per-unit library shipped inside the archive, directly in the bundle's
     * install dir; null for base bundles.
     */
    public File getSubBundleInstallLibFile(Bundle bundle, int partId) {
        if (bundle.isBaseBundle()) {
            return null;
        }

        String fileName = String.format(SUB_ELF_FILE_NAME, partId);
        return new File(getBundleInstallDir(bundle), fileName);
    }

    public File getSubBundleInstallLibPatchFile(Bundle bundle, int partId) {
        if (bundle.isBaseBundle()) {
            return null;
        }

        String fileName = String.format(SUB_ELF_PATCH_NAME, partId);
        return new File(getBundleInstallDir(bundle), fileName);
    }

    /**
     * Base bundles keep libapp.so under libs/ of their own install dir; sub bundles use
     * deferred_libs of the target version's standalone dir.
     */
    private File getOutputLibDir(Bundle bundle) {
        if (bundle.isBaseBundle()) {
            return new File(getBundleInstallDir(bundle), BUNDLE_LIBS_DIR);
        }

        return getStandaloneSubBundleOutputLibDir(bundle, false);
    }

    /**
     * Base-bundle assets go into dc_assets at the bundle-info level, so every bundle of that info
     * shares one asset directory.
     */
    public File getOutputResourceDir(Bundle bundle) {
        if (bundle.isBaseBundle()) {
            return new File(getBundleInfoInstallDir(bundle.getBundleInfo()), BUNDLE_RESOURCE_DIR);
        }

        return getStandaloneSubBundleOutputResourceDir(bundle, false);
    }

    /**
     * Follows the same resolution rules as getOutputLibFile but returns the asset directory: id 1
     * with no matching unit gives null, and the fallback is the original base bundle.
     */
    public File getOutputResourceDir(BundleInfo bundleInfo, int partId_unitId) {
        if (partId_unitId <= 0) {
            return null;
        }

        if (bundleInfo != null && bundleInfo.getBundleByUnitId(partId_unitId) != null) {
            Bundle bundle = bundleInfo.getBundleByUnitId(partId_unitId);
            if (bundle.isBaseBundle()) {
                return new File(getBundleInfoInstallDir(bundleInfo), BUNDLE_RESOURCE_DIR);
            }
            return getStandaloneSubBundleOutputResourceDir(bundle, false);
        } else {
            if (partId_unitId == 1) {
                return null;
            }

            BundleInfo originalBaseBundle = (BundleInfo) VesselDynamic.getBundleManager().getOriginalBaseBundle();
            if (originalBaseBundle == null || originalBaseBundle.getBundleByPartId(partId_unitId) == null) {
                DynamicLogger.d(TAG, "Original bundleInfo is missing");
                return null;
            }
            Bundle bundle = originalBaseBundle.getBundleByUnitId(partId_unitId);
            return getStandaloneSubBundleOutputResourceDir(bundle, false);
        }
    }

    /**
     * With maybeFromBasic true, decodeAndUpdateResource reads old sub-bundle assets from here;
     * with false, it writes the new ones here.
     */
    public File getStandaloneSubBundleOutputResourceDir(Bundle bundle, boolean maybeFromBasic) {
        return new File(getStandaloneSubBundleOutputDir(bundle, maybeFromBasic), DEFERRED_BUNDLE_ASSETS_DIR);
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
     * The added separator stops a sibling with a longer name from matching: base /x/res accepts
     * /x/res/a.png but rejects /x/resource/a.png, and the base dir itself is rejected.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

    /**
     * Installs one bundle off the main thread. doInBackground extracts, then updates, and does all
     * the reporting itself.
     */
    public class InstallTask extends AsyncTask<Void, String, Boolean> {
        private OnInstallCallback mCallback;
        private Bundle mBundle;
        private boolean mUseDiffPatch;

        InstallTask(Bundle bundle, OnInstallCallback callback) {
            mCallback = callback;
            mBundle = bundle;

            // Decided once at construction. If the bundle manager reports a base-version file for
            // this bundle, updateBundle applies diffs; otherwise it installs the archive contents
            // whole.
            mUseDiffPatch = VesselDynamic.getBundleManager().checkIfBundleBaseVersionFileExist(bundle.getBundleInfo(), bundle.getBundleId());
        }

        /**
         * The update step runs only after a successful extract, because it reads the files that
         * extraction places in the install dir.
         */
        boolean installSingleBundle() {
            boolean ret = extractToInstallDir();
            if (ret) {
                ret = updateBundle();
                if (ret) {
                    ret = true;
                }
            }
            return ret;
        }

        /**
         * The callback runs on the worker thread with the same value returned here, before the
         * report events and the listener. Debug toasts are posted to the main looper because Toast
         * needs a looper thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();
            // Start event 20000 precedes the work; success reports 21000 with the elapsed
            // milliseconds, and failure reports 22000.
            PluginReportManager.getInstance().notifyPluginEvent(20000, mBundle);
            boolean ret = installSingleBundle();
            if (mCallback != null) {
                mCallback.onInstallFinished(ret);
            }

            if (ret) {
                PluginReportManager.getInstance().notifyPluginSuccessEvent(21000, mBundle, System.currentTimeMillis() - startTime);
                VesselDynamic.getAdapter().getDynamicListener().onBundleInstallSuccess(mBundle);
                if (VesselDynamic.isDebug()) {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(VesselDynamic.getContext(), String.format("Bundle(%s) installed", mBundle.generateBundleName()), Toast.LENGTH_SHORT).show());
                }
            } else {
                PluginReportManager.getInstance().notifyPluginErrorEvent(22000, mBundle, null);
                VesselDynamic.getAdapter().getDynamicListener().onBundleInstallFail(mBundle);
                if (VesselDynamic.isDebug()) {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(VesselDynamic.getContext(), String.format("Bundle(%s) install fail", mBundle.generateBundleName()), Toast.LENGTH_SHORT).show());
                }
            }
            return ret;
        }

        /**
         * Forwards the first published string to the adapter's error notifier on the main thread.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            VesselDynamic.getAdapter().getErrorInfoNotifier().onErrorInfo(values[0]);
        }

        /**
         * Left empty because results are already delivered from doInBackground.
         */
        @Override
        protected void onPostExecute(Boolean ret) {

        }

        /**
         * Unzips <download dir>/<bundle name> into the bundle's install dir. A final failure
         * throws inside the try, so the catch reports 22008 and returns false and exceptions never
         * leave this method.
         */
        private boolean extractInternal(Bundle bundle) {
            try {
                File srcFile = new File(VesselDynamic.getBundleManager().getDownloader().getBundleDownloadDirPath(bundle.getBundleInfo(), bundle.getBundleId()), bundle.generateBundleName());
                File dstDir = getBundleInstallDir(bundle);
                DynamicLogger.d(TAG, String.format("Ready to extract file from %s -> %s", srcFile.getAbsolutePath(), dstDir.getAbsolutePath()));

                // Up to three attempts; a run that leaves an empty directory counts as failed
                boolean decompressSuccess = false;
                for (int num = 0; num < 3; num++) {
                    if (ZipUtils.decompressZipFile(srcFile, dstDir) && dstDir.exists() && dstDir.listFiles().length > 0) {
                        decompressSuccess = true;
                        break;
                    }
                    f_2.k(dstDir.getAbsolutePath());
                }

                if (!decompressSuccess) {
                    DynamicLogger.e(TAG, "Bundle: " + bundle.generateBundleName() + " decompress fail");
                    f_2.j(dstDir.getAbsolutePath());
                    throw new Exception("Bundle: " + bundle.generateBundleName() + " decompress fail");
                }

                return true;
            } catch (Exception e) {
                DynamicLogger.e(TAG, "extractInternal exception:", e);
                reportFailEvent(22008, e);
            }
            return false;
        }

        /**
         * Requires the download file to exist (22015), then runs f_2.j and f_2.i on the install
         * dir (22009 if f_2.i fails) before unzipping (22016 on failure).
         */
        private boolean extractToInstallDir() {
            File srcFile = new File(VesselDynamic.getBundleManager().getDownloader().getBundleDownloadFilePath(mBundle.getBundleInfo(), mBundle.getBundleId()));
            if (!srcFile.exists()) {
                reportFailEvent(22015, null);
                return false;
            }


            File dstDir = getBundleInstallDir(mBundle);

            f_2.j(dstDir.getAbsolutePath());
            if (!f_2.i(dstDir.getAbsolutePath())) {
                reportFailEvent(22009, null);
                    return false;
            }

            // Unzipping is skipped only when this archive path is already in mCheckedFile and the
            // install dir holds entries; if either condition fails, a fresh extract runs.
            if (!mCheckedFile.contains(srcFile.getAbsolutePath()) || dstDir.listFiles().length == 0) {
                boolean decompressSuccess = extractInternal(mBundle);
                if (!decompressSuccess) {
                    reportFailEvent(22016, null);
                    return false;
                }
                // The path is recorded only after success, so a failed archive is retried on the
                // next install.
                mCheckedFile.add(srcFile.getAbsolutePath());
            }

            return true;
        }

        /**
         * Writes one resource to targetFile. add writes the record's bytes as they are, while
         * patch treats them as a BsPatch diff over the old resource. For a base bundle,
         * diffPatchFile is an asset path in the APK; for a sub bundle, it is the absolute path of
         * the previous version's file. Any exception becomes false.
         */
        private boolean updateSingleResource(ResourceDiffType diffType, byte[] chunkBuff, String diffPatchFile, File targetFile) {
            try {
                // Opened before the type is examined, so targetFile exists, possibly empty or
                // partial, even when the patch later fails.
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
                File tempFile;

                File parentFile = targetFile.getParentFile();
                DynamicLogger.d(TAG, String.format("updateSingleResource(%s): type:%d, %s -> %s", mBundle.generateBundleName(), diffType.ordinal(), diffPatchFile, targetFile.getAbsolutePath()));


                try {
                    if (diffType == ResourceDiffType.add) {
                        outputStream.write(chunkBuff);
                    } else if (diffType == ResourceDiffType.patch) {
                        BufferedInputStream diffStream = new BufferedInputStream(new ByteArrayInputStream(chunkBuff));
                        BufferedInputStream srcResStream;

                        if (mBundle.isBaseBundle()) {
                            // APK assets come only as a stream, but applyPatch reads the old data
                            // through RandomAccessFile.
                            srcResStream = new BufferedInputStream(VesselDynamic.getContext().getAssets().open(diffPatchFile));
                        } else {
                            srcResStream = new BufferedInputStream(new FileInputStream(diffPatchFile));
                        }

                        File srcFile;
                        if (mBundle.isBaseBundle()) {
                            // So the asset is first copied in 4 KB chunks to "<name>.temporary"
                            // beside the target, and that copy becomes the patch source.
                            tempFile = new File(parentFile, targetFile.getName() + ".temporary");
                            f_2.g(tempFile.getAbsolutePath());

                            BufferedOutputStream srcOS = new BufferedOutputStream(new FileOutputStream(tempFile));
                            try {
                                byte[] buf = new byte[4096];
                                int v;
                                while ((v = srcResStream.read(buf)) != -1)
                                    srcOS.write(buf, 0, v);
                            } finally {
                                srcOS.close();
                            }

                            srcFile = tempFile;
                        } else {
                            srcFile = new File(diffPatchFile);
                        }

                        try {
                            BsPatch.applyPatch(new RandomAccessFile(srcFile, "r"), outputStream, diffStream);
                            if (VesselDynamic.isDebug()) {
                                DynamicLogger.d(TAG, String.format("res %s ok, origin:%s, output:%s", diffPatchFile, i_2.a(srcFile), i_2.a(targetFile)));
                            }
                        } catch (Exception e) {
                            DynamicLogger.e(TAG, "applyPatch exception:", e);
                            reportFailEvent(22011, e);
                            return false;
                        } finally {
                            // Only the base-bundle source is the temporary copy; a sub bundle's
                            // source is the previous version's own file.
                            if (mBundle.isBaseBundle()) {
                                f_2.g(srcFile.getAbsolutePath());
                            }
                            diffStream.close();
                            srcResStream.close();
                        }
                    }
                } catch (Exception e) {
                    // Rethrown so the outer catch logs it, while finally still closes the output
                    // stream.
                    throw e;
                } finally {
                    outputStream.close();
                }
                return true;
            } catch (Exception e) {
                DynamicLogger.e(TAG, "updateSingleResource exception:", e);
            }

            return false;
        }

        /**
         * Parses resource.patch from the install dir and rewrites changed assets in the output
         * resource dir. The header holds six 32-bit values: magic, total patch size, old total
         * size, new total size, resource offset and record count. Each record then has a type byte
         * and, for add or patch, a name length and name, an md5 length and md5, and a payload
         * length and payload.
         */
        private boolean decodeAndUpdateResource() {
            BufferedInputStream diffStream = null;
            try {
                File patchFile = new File(getBundleInstallDir(mBundle), RESOURCE_PATCH_NAME);
                if (!f_2.h(patchFile.getAbsolutePath())) {
                    DynamicLogger.d(TAG, "resource patch is missing:" + patchFile.getAbsolutePath());
                    return false;
                }

                long resourceOffset;
                int patchTotalSize, oldTotalSize, newTotalSize, diffCnt;
                diffStream = new BufferedInputStream(new FileInputStream(patchFile));
                // Header checks: the magic must match, the total size must be non-negative and the
                // old total size must be positive. newTotalSize and resourceOffset are read
                // without checks.
                int magicNumber = StreamUtils.readByteAsInt32(diffStream);
                if (magicNumber != MAGIC_NUMBER)
                    return false;

                patchTotalSize = StreamUtils.readByteAsInt32(diffStream);
                if (patchTotalSize < 0)
                    return false;

                oldTotalSize = StreamUtils.readByteAsInt32(diffStream);
                if (oldTotalSize <= 0)
                    return false;

                newTotalSize = StreamUtils.readByteAsInt32(diffStream);
                resourceOffset = StreamUtils.readByteAsInt32(diffStream);
                diffCnt = StreamUtils.readByteAsInt32(diffStream);

                // Zero records succeed immediately, before the output dir is prepared or the size
                // check runs; a negative count fails.
                if (diffCnt == 0) {
                    return true;
                }

                if (diffCnt < 0)
                    return false;

                int nameLen, md5Len, buffLen;
                File outputResourceDir = getOutputResourceDir(mBundle);

                if (!f_2.h(outputResourceDir.getAbsolutePath())) {
                    if (!f_2.i(outputResourceDir.getAbsolutePath())) {
                        return false;
                    }
                }

                // Counts the bytes consumed, starting with the 24-byte header, so they can be
                // matched with patchTotalSize at the end. Example: one add record named "a.json"
                // (6 bytes) with a 32-char md5 and a 100-byte payload totals 24 + 1 + 4 + 6 + 4 +
                // 32 + 4 + 100 = 175.
                int totalRead = 6 * 4, v;
                for (int num = 0; num < diffCnt; ++num) {
                    v = StreamUtils.readSingleByte(diffStream);
                    totalRead += 1;

                    // Records of any other type add only their type byte to totalRead and read
                    // nothing more.
                    if (v == ResourceDiffType.add.ordinal() || v == ResourceDiffType.patch.ordinal()) {
                        nameLen = StreamUtils.readByteAsInt32(diffStream);
                        totalRead += 4;

                        String diffPatchFile = StreamUtils.readByteByLengthToUtf8(diffStream, nameLen);

                        md5Len = StreamUtils.readByteAsInt32(diffStream);
                        String md5 = StreamUtils.readByteByLengthToUtf8(diffStream, md5Len);

                        buffLen = StreamUtils.readByteAsInt32(diffStream);

                        // Adds the name, the md5 length field, the md5 and the payload length
                        // field; the name length field was counted just above.
                        totalRead += nameLen + 4 + md5Len + 4;
                        byte[] chunkBuff = StreamUtils.readByteByLengthToBytes(diffStream, buffLen);
                        // The payload is applied only when i_2.a's value for it equals the
                        // record's md5 string. Otherwise the record is skipped, and its payload
                        // length is not added to totalRead.
                        String realMd5 = i_2.a(chunkBuff);
                        if (realMd5.equals(md5)) {
                            totalRead += buffLen;
                            boolean inSkipList = false;
                            if (VesselDynamic.isDebug()) {
                                for (String skipFile : SKIP_ASSETS) {
                                    if (new File(diffPatchFile).getName().equals(skipFile)) {
                                        inSkipList = true;
                                        break;
                                    }
                                }
                            }

                            // Entries skipped here (debug only) and entries rejected below still
                            // count toward totalRead, since their bytes were already added.
                            if (!inSkipList) {
                                File targetFile = new File(outputResourceDir, diffPatchFile);
                                // A name that resolves outside the output dir, such as "../../x",
                                // is skipped rather than failing the whole patch.
                                if (!isInsideDir(outputResourceDir, targetFile)) {
                                    DynamicLogger.e(TAG, "Resource path outside of output dir: " + diffPatchFile);
                                    continue;
                                }
                                // When both checks on the parent directory fail, the record is
                                // skipped without logging.
                                if (!f_2.h(targetFile.getParent()) && !f_2.i(targetFile.getParent())) {
                                    continue;
                                }
                                // For a sub bundle, the old asset comes from the base version's
                                // deferred_assets. Its path gets the same containment check and is
                                // then rewritten to an absolute path.
                                if (!mBundle.isBaseBundle()) {
                                    File subDir = getStandaloneSubBundleOutputResourceDir(mBundle, true);
                                    File subSrcFile = new File(subDir, diffPatchFile);
                                    if (!isInsideDir(subDir, subSrcFile)) {
                                        DynamicLogger.e(TAG, "Resource path outside of source dir: " + diffPatchFile);
                                        continue;
                                    }
                                    diffPatchFile = subSrcFile.getAbsolutePath();
                                }

                                // Runs on the target path before writing, for both add and patch.
                                f_2.g(targetFile.getAbsolutePath());

                                ResourceDiffType diffType = v == ResourceDiffType.add.ordinal() ? ResourceDiffType.add : ResourceDiffType.patch;
                                // Patch records get the source path, while add records get an
                                // empty string that updateSingleResource never reads for add. Any
                                // single failure aborts the remaining records.
                                if (!updateSingleResource(diffType, chunkBuff, v == ResourceDiffType.patch.ordinal() ? diffPatchFile : "", targetFile)) {
                                    return false;
                                }
                            }
                        }
                    }
                }

                // A mismatch throws inside the try, so it ends as a false return rather than an
                // exception.
                if (totalRead != patchTotalSize) {
                    throw new Exception("Read bytes is not match with the patch size");
                }
                DynamicLogger.d(TAG, "Resource patch ok");
            } catch (Exception e) {
                DynamicLogger.e(TAG, "decodeAndUpdateResource exception:", e);
                return false;
            } finally {
                if (diffStream != null) {
                    try {
                        diffStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return true;
        }

        /**
         * Used when no base-version file exists, meaning the archive holds a full sub bundle. Runs
         * f_2.j on the target version's output dir, prepares its ABI lib and asset dirs with
         * f_2.i, then walks the top-level files of the install dir.
         */
        private boolean installTotalBundleInternal() {
            if (mBundle.isBaseBundle()) {
                DynamicLogger.d(TAG, "Total installation is not for the base bundle");
                return false;
            }

            File manifestOutputDir = getStandaloneSubBundleOutputDir(mBundle, false);
            f_2.j(manifestOutputDir.getAbsolutePath());

            File abiOutputDir = getStandaloneSubBundleOutputLibWithAbiDir(mBundle, false);
            File assetsOutputDir = getStandaloneSubBundleOutputResourceDir(mBundle, false);
            if (!f_2.i(abiOutputDir.getAbsolutePath()) || !f_2.i(assetsOutputDir.getAbsolutePath())) {
                reportFailEvent(22009, null);
                return false;
            }

            File installDir = getBundleInstallDir(mBundle);
            for (File item : installDir.listFiles()) {
                if (item.isFile()) {
                    // Each .so is passed to f_2.b together with its destination name in the ABI
                    // dir.
                    if (item.getName().endsWith(".so")) {
                        File dest = new File(abiOutputDir, item.getName());
                        f_2.b(item.getAbsolutePath(), dest.getAbsolutePath());
                        DynamicLogger.d(TAG, "Rename total so:" + i_2.a(new File(abiOutputDir, item.getName()).getAbsolutePath()));
                    } else if (item.getName().endsWith(".patch")) {
                        DynamicLogger.d(TAG, "Rename total resource patch:" + i_2.a(new File(installDir, item.getName()).getAbsolutePath()));
                        if (!decodeAndUpdateResource()) {
                            reportFailEvent(22017, null);
                            return false;
                        }
                    } else {
                        // Other files are only logged; subdirectories fail the isFile test and are
                        // passed over without logging.
                        DynamicLogger.d(TAG, "Skip file:" + item.getAbsolutePath());
                    }
                }
            }

            return true;
        }

        /**
         * Applies diffs against the previous version. An IOException from opening streams
         * propagates to updateBundle, which turns it into false.
         */
        private boolean updateDiffBundleInternal() throws IOException {
            File libOutputDir = getOutputLibDir(mBundle);
            // The lib output dir goes through f_2.j and then f_2.i; a false result from f_2.i
            // reports 22009.
            f_2.j(libOutputDir.getAbsolutePath());
            if (!f_2.i(libOutputDir.getAbsolutePath())) {
                reportFailEvent(22009, null);
                return false;
            }

            File installDir = getBundleInstallDir(mBundle);

            if (mBundle.isBaseBundle()) {
                // A base bundle without libapp.patch still succeeds, with only its resources
                // patched below.
                File codePatchFile = new File(installDir, BASE_ELF_PATCH_NAME);
                if (!codePatchFile.exists()) {
                    DynamicLogger.d(TAG, String.format("Base bundle(%s) without code patch: %s", mBundle.generateBundleName(), BASE_ELF_PATCH_NAME));
                } else {
                    ApplicationInfo appInfo = VesselDynamic.getContext().getApplicationInfo();
                    // The old library is the one installed with the app, taken from
                    // ApplicationInfo.nativeLibraryDir.
                    File srcElfFile = new File(appInfo.nativeLibraryDir, BASE_ELF_FILE_NAME);

                    if (!f_2.h(srcElfFile.getAbsolutePath())) {
                        reportFailEvent(22012, null);
                        return false;
                    }

                    // The old-md5 guard runs only in debug builds and only when an expected value
                    // is set. The new-md5 check after patching runs in every build.
                    if (VesselDynamic.isDebug() && !TextUtils.isEmpty(mBundle.getCodePatchOldMd5()) && !TextUtils.equals(mBundle.getCodePatchOldMd5(), i_2.a(srcElfFile))) {
                        DynamicLogger.d(TAG, String.format("Base pkg's md5 is not match, current:%s, patch expect: %s", i_2.a(srcElfFile), mBundle.getCodePatchOldMd5()));
                        return false;
                    }

                    // The patched library is written to libs/libapp.so in the install dir; f_2.g
                    // is run on that path first.
                    File dstElfFile = new File(libOutputDir, BASE_ELF_FILE_NAME);
                    f_2.g(dstElfFile.getAbsolutePath());

                    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(dstElfFile));
                    BufferedInputStream diffStream = new BufferedInputStream(new FileInputStream(codePatchFile));
                    try {
                        BsPatch.applyPatch(new RandomAccessFile(srcElfFile, "r"), outputStream, diffStream);
                        // An empty expected md5 skips this check and accepts the patched file.
                        if (!TextUtils.isEmpty(mBundle.getCodePatchNewMd5()) && !TextUtils.equals(i_2.a(dstElfFile), mBundle.getCodePatchNewMd5())) {
                            DynamicLogger.d(TAG, String.format("Target pkg's md5 is not match, current:%s, patch expect: %s", i_2.a(dstElfFile), mBundle.getCodePatchNewMd5()));
                            return false;
                        }

                        if (VesselDynamic.isDebug()) {
                            DynamicLogger.d(TAG, String.format("Base pkg ok, origin:%s, patch:%s, output:%s", i_2.a(srcElfFile), i_2.a(codePatchFile), i_2.a(dstElfFile)));
                        }
                    } catch (Exception e) {
                        DynamicLogger.e(TAG, "Base applyPatch fail:", e);
                        reportFailEvent(22010, e);
                        return false;
                    } finally {
                        outputStream.close();
                        diffStream.close();
                    }
                }

            } else {
                // Sub bundles patch one library per loading unit; a bundle with no units goes
                // straight to the resource step.
                List<Integer> unitIds = mBundle.getLoadingUnitIds();
                if (unitIds == null || unitIds.isEmpty()) {
                    DynamicLogger.d(TAG, String.format("Sub bundle(%s) without loadingUnit.", mBundle.generateBundleName(), BASE_ELF_PATCH_NAME));
                } else {
                    File manifestOutputDir = getStandaloneSubBundleOutputDir(mBundle, false);
                    f_2.j(manifestOutputDir.getAbsolutePath());

                    File libOutDir = getStandaloneSubBundleOutputLibDir(mBundle, false);
                    f_2.i(libOutDir.getAbsolutePath());

                    File libOutAssetsDir = getStandaloneSubBundleOutputResourceDir(mBundle, false);
                    f_2.i(libOutAssetsDir.getAbsolutePath());

                    // Each unit takes the first case that applies. If both the patch and the base
                    // version's library exist, the unit is patched into the target ABI dir.
                    // Otherwise a full libapp.so-<id>.part.so in the install dir is renamed into
                    // place, and if neither exists the install fails with 22014. One failing unit
                    // stops the loop, leaving earlier units already written.
                    for (int unitId : unitIds) {
                        File codePatchFile = getSubBundleInstallLibPatchFile(mBundle, unitId);
                        File srcElfFile = getStandaloneSubBundleOutputLibFile(mBundle, unitId, true);
                        File srcElfSoFile = getSubBundleInstallLibFile(mBundle, unitId);
                        if (f_2.h(codePatchFile.getAbsolutePath()) && f_2.h(srcElfFile.getAbsolutePath())) {
                            // The same bundle-level old and new md5 values are compared against
                            // every unit's files.
                            if (VesselDynamic.isDebug() && !TextUtils.isEmpty(mBundle.getCodePatchOldMd5()) && !TextUtils.equals(mBundle.getCodePatchOldMd5(), i_2.a(srcElfFile))) {
                                DynamicLogger.d(TAG, String.format("Sub Base pkg's md5 is not match, current:%s, patch expect: %s", i_2.a(srcElfFile), mBundle.getCodePatchOldMd5()));
                                return false;
                            }

                            File libOutAbiDir = getStandaloneSubBundleOutputLibWithAbiDir(mBundle, false);
                            if (!f_2.i(libOutAbiDir.getAbsolutePath())) {
                                reportFailEvent(22009, null);
                                return false;
                            }
                            File dstElfFile = getStandaloneSubBundleOutputLibFile(mBundle, unitId, false);
                            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(dstElfFile));
                            BufferedInputStream diffStream = new BufferedInputStream(new FileInputStream(codePatchFile));
                            try {
                                BsPatch.applyPatch(new RandomAccessFile(srcElfFile, "r"), outputStream, diffStream);
                                if (!TextUtils.isEmpty(mBundle.getCodePatchNewMd5()) && !TextUtils.equals(i_2.a(dstElfFile), mBundle.getCodePatchNewMd5())) {
                                    DynamicLogger.d(TAG, String.format("Sub Target pkg's md5 is not match, current:%s, patch expect: %s", i_2.a(dstElfFile), mBundle.getCodePatchNewMd5()));
                                    return false;
                                }

                                if (VesselDynamic.isDebug()) {
                                    DynamicLogger.d(TAG, String.format("Sub bundle(%d) pkg %s ok, origin:%s, patch:%s, output:%s", unitId, srcElfFile, i_2.a(srcElfFile), i_2.a(codePatchFile), i_2.a(dstElfFile)));
                                }
                            } catch (Exception e) {
                                DynamicLogger.e(TAG, "Sub applyPatch fail:", e);
                                reportFailEvent(22014, e);
                                return false;
                            } finally {
                                outputStream.close();
                                diffStream.close();
                            }
                        } else if (f_2.h(srcElfSoFile.getAbsolutePath())) {
                            if (!f_2.i(getStandaloneSubBundleOutputLibWithAbiDir(mBundle, false).getAbsolutePath())
                                    || !srcElfSoFile.renameTo(getStandaloneSubBundleOutputLibFile(mBundle, unitId, false))) {
                                reportFailEvent(22014, null);
                                return false;
                            }
                        } else {
                            DynamicLogger.d(TAG, String.format("Sub bundle(%s) install failed.", mBundle.generateBundleName()));
                            reportFailEvent(22014, null);
                            return false;
                        }
                    }
                }
            }

            // Resource patching is optional for both bundle kinds. When resource.patch exists, a
            // failed decode reports 22017 and fails the install.
            File diffFileMapperFile = new File(installDir, RESOURCE_PATCH_NAME);
            if (diffFileMapperFile.exists()) {
                if (!decodeAndUpdateResource()) {
                    reportFailEvent(22017, null);
                    return false;
                }
            } else {
                DynamicLogger.d(TAG, String.format("Bundle(%s) without resource patch", mBundle.generateBundleName()));
            }

            return true;
        }

        /**
         * Tags the error event with this task's bundle; throwable may be null.
         */
        private void reportFailEvent(int detail, Throwable throwable) {
            PluginReportManager.getInstance().notifyPluginErrorEvent(detail, mBundle, throwable);
        }

        /**
         * Requires a non-empty install dir, then chooses the diff or the full install from
         * mUseDiffPatch. Any exception, including an IOException from the diff path, becomes
         * false.
         */
        private boolean updateBundle() {
            try {
                File dstDir = getBundleInstallDir(mBundle);
                if (!dstDir.exists() || dstDir.listFiles().length == 0) {
                    return false;
                }

                if (mUseDiffPatch) {
                    if (!updateDiffBundleInternal()) {
                        return false;
                    }
                } else {
                    if (!installTotalBundleInternal()) {
                        return false;
                    }
                }
            } catch (Exception e) {
                DynamicLogger.e(TAG, "updateBundle exception:", e);
                return false;
            }
            return true;
        }
    }

    /**
     * Passes only the bundle's directory under .dc_installed to f_2.g; the standalone
     * .dc_sub_module output is not passed.
     */
    public void deleteSubBundle(Bundle bundle) {
        f_2.g(getBundleInstallDir(bundle).getAbsolutePath());
    }

    /**
     * For the base part, the whole bundle-info directory goes to f_2.g, which covers every
     * bundle's install dir and dc_assets. Other parts go through deleteSubBundle.
     */
    @Override
    public void deleteBundle(BundleInfo bundleInfo, int partId) {
        if (partId == bundleInfo.getBaseBundleId()) {
            f_2.g(getBundleInfoInstallDir(bundleInfo).getAbsolutePath());
        } else {
            deleteSubBundle(bundleInfo.getBundleByPartId(partId));
        }
    }
}
