/*
 * Sets up the dynamic bundle system once per process and keeps its shared state in static fields.
 * init stores the adapter, context and mode, and builds the bundle and server config managers. It
 * then registers a receiver for engine broadcasts and starts both managers according to the boot
 * mode. The manager getters return null until init has finished. A broadcast of type dartVm goes
 * to handleVmLoadResult, which reports on a worker thread whether the VM data came from the
 * installed bundle's directory.
 */
package com.bytedance.flutter.vessel.dynamic;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.flutter.vessel.dynamic.bdc.DefaultBdcDeferredComponentManager;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.flutter.vessel.dynamic.network.BaseServerConfigManager;
import com.bytedance.flutter.vessel.dynamic.pkg.BaseBundleManager;
import com.bytedance.flutter.vessel.dynamic.reporter.PluginReportManager;
import com.bytedance.sysoptimizer.BadParcelableCrashOptimizer;
import com.bytedance.sysoptimizer.ReceiverRegisterCrashOptimizer;

import io.flutter.embedding.engine.deferredcomponents.DeferredComponentManager;

import java.io.File;

/**
 * 外部模块引入入口类
 */
public class VesselDynamic {
    public static final String TAG = "VesselDynamic";
    private static Context sContext;
    private static BaseDynamicAdapter sAdapter;
    private static DynamicMode sMode = DynamicMode.DeferredComponent;
    private static BaseBundleManager sBundleManager = null;
    private static BaseServerConfigManager sServerConfigManager = null;
    private static DeferredComponentManager sDeferredComponentManager = null;
    private static boolean sDebugModeEnable = false;
    /**
     * Set only at the end of init, after every step has run; the manager getters and
     * forceRequestPatchConfigAfterInit check it.
     */
    private static boolean sInited = false;
    /**
     * Stays true even when init later throws, so a repeated init call does not register a second
     * receiver.
     */
    private static boolean sReceiverRegistered = false;

    public static synchronized void init(@NonNull BaseDynamicAdapter adapter,
                                         @NonNull DynamicOption option)
            throws IllegalAccessException, InstantiationException
    {
        if (sInited) {
            return;
        }
        // On a debuggable app, init returns unless the option asks for debug mode; nothing is
        // assigned and sInited stays false.
        if ((adapter.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            if (!option.isDebugMode()) {
                return;
            }
        }

        sDebugModeEnable = option.isDebugMode();


        sMode = option.dynamicMode();

        sContext =  adapter.getApplication();

        DefManager.tryInjectDefaultDef();

        sServerConfigManager = DefManager.generateServerConfigManager(sMode);
        // 构建管理器
        sBundleManager = DefManager.generateBundleManager(sMode);

        // The adapter is stored before the receiver is registered because handleVmLoadResult
        // reaches the worker executor through getAdapter().
        sAdapter = adapter;

        // 注册绑定子 engine 成功消息, 用作插件加载成功与否的判断
        IntentFilter Filter = new IntentFilter("FlutterJNI_broadcast_filter");
        if (!sReceiverRegistered) registerReceiver(
                adapter.getApplication(),
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String type = intent.getStringExtra("type");
                        if (TextUtils.equals("dartVm", type)) {
                            Bundle bundle = getBundleExtra(intent, "extra");
                            handleVmLoadResult(bundle);
                        }
                    }

                    /**
                     * gets the {@link Bundle} extra for the given key from the given intent
                     *
                     * <p>
                     * The application class loader is set on the bundle so that its parcelled
                     * data can be read with the application's classes.
                     *
                     * @return the Bundle value for the given key, or null if there is none
                     */
                    public Bundle getBundleExtra(@NonNull Intent intent, String key) {
                        Bundle bundle = intent.getBundleExtra(key);
                        Context applicationContext = BadParcelableCrashOptimizer.getContext();
                        if (bundle != null && applicationContext != null) {
                            bundle.setClassLoader(applicationContext.getClassLoader());
                        }
                        return bundle;
                    }
                },
                Filter,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Context.RECEIVER_NOT_EXPORTED : 0);
        sReceiverRegistered = true;

        DynamicLogger.d(TAG, "Vessel-dynamic init(Debug:" + sDebugModeEnable + ", bootMode:" + option.bootMode() + ")");
        // 首先安装资源包
        if (option.forceSyncUpdate()) {
            // Throwing here leaves sInited false, so init can be called again; the managers and
            // the receiver assigned above are kept.
            throw new UnsupportedOperationException("Force update is not support current");
        } else if (option.bootMode() == BootMode.Normal) {
            // In both supported modes the bundle manager starts before the server config manager;
            // JustCheckLocalBundle differs only in passing false to the config init.
            sBundleManager.init();
            // 拉取配置
            sServerConfigManager.init();
        } else if (option.bootMode() == BootMode.JustCheckLocalBundle) {
            sBundleManager.init();
            // 拉取配置
            sServerConfigManager.init(false);
        } else {
            throw new UnsupportedOperationException("Unsupported boot mode");
        }

