/*
 * Implements the dynamic service for every mode except DynamicArt. The full init fills in a
 * default adapter and option, then wires up its hooks in order: debug-only error toasts and state
 * recording, a logger that mirrors messages into memory, Flutter view callbacks and crash-report
 * data. Only after that does it start VesselDynamic. Four synchronized lists collect timestamped
 * strings, and mAllInfo receives every state entry and every log entry. Replacement Settings come
 * from the installed bundle's AOT and resource paths for unit id 1. They are built right after
 * init in DeferredComponent mode, and otherwise on the first getter call.
 */
package com.bytedance.flutter.vessel.impl.dynamic;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bytedance.crash.AttachUserData;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.Npth;
import com.bytedance.flutter.dynamicart.Dynamicart;
import com.bytedance.flutter.dynamicart.state.DynamicartState;
import com.bytedance.flutter.dynamicart.state.DynamicartStateListener;
import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.flutter.vessel.VesselManager;
import com.bytedance.flutter.vessel.dynamic.BaseDynamicAdapter;
import com.bytedance.flutter.vessel.dynamic.DynamicMode;
import com.bytedance.flutter.vessel.dynamic.DynamicOption;
import com.bytedance.flutter.vessel.dynamic.DynamicOptionBuilder;
import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo;
import com.bytedance.flutter.vessel.dynamic.download.IErrorInfoNotifier;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.flutter.vessel.dynamic.log.IDynamicLogger;
import com.bytedance.flutter.vessel.dynamic.pkg.BaseBundleManager;
import com.bytedance.flutter.vessel.host.api.IVesselDynamicService;
import com.bytedance.flutter.vessel.route.DynamicRouteHelper;
import com.bytedance.flutter.vessel.route.RouteAppPlugin;

import io.flutter.embedding.engine.loader.FlutterLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * bdc 模式下的接口实现
 */
public class BdcDynamicImpl implements IVesselDynamicService {
    private static final String TAG = "vessel-BdcDynamicImpl";

    /*记录当前的 Application，方便 Debug 时 Toast */
    private Application mApplication;

    /**
     * 动态化路由服务
     */
    private DynamicRouteHelper mDynamicRouteHelper;
    private DynamicRouteHelper.IntentInterceptor mIntentInterceptor;

    /**
     * 存储安装失败的错误信息
     */
    private List<String> mDynamicZipFailReason = Collections.synchronizedList(new ArrayList<>());

    /**
     * 动态化过程中产生的log日志的存储
     */
    private List<String> mExeLogs = Collections.synchronizedList(new ArrayList<>());

    /**
     * 动态化状态变更记录
     */
    private List<String> mStates = Collections.synchronizedList(new ArrayList<>());

    /**
     * 日志与状态的全部记录
     */
    private List<String> mAllInfo = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter instance is shared between the
     * threads that add state and log entries.
     */
    private String getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 获得动态化内跳 Settings
     * */
    private FlutterLoader.Settings mSettings = null;

    @Override
    public void init(Application application) {
        // Each shorter overload delegates to the full init with null for the missing arguments,
        // and the full init replaces those nulls with defaults.
        init(application, null, null);
    }

    @Override
    public void init(Application application, BaseDynamicAdapter adapter) {
        init(application, adapter, null);
    }

    @Override
    public void init(Application application, DynamicOption dynamicOption) {
        init(application, null, dynamicOption);
    }

    @Override
    public void init(Application application, BaseDynamicAdapter adapter, DynamicOption option) {
        // A null adapter becomes a default BaseDynamicAdapter built on the application, and a null
        // option becomes the BDC builder's defaults.
        final BaseDynamicAdapter baseDynamicAdapter = adapter == null ? new BaseDynamicAdapter(application) : adapter;
        DynamicOption dynamicOption = option == null ? DynamicOptionBuilder.getBdcBuilder().build() : option;
        // The mode check runs before any field is set or listener registered, so a rejected call
        // leaves this instance and the global hooks untouched.
        if (dynamicOption.dynamicMode() == DynamicMode.DynamicArt) {
            throw new RuntimeException("Not support DynamicArt now");
        }
        // Must be assigned before the toast notifier is installed, because the notifier reads
        // mApplication when an error arrives.
        mApplication = application;
        // The toast notifier and the state listener exist only in debuggable APKs, so in release
        // builds getStates stays empty. There, an init failure reaches a notifier only if the
        // adapter passed in already had one.
        if (VesselEnvironment.isApkDebuggable()) {
            //Debug 包下通过 Toast 提示错误信息
            baseDynamicAdapter.setErrorInfoNotifier(new IErrorInfoNotifier() {
                @Override
                public void onErrorInfo(String errorInfo) {
                    Toast.makeText(mApplication, errorInfo, Toast.LENGTH_LONG).show();
                }
            });
            //监听State，记录状态变更
            Dynamicart.addStateListener(new DynamicartStateListener() {
                @Override
                public void onStateChanged(DynamicartState state) {
                    // Produces "<timestamp>:<state>". Adding the same string to mAllInfo lets that
                    // list interleave state changes and log lines in arrival order.
                    String stateStr = getDateFormat() + ":" + state.toString();
                    mStates.add(stateStr);
                    mAllInfo.add(stateStr);
                }
            });
        }
        //调用方设置一个Logger,保存动态化过程中所有的log,方便后续查看
        baseDynamicAdapter.setExternalLogger(getLogger(dynamicOption.isDebugMode()));

        //FlutterView 创建时拦截 hover 事件，销毁时释放插件
        RouteAppPlugin.addFlutterViewListener(new RouteAppPlugin.IFlutterViewListener() {
            @Override
            public void onFlutterViewCreated(String containerUniqueId, View flutterView) {
                flutterView.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        // Returning true consumes every hover event on the Flutter view, so none
                        // reach its own hover handling.
                        return true;
                    }
                });
            }

