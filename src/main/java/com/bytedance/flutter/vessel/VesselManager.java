package com.bytedance.flutter.vessel;

import android.content.Context;

import com.bytedance.flutter.vessel.bridge.VesselBridgeManager;
import com.bytedance.flutter.vessel.host.VesselServiceRegistry;
import com.bytedance.flutter.vessel.host.api.IVesselDynamicService;

import java.util.Map;
import java.util.concurrent.Executor;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.loader.FlutterLoader;

/**
 * The container's entry: initVessel takes the host's context, app info and thread pools and fills
 * the global bridge table; the chained calls then set up the engine.
 */
public final class VesselManager {
    private static final VesselManager INSTANCE = new VesselManager();

    private Context mContext;
    private IThreadPoolGetter mThreadPoolGetter;
    private Map<String, Integer> mMonitorType;
    private boolean mAttachDartPackageInfo;
    private Class<?> mPanelClass;
    private String mPanelName;

    public static VesselManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    /** Sets the application context ahead of initVessel (the host services need it first). */
    public void attachContext(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public IThreadPoolGetter getThreadPoolGetter() {
        return mThreadPoolGetter;
    }

    public Map<String, Integer> getMonitorType() {
        return mMonitorType;
    }

    public boolean isAttachDartPackageInfo() {
        return mAttachDartPackageInfo;
    }

    public VesselManager initVessel(InitParamsGetter params) {
        attachContext(params.context());
        mThreadPoolGetter = params.threadPoolGetter();
        mMonitorType = params.monitorType();
        VesselEnvironment.addCommonAppInfo(params.appInfo());
        VesselEnvironment.ensureDeviceInfo(mContext);
        VesselBridgeManager.registerGlobalMethods();
        return this;
    }

    /**
     * Hands the engine settings to the injector; with none given, to the dynamic service's
     * injector (replacement library and resources of an installed bundle).
     */
    public VesselManager initEngine(SettingsInjector injector) {
        if (injector == null) {
            IVesselDynamicService dynamicService = VesselServiceRegistry.getService(IVesselDynamicService.class);
            // its injector copies its settings, which exist only with an installed bundle
            if (dynamicService != null && dynamicService.getSettingIfExist() != null) {
                injector = dynamicService.getDynamicSettingsInjector();
            }
        }
        if (injector != null) {
            injector.inject(FlutterInjector.instance().flutterLoader().getSettings());
        }
        return this;
    }

    /** The debug panel screen and its name; none in this app. */
    public VesselManager withPanelInfo(Class<?> panelClass, String panelName) {
        mPanelClass = panelClass;
        mPanelName = panelName;
        return this;
    }

    public VesselManager withAttachDartPackageInfo(boolean attach) {
        mAttachDartPackageInfo = attach;
        return this;
    }

    public abstract static class InitParamsGetter {
        public abstract Context context();

        public abstract Map<String, String> appInfo();

        public abstract IThreadPoolGetter threadPoolGetter();

        public abstract Map<String, Integer> monitorType();
    }

    public interface IThreadPoolGetter {
        Executor getCpuThreadPool();

        Executor getIOThreadPool();

        Executor getSerialThreadPool();
    }

    public interface SettingsInjector {
        void inject(FlutterLoader.Settings settings);
    }
}
