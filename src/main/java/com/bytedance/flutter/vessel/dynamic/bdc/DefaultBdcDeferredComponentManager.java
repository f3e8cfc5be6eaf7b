/*
 * Routes Flutter deferred-component requests to bundles kept by VesselDynamic.
 * installDeferredComponent picks a source for a loading unit on a worker thread, and then either
 * loads it at once on the main thread or starts a download whose listener loads it when the bundle
 * reaches state 100. A remote, non-offline bundle that holds the unit comes first, then the
 * original base bundle's code path, then a download from the original bundle info, with a server
 * config request and one retry if that info lacks the unit. Each load pairs
 * flutterJNI.loadDartDeferredLibrary with loadAssets, so setJNI must run first; after destroy,
 * posted tasks return without loading.
 */
package com.bytedance.flutter.vessel.dynamic.bdc;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.ttcjpaysdk.base.f_2;
import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.Bundle;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.flutter.vessel.dynamic.reporter.PluginReportManager;

import io.flutter.FlutterInjector;
import io.flutter.Log;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager;
import io.flutter.embedding.engine.systemchannels.DeferredComponentChannel;

import java.io.File;

public class DefaultBdcDeferredComponentManager implements DeferredComponentManager {
    private static final String TAG = "vessel-DefaultBdcDeferredComponentManager";

    @Nullable
    private FlutterJNI flutterJNI;
    @Nullable
    private DeferredComponentChannel channel;
    @NonNull
    private Context context;

    /**
     * Creates a manager with no FlutterJNI and makes it the deferred component manager of a newly
     * built FlutterInjector instance, so call it before the engine reads the injector; the JNI
     * arrives later through setJNI.
     */
    public static DeferredComponentManager InitDeferredComponent(Application application) {
        DefaultBdcDeferredComponentManager componentManager = new DefaultBdcDeferredComponentManager(application,null);
        FlutterInjector.setInstance(new FlutterInjector.Builder()
                .setDeferredComponentManager(componentManager).build()
        );
        return componentManager;
    }

    private DefaultBdcDeferredComponentManager(@NonNull Context context, @Nullable FlutterJNI flutterJNI) {
        init(context, flutterJNI);
    }

    private void init(@NonNull Context context, FlutterJNI flutterJNI) {
        this.context = context;
        this.flutterJNI = flutterJNI;
    }

    @Override
    public void setJNI(@NonNull FlutterJNI flutterJNI) {
        this.flutterJNI = flutterJNI;
    }

    /**
     * Only loadAssets calls this; the posted loading tasks check flutterJNI for null themselves.
     */
    private boolean verifyJNI() {
        if (flutterJNI == null) {
            Log.e(
                    TAG,
                    "No FlutterJNI provided. `setJNI` must be called on the "
                            + "DeferredComponentManager before attempting to load dart "
                            + "libraries or invoking with platform channels.");
            return false;
        }
        return true;
    }

    @Override
    public void setDeferredComponentChannel(DeferredComponentChannel channel) {
        this.channel = channel;
    }

    @Override
    public void loadDartLibrary(int loadingUnitId, String loadingUnitPath) {

    }