            @Override
            public void onFlutterViewDestroyed(String containerUniqueId, View flutterView) {
                // Tells Dynamicart that the plugins of the container with this id are released.
                Dynamicart.markPluginIsReleased(containerUniqueId);
            }
        });

        // The callback runs when a crash is reported for any crash type, so the data describes the
        // bundle installed at that moment rather than at init.
        Npth.addAttachUserData(new AttachUserData() {
            @Override
            public Map<? extends String, ? extends String> getUserData(CrashType crashType) {
                Map<String, String> customData = new HashMap<>();
                // The value is "|" alone when there is no manager or no installed bundle, and
                // "|<bundle name>:<targetVersionCode>|" otherwise.
                StringBuilder builder = new StringBuilder("|");
                BaseBundleManager manager = VesselDynamic.getBundleManager();
                BundleInfo info = manager == null ? null : (BundleInfo) manager.getInstalledBundle();
                if (info != null) {
                    String gen = info.generateBundleInfoName();
                    String targetVersionCode = String.valueOf(info.getTargetVersionCode());
                    builder.append(gen).append(":").append(targetVersionCode).append("|");
                }
                customData.put("installedBundleInfo",builder.toString());
                return customData;
            }
        }, CrashType.ALL);
        try {
            // Exceptions are logged and passed to the notifier but not rethrown, so init returns
            // normally. Later path lookups then see whatever bundle manager state exists, possibly
            // none.
            VesselDynamic.init(baseDynamicAdapter, dynamicOption);
            if (dynamicOption.dynamicMode() == DynamicMode.DeferredComponent) {
                // Only DeferredComponent mode builds the settings eagerly; in other modes the
                // first getter builds them.
                mSettings = generateBdcSetting();
            }
        } catch (Exception e) {
            DynamicLogger.e(TAG, " VesselDynamic.init exception:", e);
            if (baseDynamicAdapter.getErrorInfoNotifier() != null) {
                baseDynamicAdapter.getErrorInfoNotifier().onErrorInfo("VesselDynamic.init exception:" + e.getMessage());
            }
        }
    }

    @Override
    public List<String> getInstallFailReason() {
        // Returns the live synchronized list, not a copy, so a caller iterating it must
        // synchronize on the list itself.
        return mDynamicZipFailReason;
    }

    @Override
    public List<String> getDynamicLogs() {
        return mExeLogs;
    }

    @Override
    public List<String> getStates() {
        return mStates;
    }

    @Override
    public List<String> getAllInfo() {
        return mAllInfo;
    }

    @Override
    public FlutterLoader.Settings getSettingIfExist() {
        // Null means both "not built yet" and "no bundle paths found", so every call retries until
        // an installed bundle provides a path.
        if (mSettings == null) {
            mSettings = generateBdcSetting();
        }
        return mSettings;
    }

    /**
     * 获取动态化内跳的 Settings
     * */
    @Override
    public VesselManager.SettingsInjector getDynamicSettingsInjector() {
        if (mSettings == null) {
            mSettings = generateBdcSetting();
        }
        // The injector copies the four replacement fields from the cached settings into the engine
        // settings each time inject is called.
        return new VesselManager.SettingsInjector() {
            @Override
            public void inject(FlutterLoader.Settings settings) {
                settings.setEnableAppSoReplace(mSettings.isEnableAppSoReplace());
                settings.setNativeAppReplacePath(mSettings.getNativeAppReplacePath());
                settings.setEnableAppResourceReplace(mSettings.isEnableAppResourceReplace());
                settings.setNativeResourceReplacePath(mSettings.getNativeResourceReplacePath());
            }
        };
    }

    /**
     * The debug flag is captured once at init, so all later log calls route the same way.
     */
    private IDynamicLogger getLogger(boolean isDebugModel) {
        return new IDynamicLogger() {

            @Override
            public void v(String tag, String msg, Throwable tr) {
                //开发环境，打印一份即可，否则两份显示了仍然需要去过滤太麻烦
                if (isDebugModel) {
                    // In debug mode every lower level is forwarded to e, which logs at error level
                    // and records the entry. The return prevents a second record of the same
                    // message.
                    e(tag, msg, tr);
                    return;
                } else {
                    if (tr == null) {
                        Log.v(tag, msg);
                    } else {
                        Log.v(tag, msg, tr);
                    }
                }
                // Non-debug path: after writing to logcat at the matching level, the message is
                // recorded once.
                addLogs(tag, msg, tr);
            }

            @Override
            public void d(String tag, String msg, Throwable tr) {
                //开发环境，打印一份即可，否则两份显示了仍然需要去过滤太麻烦
                if (isDebugModel) {
                    e(tag, msg, tr);
                    return;
                } else {
                    if (tr == null) {
                        Log.d(tag, msg);
                    } else {
                        Log.d(tag, msg, tr);
                    }
                }
                addLogs(tag, msg, tr);
            }

            @Override
            public void i(String tag, String msg, Throwable tr) {
                if (isDebugModel) {
                    e(tag, msg, tr);
                    return;
                } else {
                    if (tr == null) {
                        Log.i(tag, msg);
                    } else {
                        Log.i(tag, msg, tr);
                    }
                }
                addLogs(tag, msg, tr);
            }

            @Override
            public void w(String tag, String msg, Throwable tr) {
                if (isDebugModel) {
                    e(tag, msg, tr);
                    return;
                } else {
                    if (tr == null) {
                        Log.w(tag, msg);
                    } else {
                        Log.w(tag, msg, tr);
                    }
                }
                addLogs(tag, msg, tr);
            }

            @Override
            public void e(String tag, String msg, Throwable tr) {
                if (tr == null) {
                    Log.e(tag, msg);
                } else {
                    Log.e(tag, msg, tr);
                }
                // Every e call, whether direct or forwarded, adds exactly one entry to mExeLogs
                // and to mAllInfo.
                addLogs(tag, msg, tr);
            }
        };
    }

    private void addLogs(String tag, String msg, Throwable tr) {
        // The throwable's toString is appended directly with no separator. For example, tag "T",
        // message "fail" and an exception with message "x" give
        // "<timestamp>:T:failjava.lang.Exception: x".
        String exeLogsStr = getDateFormat() + ":" + tag + ":" + msg + (tr == null ? "" : tr.toString());
        mExeLogs.add(exeLogsStr);
        mAllInfo.add(exeLogsStr);
    }

    /**
     * 构建 Bdc 的 Settings
     * */
    private FlutterLoader.Settings generateBdcSetting() {
        // Returns null when both paths are absent. Otherwise each replacement is enabled on its
        // own, so the settings may replace only the AOT library or only the resources.
        if (TextUtils.isEmpty(getAotPath()) && TextUtils.isEmpty(getResourcePath())) {
            return null;
        }
        FlutterLoader.Settings settings = new FlutterLoader.Settings();
        if (!TextUtils.isEmpty(getAotPath())) {
            settings.setEnableAppSoReplace(true);
            settings.setNativeAppReplacePath(getAotPath());
            DynamicLogger.d(TAG, "generateBdcSetting aot path:" + getAotPath());
        }
        if (!TextUtils.isEmpty(getResourcePath())) {
            settings.setEnableAppResourceReplace(true);
            settings.setNativeResourceReplacePath(getResourcePath());
            DynamicLogger.d(TAG, "generateBdcSetting resource path:" + getResourcePath());
        }
        return settings;
    }

    private String getAotPath() {
        // The AOT path and the resource path use the same unit id, so both replacements come from
        // one installed bundle. Without a bundle manager (init bailed out) there is none.
        BaseBundleManager manager = VesselDynamic.getBundleManager();
        return manager == null ? null : manager.getInstalledBundleCodePathByUnitId(1);
    }

    private String getResourcePath() {
        BaseBundleManager manager = VesselDynamic.getBundleManager();
        String resPath = manager == null ? null : manager.getInstalledBundleResPathByUnitId(1);
        // Appends the assets folder to the resource path, so "/a/res" becomes
        // "/a/res/flutter_assets". A missing or empty path gives null, which generateBdcSetting
        // treats as absent.
        return TextUtils.isEmpty(resPath) ? null : resPath + "/flutter_assets";
    }
}