        sDeferredComponentManager = DefaultBdcDeferredComponentManager.InitDeferredComponent(adapter.getApplication());

        sInited = true;
    }

    /**
     * Does nothing before init has completed; afterwards it asks the server config manager to
     * download again, passing callback through with false as the second argument.
     */
    public static synchronized void forceRequestPatchConfigAfterInit(boolean callback) {
        if (!sInited) {
            return;
        }
        sServerConfigManager.startDownload(callback, false);
    }

    /**
     * Reports whether the Dart VM was loaded from the installed bundle's directory.
     */
    private static void handleVmLoadResult(Bundle bundle) {
        // Runs on the adapter's worker executor, so onReceive returns at once. Any exception,
        // including one from a null bundle or a missing path, is caught and only logged.
        getAdapter().getWorkerExecutor().execute(() -> {
           try {
               boolean result = bundle.getBoolean("result");
               String vmDataPath = bundle.getString("vmDataName");
               String vmInstPath = bundle.getString("vmInstrName");
               String isoDataPath = bundle.getString("isoDataName");
               String isoInstrPath = bundle.getString("isoInstrName");
               if (sBundleManager.getInstalledBundle() != null) {
                   // The parent of unit 1's installed code path is the prefix that both data paths
                   // must start with. Example: a code path /x/b/lib.so gives /x/b, so a vmData
                   // path /x/b/vm_data passes and /y/vm_data does not.
                   File bundleInstallDir = new File(sBundleManager.getInstalledBundleCodePathByUnitId(1)).getParentFile();
                   // Success needs both prefixes and the broadcast's result flag; if any of the
                   // three fails, the error event with code 31000 is reported for the installed
                   // base bundle.
                   if (vmDataPath.startsWith(bundleInstallDir.getAbsolutePath()) &&
                           isoDataPath.startsWith(bundleInstallDir.getAbsolutePath()) &&
                           result) {
                       PluginReportManager.getInstance().notifyPluginLoadSuccessEvent(30000, ((BundleInfo) sBundleManager.getInstalledBundle()).getBaseBundle());
                   } else {
                       PluginReportManager.getInstance().notifyPluginLoadErrorEvent(31000, ((BundleInfo) sBundleManager.getInstalledBundle()).getBaseBundle());
                       DynamicLogger.e(TAG, "Load fail: " + bundleInstallDir);
                   }
               }
               DynamicLogger.d(TAG, String.format("handleVmLoadResult: vmData:%s, isoData:%s", vmDataPath, isoDataPath));
           } catch (Exception e) {
               DynamicLogger.e(TAG, "handleVmLoadResult exception:", e);
           }
        });

    }

    /**
     * Returns null until init has completed, even when an init call that threw later had already
     * assigned the field.
     */
    public static BaseBundleManager getBundleManager() {
        if (!sInited) {
            return null;
        }

        return sBundleManager;
    }

    public static BaseServerConfigManager getServerConfigManager() {
        if (!sInited) {
            return null;
        }
        return sServerConfigManager;
    }

    public static Context getContext() {
        return sContext;
    }

    public static BaseDynamicAdapter getAdapter() {
        return sAdapter;
    }

    public static boolean isDebug() {
        return sDebugModeEnable;
    }

    /**
     * If registration throws and ReceiverRegisterCrashOptimizer.fixedOpen() is true, the receiver
     * is registered through that class instead; otherwise the exception is rethrown.
     */
    public static Intent registerReceiver(Application application, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return application.registerReceiver(receiver, filter);
        } catch (Exception e) {
            if (ReceiverRegisterCrashOptimizer.fixedOpen()) {
                return ReceiverRegisterCrashOptimizer.registerReceiver(receiver, filter);
            }
            throw e;
        }
    }

    /**
     * Flags of 0 go through the public two-argument overload; the fallback path after an exception
     * registers without the flags.
     */
    private static Intent registerReceiver(Application application, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        if (flags == 0) {
            return registerReceiver(application, receiver, filter);
        }
        try {
            return application.registerReceiver(receiver, filter, flags);
        } catch (Exception e) {
            if (ReceiverRegisterCrashOptimizer.fixedOpen()) {
                return ReceiverRegisterCrashOptimizer.registerReceiver(receiver, filter);
            }
            throw e;
        }
    }
}