    @Override
    public void installDeferredComponent(int loadingUnitId, String componentName) {

        // Ids of 1 or below are only logged and dropped, and nothing is sent on the channel for
        // them.
        if(loadingUnitId <=1){
            DynamicLogger.d(TAG,"Skip loadingUnit: " + loadingUnitId);
            return;
        }

        DynamicLogger.d(TAG,"installDeferredComponent start(" + loadingUnitId+ ")");

        // Bundle lookups and download setup run on the worker executor, while every FlutterJNI
        // call is posted to a main-looper Handler.
        VesselDynamic.getAdapter().getWorkerExecutor().execute(() -> {

            Handler handler = new Handler(Looper.getMainLooper());

            //优先使用远程更新bundle
            final BundleInfo remoteBundleInfo = (BundleInfo) VesselDynamic.getBundleManager().getInstalledBundle();
            // A remote (non-offline) bundle that contains this unit takes priority. Once one exists,
            // this branch always returns, so the original bundle is never consulted for this unit.
            if(remoteBundleInfo != null && !remoteBundleInfo.getIsOffline()
                    && remoteBundleInfo.getBundleByUnitId(loadingUnitId) != null) {
                final Bundle bundle = remoteBundleInfo.getBundleByUnitId(loadingUnitId);

                PluginReportManager.getInstance().notifyPluginLoadSuccessEvent(30002, bundle);
                // State 100 is the one getDeferredComponentInstallState reports as "installed", so
                // the code is loaded without downloading; 30002 is reported before loading and
                // 30001 after it.
                if (bundle.getState() == 100) {
                    DynamicLogger.d(TAG, String.format("Load installed unit(%d) directly.(%s)",
                            loadingUnitId, VesselDynamic.getBundleManager().getInstalledBundleCodePathByUnitId(loadingUnitId)));

                    // flutterJNI is read when the task runs, not when it is posted, so a destroy
                    // in between turns the load into a no-op.
                    handler.post(() -> {
                        if (flutterJNI == null) {
                            return;
                        }
                        flutterJNI.loadDartDeferredLibrary(loadingUnitId, new String[]{VesselDynamic.getBundleManager().getInstalledBundleCodePathByUnitId(loadingUnitId)});
                        loadAssets(loadingUnitId, "");
                        PluginReportManager.getInstance().notifyPluginLoadSuccessEvent(30001, bundle);
                    });
                } else {
                    DynamicLogger.d(TAG, String.format("Load installed bundle's unit(%d) which need download.(%s)",
                            loadingUnitId, bundle));
                    // The listener is attached before downloadBundle is called so the state
                    // changes that the download raises reach it.
                    bundle.addBundleStateListener(new DeferredBundleListener(bundle, loadingUnitId));
                    VesselDynamic.getBundleManager().getDownloader().downloadBundle(remoteBundleInfo, bundle.getBundleId(), false);
                }

                return;
            }

            final BundleInfo originalBundle = (BundleInfo) VesselDynamic.getBundleManager().getOriginalBaseBundle();
            if (originalBundle != null && originalBundle.getBundleByUnitId(loadingUnitId) != null) {
                //优先使用本地assets bundle
                String originalBundleCodePath = VesselDynamic.getBundleManager().getInstalledBundleCodePathByUnitId(loadingUnitId);
                if (f_2.h(originalBundleCodePath)) {
                    final Bundle bundle = originalBundle.getBundleByUnitId(loadingUnitId);
                    PluginReportManager.getInstance().notifyPluginLoadSuccessEvent(30002, bundle);
                    DynamicLogger.d(TAG, String.format("Load original unit(%d) directly: %s",loadingUnitId, originalBundleCodePath));
                    handler.post(() -> {
                        if (flutterJNI == null) {
                            return;
                        }
                        flutterJNI.loadDartDeferredLibrary(loadingUnitId, new String[]{originalBundleCodePath});
                        loadAssets(loadingUnitId, "");
                        PluginReportManager.getInstance().notifyPluginLoadSuccessEvent(30001, bundle);
                    });
                    return;
                }
            }

            //再兜底获取一次
            if (!tryDownloadBundleFromOriginBundleInfo(loadingUnitId)) {
                DynamicLogger.d(TAG, "Original bundle info is missing, try request");
                // When the original info has no sub bundle for the unit, a fresh config request is
                // started and one retry is queued as a separate worker task; if that retry also
                // fails, only an error is logged.
                VesselDynamic.getServerConfigManager().startDownload(true, true);

                VesselDynamic.getAdapter().getWorkerExecutor().execute(() -> {
                    DynamicLogger.d(TAG, "After bundle info is requested, try installDeferredComponent again");
                    if (!tryDownloadBundleFromOriginBundleInfo(loadingUnitId)) {
                        DynamicLogger.e(TAG, "Error: Original bundle info is still missing? ");
                    }
                });
            }
        });
    }

    /**
     * State is read only from the original base bundle, never from the remote one. For example, a
     * sub bundle in state 2 gives "downloaded", and any state not listed, such as 3, gives
     * "unknown".
     */
    @Override
    public String getDeferredComponentInstallState(int loadingUnitId, String componentName) {

        final BundleInfo originalBundle = (BundleInfo) VesselDynamic.getBundleManager().getOriginalBaseBundle();
        if (originalBundle == null) {
            return "originalInfoMissing";
        }
        final Bundle bundle = originalBundle.getBundleByUnitId(loadingUnitId);
        if (bundle == null) {
            return "subBundleMissing";
        }

        switch (bundle.getState()) {
            case 1:
                return "downloading";
            case 2:
                return "downloaded";
            case 4:
                return "downloadFail";
            case 100:
                return "installed";
            case 102:
                return "installFailed";
            case 103:
                return "verifyFail";
        }
        return "unknown";
    }

