package com.bd.mpaas.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.bd.mpaas.update.AppUpdateConfig;
import com.bytedance.alog.ALog;
import com.bytedance.common.utility.AppConfigReader;
import com.bytedance.mpaas.account.ApplogInitConfigHook;
import com.bytedance.mpaas.alog.ALogServiceImpl;
import com.bytedance.mpaas.alog.IALogService;
import com.bytedance.mpaas.app.AppContextHolder;
import com.bytedance.mpaas.app.AppFlags;
import com.bytedance.mpaas.app.AppInfo;
import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.mpaas.app.PrivacyUtils;
import com.bytedance.mpaas.applog.IBdtrackerService;
import com.bytedance.mpaas.bdtracker.BdtrackerService;
import com.bytedance.mpaas.boe.BoeManager;
import com.bytedance.mpaas.image.BDFrescoInitTaskHookImpl;
import com.bytedance.mpaas.push.IPushService;
import com.bytedance.mpaas.push.PushService;
import com.bytedance.mpaas.setting.SettingsConfigProviderImpl;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.news.common.settings.SettingsConfigProvider;
import com.bytedance.privtrust.sensitive.api.testTool.data.DataManager;
import com.ss.android.init.tasks.BDFrescoInitTaskHook;
import com.ss.android.init.tasks.BdtrackerInitTaskHook;
import com.ss.android.init.tasks.AccountSecInitTask;
import com.ss.android.init.tasks.BDFrescoInitTask;
import com.ss.android.init.tasks.BdtrackerInitTask;
import com.ss.android.init.tasks.InitSettingsTask;
import com.ss.android.init.tasks.InitVesselTask;
import com.ss.android.init.tasks.InitWsTask;
import com.ss.android.init.tasks.ModuleHookUploadTask;
import com.ss.android.init.tasks.NpthInitTask;
import com.ss.android.init.tasks.PayInitTask;
import com.ss.android.init.tasks.PermissionMaskTask;
import com.ss.android.init.tasks.PrivacyInitTask;
import com.ss.android.init.tasks.PushInitTask;
import com.ss.android.init.tasks.SaitamaInitTask;
import com.ss.android.init.tasks.ShareInitTask;
import com.ss.android.init.tasks.TTNetInitTask;
import com.ss.android.init.tasks.TimonInitTask;
import com.ss.android.init.tasks.WaitVesselInitTask;
import com.ss.android.update.IUpdateConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's Application: fills AppContextHolder, registers the services, then runs the start-up tasks in order. */
public class MiddlewareApplication extends Application {
    private static final String TAG = "mPaaSInit";

    /**
     * The start-up tasks in the order their data needs: crash SDK, event log, network (waits for
     * the device id), settings, images, WebSocket, account security, privacy, the SDKs that wait
     * for the device id, the Flutter container, the privacy toolkit (reads the container's channel),
     * the debug test tool, and the hook report last.
     */
    static final List<Class<? extends Runnable>> TASKS = Arrays.asList(
            NpthInitTask.class,
            BdtrackerInitTask.class,
            TTNetInitTask.class,
            InitSettingsTask.class,
            BDFrescoInitTask.class,
            InitWsTask.class,
            AccountSecInitTask.class,
            TimonInitTask.class,
            PermissionMaskTask.class,
            PushInitTask.class,
            PayInitTask.class,
            ShareInitTask.class,
            InitVesselTask.class,
            PrivacyInitTask.class,
            WaitVesselInitTask.class,
            SaitamaInitTask.class,
            ModuleHookUploadTask.class);

    private static MiddlewareApplication instance;
    private static WeakReference<Context> contextRef = new WeakReference<>(null);
    private final List<Class<? extends Runnable>> ranTasks = new ArrayList<>();

    public static MiddlewareApplication getInstance() {
        return instance;
    }

    public static WeakReference<Context> getContextRef() {
        return contextRef;
    }

    /** The tasks that ran through at start, in order. */
    public List<Class<? extends Runnable>> getRanTasks() {
        return Collections.unmodifiableList(ranTasks);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        contextRef = new WeakReference<>(this);
        AppContextHolder.init(this, getProcessName());
        AppFlags.debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppFlags.debug = AppFlags.debuggable;
        AppConfigReader.INSTANCE.load(this);
        ALog.init(this);
        DataManager.init(this);
        registerServices();
        runTasks();
        listenForLaunchIntent();
    }

    /** The implementations that have no __ServiceProxy. */
    private void registerServices() {
        ServiceManager.registerService(AppInfoProvider.class, AppInfo.getInstatnce());
        ServiceManager.registerService(IBdtrackerService.class, new BdtrackerService());
        ServiceManager.registerService(IALogService.class, new ALogServiceImpl());
        ServiceManager.registerService(BDFrescoInitTaskHook.class, new BDFrescoInitTaskHookImpl());
        ServiceManager.registerService(BdtrackerInitTaskHook.class, new ApplogInitConfigHook());
        ServiceManager.registerService(SettingsConfigProvider.class, new SettingsConfigProviderImpl());
        ServiceManager.registerService(IPushService.class, new PushService());
        ServiceManager.registerService(IUpdateConfig.class, new AppUpdateConfig());
        // The user's consent, as the privacy SDK, its rules and the container's gate read it.
        com.bytedance.timonbase.scene.ScenesDetector.INSTANCE.registerAgreedPrivacyReferee(PrivacyUtils::isAgreed);
        // The verification SDK's host adapters.
        manager.CertManager.getInstance()
                .setNetworkAdapter(new com.ss.android.bytedcert.adapter.network.NetWorkAdapter())
                .setMonitorAdapter(new com.ss.android.bytedcert.adapter.monitor.CertMonitorAdapter());
        if (BoeManager.isBoe()) { // the account SDK's verification hook for the BOE test environment
            accountturing.AccountTuring.setAccountTuring(new com.bytedance.mpaas.boe.BoeAccountBdTuring());
        }
    }

    /** Runs each task once; a failing one is logged. */
    private void runTasks() {
        for (Class<? extends Runnable> type : TASKS) {
            Runnable task;
            try {
                task = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "cannot create " + type.getName(), e);
                continue;
            }
            try {
                task.run();
                ranTasks.add(type);
            } catch (RuntimeException e) {
                Log.e(TAG, "task failed: " + type.getName(), e);
            }
        }
    }

    /** Hands the intent that started the app (that of its first screen) to the test-environment switch. */
    private void listenForLaunchIntent() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                unregisterActivityLifecycleCallbacks(this);
                BoeManager.changeEnvForBytest(activity.getIntent());
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }
}