    /**
     * Scans the original bundle info's sub bundles in order and uses the first one that contains
     * the unit. It returns true once a download is queued, not once it succeeds, and false when
     * the info is null or no sub bundle matches.
     */
    private boolean tryDownloadBundleFromOriginBundleInfo(final int loadingUnitId) {
        final BundleInfo originalBundleInfo = (BundleInfo) VesselDynamic.getBundleManager().getOriginalBaseBundle();
        if (originalBundleInfo != null) {
            for (Bundle bundle : originalBundleInfo.getBundles()) {
                if (bundle.containLoadingUnit(loadingUnitId)) {
                    if (loadingUnitId > 1) {
                        PluginReportManager.getInstance().notifyPluginLoadSuccessEvent(30002, bundle);
                    }

                    VesselDynamic.getAdapter().getWorkerExecutor().execute(() -> {
                        DynamicLogger.d(TAG, String.format("Load original unit(%d) which need download.(%s)",
                                loadingUnitId, bundle));
                        bundle.addBundleStateListener(new DeferredBundleListener(bundle, loadingUnitId));
                        VesselDynamic.getBundleManager().getDownloader().downloadBundle(originalBundleInfo, bundle.getBundleId(), false);
                    });
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * assetsDirectory is ignored; the path handed to the engine is the unit's installed resource
     * path plus "flutter_assets". Any exception is printed and swallowed, and the engine's
     * resource path then stays unchanged.
     */
    @Override
    public void loadAssets(int assetLoadingUnitId, String assetsDirectory) {
        if (!verifyJNI()) {
            return;
        }

        try {
            String bundlePath = VesselDynamic.getBundleManager().getInstalledBundleResPathByUnitId(assetLoadingUnitId);
            File assetsFile = new File(bundlePath,"flutter_assets");
            flutterJNI.updateBdcResourcePath(assetsFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns true whenever original bundle info exists, without looking at how the deletion by
     * unit id turned out.
     */
    @Override
    public boolean uninstallDeferredComponent(int loadingUnitId, String componentName) {
        final BundleInfo originalBundleInfo = (BundleInfo) VesselDynamic.getBundleManager().getOriginalBaseBundle();
        if (originalBundleInfo == null) {
            DynamicLogger.d(TAG, String.format("Original bundle is null(unitId: %d)", loadingUnitId));
            return false;
        }

        VesselDynamic.getBundleManager().getInstaller().deleteBundle(originalBundleInfo, loadingUnitId);
        return true;
    }

    @Override
    public void destroy() {
        channel = null;
        flutterJNI = null;
    }

    /**
     * The fork shares the context and current JNI but starts with a null channel until
     * setDeferredComponentChannel is called on it.
     */
    @Override
    public DeferredComponentManager forkInstance() {
        return new DefaultBdcDeferredComponentManager(context, flutterJNI);
    }

    /**
     * Inner (non-static) class, so it reads the manager's current flutterJNI and channel when a
     * state change arrives.
     */
    class DeferredBundleListener implements Bundle.BundleStateListener {

        private Bundle bundle;
        private int loadingUnitId;

        public DeferredBundleListener(Bundle bundle, int loadingUnitId) {
            this.bundle = bundle;
            this.loadingUnitId = loadingUnitId;
        }

        @Override
        public void onStateChange(int state) {

            // completeInstallSuccess is sent right away on the calling thread, before the posted
            // Dart load has run on the main thread.
            if (state == 100) {

                new Handler(Looper.getMainLooper()).post(() -> {
                    if (flutterJNI == null) {
                        return;
                    }
                    DynamicLogger.d(TAG, "Send deferred onStateChange: " + VesselDynamic.getBundleManager().getInstalledBundleCodePathByUnitId(loadingUnitId));
                    flutterJNI.loadDartDeferredLibrary(loadingUnitId, new String[]{VesselDynamic.getBundleManager().getInstalledBundleCodePathByUnitId(loadingUnitId)});
                    loadAssets(loadingUnitId, "");
                    PluginReportManager.getInstance().notifyPluginLoadSuccessEvent(30001, bundle);
                });
                if (channel != null) {
                    channel.completeInstallSuccess(bundle.getComponentName());
                }
                // Removing the listener on a final state means each listener handles at most one
                // success or failure.
                bundle.removeBundleStateListener(this);
            } else if (state == 4 || state == 102 || state == 103){
                if (channel != null) {
                    channel.completeInstallError(bundle.getComponentName(),
                            "Error state code:" + state
                    );
                }
                bundle.removeBundleStateListener(this);

                PluginReportManager.getInstance().notifyPluginLoadSuccessEvent(31001, bundle);
            }
        }
    }

}
