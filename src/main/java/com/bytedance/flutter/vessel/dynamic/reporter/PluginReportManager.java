/*
 * Turns plugin lifecycle events and installed-bundle snapshots into JSON payloads and hands them
 * to the external reporter taken from VesselDynamic's adapter. Each notify method fills the fields
 * it does not carry with -1 or null, adds the current network type when the event concerns
 * downloads or requests, and passes everything to reportEvent. reportEvent sends one flat log,
 * then calls reportEventV2, which sends the same event split into three objects. putCommonInfo
 * adds host and installed-bundle fields to both reports. A successful installed-bundle report
 * stores its time, and later install-success logs carry that time.
 */
package com.bytedance.flutter.vessel.dynamic.reporter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.Bundle;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.flutter.vessel.dynamic.util.AndroidUtils;
import com.bytedance.flutter.vessel.dynamic.util.NetworkUtils;
import com.bytedance.flutter.vessel.dynamic.util.Version;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginReportManager {
    /**
     * Set once by getInstance; it is volatile so that the unlocked first null check sees a fully
     * constructed instance that another thread published.
     */
    private static volatile PluginReportManager INSTANCE;
    private static final String PLUGIN_MONITOR_TAG = "flutter_plugin_monitor";
    private static final String EVENT_MONITOR_SERVICE_NAME = "flutter_vessel_dynamic_events";
    private static final String PLUGINS_MONITOR_SERVICE_NAME = "flutter_vessel_dynamic_plugins";
    private static final String TAG = "PluginReportManager";
    /**
     * JSON key under which install-success logs carry the time of the last installed-bundle
     * report.
     */
    private static final String LAST_REPORT_INSTALLED_PLUGIN_LIST_TIME = "last_report_list_time";

    /**
     * Milliseconds from System.currentTimeMillis of the last installed-bundle report that was
     * built without a JSONException; it stays 0 until such a report is sent.
     */
    private long mLastReportInstalledPluginListTimestamp = 0L;

    private PluginReportManager() {
    }

    /**
     * 全局仅有一个单例
     *
     * @return PluginReportManager 实例单例
     */
    public static PluginReportManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building an instance.
        if (INSTANCE == null) {
            synchronized (PluginReportManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginReportManager();
                }
            }
        }
        return INSTANCE;
    }

    long getLastReportInstalledPluginListTimestamp() {
        return mLastReportInstalledPluginListTimestamp;
    }

    /**
     * 此方法获取的状态，不关注耗时、网络信息、错误信息
     *
     * @param eventCode 状态码
     * @param bundle    相关的bundle信息
     */
    public void notifyPluginEvent(int eventCode, @NonNull Bundle bundle) {
        // -1 marks httpCode, duration and netType as absent; net_status_code is added only when
        // httpCode is not -1, while duration and net_type are chosen by the event code, not by
        // these values.
        reportEvent(eventCode, -1, bundle, -1, -1, null);
    }

    /**
     * 此方法获取的状态，关注耗时
     *
     * @param eventCode 状态码
     * @param bundle    相关的bundle信息
     * @param duration  耗时
     */
    public void notifyPluginSuccessEvent(int eventCode, @NonNull Bundle bundle, long duration) {
        // The duration is reported only when eventCode is DOWNLOAD_SUCCESS, INSTALL_SUCCESS or
        // REQUEST_CONFIG_SUCCESS; with any other code, such as LOAD_SUCCESS, it is dropped.
        reportEvent(eventCode, -1, bundle, duration, -1, null);
    }

    /**
     * 此方法获取的状态，关注错误
     *
     * @param eventCode 状态码
     * @param bundle    相关的bundle信息
     * @param error     错误信息
     */
    public void notifyPluginErrorEvent(int eventCode, @NonNull Bundle bundle, @Nullable Throwable error) {
        reportEvent(eventCode, -1, bundle, -1, -1, error);
    }

    /**
     * 此方法获取的状态，关注下载错误，多了网络相关信息
     *
     * @param eventCode  状态码
     * @param statusCode 下载相关的HttpCode
     * @param bundle     相关的bundle信息
     * @param error      错误信息
     */
    public void notifyPluginDownloadErrorEvent(int eventCode, int statusCode, @NonNull Bundle bundle, @Nullable Throwable error) {
        // The network type is read at the time of reporting, and it appears in the payload only
        // for download-range or config-range event codes.
        reportEvent(eventCode, statusCode, bundle, -1, NetworkUtils.getNetworkType(VesselDynamic.getContext()), error);
    }

    /**
     * 此方法获取的状态，关注下载成功的耗时，多了网络相关信息
     *
     * @param eventCode 状态码
     * @param bundle    相关的bundle信息
     * @param duration  耗时
     */
    public void notifyPluginDownloadSuccessEvent(int eventCode, @NonNull Bundle bundle, long duration) {
        reportEvent(eventCode, -1, bundle, duration, NetworkUtils.getNetworkType(VesselDynamic.getContext()), null);
    }

    /**
     * 此方法获取的状态，关注错误，不和特定bundle关联
     *
     * @param eventCode  状态码
     * @param statusCode 和请求相关的HttpCode
     * @param error      错误信息
     */
    public void notifyPluginRequestErrorEvent(int eventCode, int statusCode, @Nullable Throwable error) {
        // Passes no bundle; reportEvent and reportEventV2 check each bundle field for null and
        // substitute "none", -1 or an empty value.
        reportEvent(eventCode, statusCode, null, -1, NetworkUtils.getNetworkType(VesselDynamic.getContext()), error);
    }

    /**
     * 此方法获取的状态，关注耗时，不和特定bundle关联
     *
     * @param eventCode 状态码
     * @param duration  耗时
     */
    public void notifyPluginRequestSuccessEvent(int eventCode, long duration) {
        reportEvent(eventCode, -1, null, duration, NetworkUtils.getNetworkType(VesselDynamic.getContext()), null);
    }

    /**
     * 此方法获取的状态，关注加载错误
     *
     * @param eventCode 状态码
     * @param bundle     相关的bundle信息
     */
    public void notifyPluginLoadErrorEvent(int eventCode, Bundle bundle) {
        // Takes the same arguments as notifyPluginEvent, so the load outcome is told apart only by
        // eventCode.
        reportEvent(eventCode, -1, bundle, -1, -1, null);
    }

    /**
     * 此方法获取的状态，关注加载成功
     *
     * @param eventCode  状态码
     * @param bundle     相关的bundle信息
     */
    public void notifyPluginLoadSuccessEvent(int eventCode, Bundle bundle) {
        reportEvent(eventCode, -1, bundle, -1, -1, null);
    }

    /**
     * 此方法获取任意状态分发，关注部分信息
     *
     * @param eventCode  状态码
     * @param httpCode   网络错误码
     * @param bundle     相关的bundle信息
     * @param duration   耗时
     * @param netType    网络类型
     * @param error      错误信息
     */
    public void reportEventV2(int eventCode, int httpCode, @NonNull Bundle bundle, long duration, int netType, @Nullable Throwable error) {
        // 报出的信息包括：
        // 核心关注: eventCode: 状态码
        // 核心关注：plugin_name(version_code): 插件名称
        // 核心关注：duration: 耗时信息
        // 核心关注：net_type: 网络类型
        // 核心关注: net_status_code: 服务器状态码
        // 核心关注：throwable: 错误堆栈

        // 宿主相关信息：
        // host_base_version: API公认的宿主版本
        // host_patched_version: 宿主自身补丁版本
        // installed_bundle_name(installed_bundle_version): 用户本地当前真正已经应用的bundle信息
        // loadingUnits：当前状态对应的Bundle节点的加载小单元

        JSONObject common = new JSONObject(), metric = new JSONObject(), category = new JSONObject();

        // A JSONException stops filling the objects, but the send after the catch still runs, so a
        // partly filled event is reported.
        try {

            putCommonInfo(category);

            // Combines name and version: a bundle named foo at version 3 gives "foo(3)", and no
            // bundle gives "none".
            common.put("plugin_name", bundle != null ? String.format("%s(%s)", bundle.getBundleInfo().getName(), bundle.getBundleInfo().getVersion()) : "none");
            common.put("eventCode", eventCode);
            // Adds a readable label to the code: 12001 gives "downloadMd5NotMatch(12001)", and
            // codes missing from getEventName give "unknown(code)".
            common.put("event", String.format("%s(%d)", getEventName(eventCode), eventCode));
            category.put("version_code", bundle != null ? bundle.getBundleInfo().getVersion() : -1);
            category.put("bundle_id", bundle != null ? bundle.getBundleId() : -1);
            category.put("componentName", bundle != null ? bundle.getComponentName() : "");
            // Without a bundle an empty list is stored, so the key is present in every event.
            category.put("loadingUnits", bundle != null ? bundle.getLoadingUnitIds() : new ArrayList<String>());
            // 耗时
            if (eventCode == StatusCodes.DownloadStatusCode.DOWNLOAD_SUCCESS
                    || eventCode == StatusCodes.InstallStatusCode.INSTALL_SUCCESS
                    || eventCode == StatusCodes.ConfigStatusCode.REQUEST_CONFIG_SUCCESS) {
                // putOpt stores the value as given, so a -1 duration passed with one of these
                // three codes is reported as -1.
                metric.putOpt("duration", duration);
            }
            // 网络
            if ((eventCode >= StatusCodes.DownloadStatusCode.DOWNLOAD_START && eventCode < StatusCodes.DownloadStatusCode.DOWNLOAD_ERROR_END)
                    || (eventCode >= StatusCodes.ConfigStatusCode.REQUEST_CONFIG_START && eventCode <= StatusCodes.ConfigStatusCode.REQUEST_CONFIG_FAIL)) {
                // The ranges are 10000 to 12998 and 1 to 3. For example, DOWNLOAD_START 10000 and
                // DOWNLOAD_MD5_NOT_MATCH 12001 get net_type, but INSTALL_ERROR 22000 does not.
                category.putOpt("net_type", netType);
            }
            // 服务器错误码
            if (httpCode != -1) {
                // -1 is the marker for "no HTTP code" that every notify method without a status
                // code passes.
                category.putOpt("net_status_code", httpCode);
            }
            // 错误堆栈
            if (error != null) {
                // Stores the stack as text produced by AndroidUtils instead of the Throwable
                // object.
                category.putOpt("throwable", AndroidUtils.getThrowableStack(error));
            }
        } catch (JSONException e) {
            DynamicLogger.e(TAG, "reportEvent exception:", e);
        }

        // The objects go in the order common, metric, category, which fills the reporter's metric,
        // category and state parameters; with DefaultDynamicReporter they reach b_2 unchanged.
        VesselDynamic
                .getAdapter()
                .getExternalReporter()
                .monitorEvent(EVENT_MONITOR_SERVICE_NAME, common, metric, category);

    }


    /**
     * 上报状态分发信息
     *
     * @param eventCode  状态码
     * @param httpCode   网络错误码
     * @param bundle     相关的bundle信息
     * @param duration   耗时
     * @param netType    网络类型
     * @param throwable  错误信息
     */
    private void reportEvent(int eventCode,
                             int httpCode,
                             @NonNull Bundle bundle,
                             long duration,
                             int netType,
                             @Nullable Throwable throwable) {
        // 报出的信息包括：
        // 核心关注: status: 状态码
        // 核心关注：plugin_name, version_code: 插件名称及版本
        // 核心关注：duration: 耗时信息
        // 核心关注：net_type: 网络类型
        // 核心关注: net_status_code: 服务器状态码
        // 核心关注：throwable: 错误堆栈

        // 宿主相关信息：
        // host_base_version: API公认的宿主版本
        // host_patched_version: 宿主自身补丁版本
        // installed_bundle_name(installed_bundle_version): 用户本地当前真正已经应用的bundle信息

        DynamicLogger.d(TAG, "reportEvent: " + eventCode);

        // One flat object holds every field here, unlike the three objects of reportEventV2.
        JSONObject object = new JSONObject();

        try {

            putCommonInfo(object);

            // Unlike reportEventV2, name and version are stored under separate keys.
            object.put("plugin_name", bundle != null ? bundle.getBundleInfo().getName() : "none");
            object.put("version_code", bundle != null ? bundle.getBundleInfo().getVersion() : -1);
            object.put("bundle_id", bundle != null ? bundle.getBundleId() : -1);

            object.put("status", eventCode);
            // 耗时
            if (eventCode == StatusCodes.DownloadStatusCode.DOWNLOAD_SUCCESS
                    || eventCode == StatusCodes.InstallStatusCode.INSTALL_SUCCESS
                    || eventCode == StatusCodes.ConfigStatusCode.REQUEST_CONFIG_SUCCESS) {
                object.putOpt("duration", duration);
                if (eventCode == StatusCodes.InstallStatusCode.INSTALL_SUCCESS) {
                    // Attaches the time of the last installed-bundle report, which is 0 if no such
                    // report has been sent yet.
                    object.put(LAST_REPORT_INSTALLED_PLUGIN_LIST_TIME, PluginReportManager.getInstance().getLastReportInstalledPluginListTimestamp());
                }
            }
            // 网络
            if ((eventCode >= StatusCodes.DownloadStatusCode.DOWNLOAD_SUCCESS && eventCode < StatusCodes.DownloadStatusCode.DOWNLOAD_ERROR_END)
                    || (eventCode >= StatusCodes.ConfigStatusCode.REQUEST_CONFIG_START && eventCode <= StatusCodes.ConfigStatusCode.REQUEST_CONFIG_FAIL)) {
                // This range starts at DOWNLOAD_SUCCESS, so DOWNLOAD_START (10000) gets net_type
                // in reportEventV2 but not in this log; codes 11000 to 12998 and config codes 1 to
                // 3 get it in both.
                object.putOpt("net_type", netType);
            }
            // 服务器错误码
            if (httpCode != -1) {
                object.putOpt("net_status_code", httpCode);
            }
            // 错误堆栈
            if (throwable != null) {
                object.putOpt("throwable", AndroidUtils.getThrowableStack(throwable));
            }
        } catch (JSONException e) {
            DynamicLogger.e(TAG, "reportEvent exception:", e);
        }

        // Runs even after a JSONException, sending the fields put so far.
        VesselDynamic
                .getAdapter()
                .getExternalReporter()
                .monitorCommonLog(PLUGIN_MONITOR_TAG, object);

        // Every notify path therefore produces two reports: the flat log above and the split
        // event.
        reportEventV2(eventCode, httpCode, bundle, duration, netType, throwable);
    }

    /**
     * 上报当前安装的bundle信息
     *
     * @param installedBundle 当前安装的bundle
     */
    public void reportInstalledBundle(com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo installedBundle) {
        // Delegates to reportInstalledBundleV2; a null bundle still sends a report, with an empty
        // plugin list and fallback values.
        reportInstalledBundleV2(installedBundle);
    }

    private void reportInstalledBundleV2(BundleInfo installedBundle) {

        try {
            JSONObject payload = new JSONObject(), category = new JSONObject(), metric = new JSONObject();
            JSONArray plugins = new JSONArray();

            // Adds one entry per sub-bundle with its generated name, id, state and download URL;
            // null leaves the array empty.
            if (installedBundle != null) {
                for (com.bytedance.flutter.vessel.dynamic.bdc.bundle.Bundle bundle : installedBundle.getBundles()) {
                    JSONObject pluginInfo = new JSONObject();
                    pluginInfo.put("sub_bundle_name", bundle.generateBundleName());
                    pluginInfo.put("sub_bundle_id", bundle.getBundleId());
                    pluginInfo.put("sub_bundle_state", bundle.getState());
                    pluginInfo.put("bundle_url", bundle.getBundleUrl());
                    plugins.put(pluginInfo);
                }
            }
            // Here the version flag depends only on Version.canUseCustomVersionCode, while
            // putCommonInfo prefers the installed bundle's isOfficialVersionCode when a bundle
            // exists.
            category.put("host_base_version", Version.getBaseVersionCode(!Version.canUseCustomVersionCode()));
            category.put("host_base_version_standard", Version.getBaseVersionCode(true));
            category.put("host_patched_version", installedBundle != null ? installedBundle.getTargetVersionCode() : -1);
            // Falls back to an empty name, where putCommonInfo uses "none".
            category.put("installed_bundle_name", installedBundle != null ? installedBundle.getName() : "");
            category.put("installed_bundle_id", installedBundle != null ? installedBundle.getId() : -1);
            category.put("installed_bundle_version", installedBundle != null ? installedBundle.getVersion() : -1);
            payload.put("plugins", plugins);

            // Host and bundle fields go first and the plugin array last, and the metric object
            // stays empty.
            VesselDynamic
                    .getAdapter()
                    .getExternalReporter()
                    .monitorEvent(PLUGINS_MONITOR_SERVICE_NAME, category, metric, payload);
            // Updated only after the send returns, and only if building the payload threw no
            // JSONException; reportEvent attaches this value to install-success logs.
            mLastReportInstalledPluginListTimestamp = System.currentTimeMillis();
        } catch (JSONException exception) {
            DynamicLogger.e(TAG, "reportInstalledBundle exception:", exception);
        }
    }

    /**
     * Returns a new object holding only the host and installed-bundle fields, with no event data;
     * a JSONException from putCommonInfo reaches the caller.
     */
    public JSONObject getCommonBundleStateInfo() throws JSONException {
        JSONObject commonInfo = new JSONObject();
        putCommonInfo(commonInfo);
        return commonInfo;
    }

    private void putCommonInfo(JSONObject commonInfo) throws JSONException {
        // A null target is skipped without error, so callers need no check of their own.
        if (commonInfo == null) {
            return;
        }
        // Read on every call, so each report reflects the bundle installed at that moment; the
        // result is cast to BundleInfo.
        BundleInfo installedBundle = (BundleInfo) VesselDynamic.getBundleManager().getInstalledBundle();

        // With an installed bundle, its isOfficialVersionCode decides which base version is
        // reported; without one, the flag is the opposite of Version.canUseCustomVersionCode.
        // host_base_version_standard always passes true.
        commonInfo.put("host_base_version", Version.getBaseVersionCode(installedBundle != null ? installedBundle.isOfficialVersionCode() : !Version.canUseCustomVersionCode()));
        commonInfo.put("host_base_version_standard", Version.getBaseVersionCode(true));
        // Without an installed bundle, the version and id fields fall back to -1 and the name
        // falls back to "none".
        commonInfo.put("host_patched_version", installedBundle != null ? installedBundle.getTargetVersionCode() : -1);
        commonInfo.put("installed_bundle_name", installedBundle != null ? installedBundle.getName() : "none");
        commonInfo.put("installed_bundle_id", installedBundle != null ? installedBundle.getId() : -1);
        commonInfo.put("installed_bundle_version", installedBundle != null ? installedBundle.getVersion() : -1);
    }

    /**
     * Maps a code to the label used in the event string; several defined codes, such as
     * INSTALL_APP_VERSION_NOT_MATCH, INSTALL_DEPENDENCIES_NOT_MATCH and the sub-bundle load codes,
     * have no case and map to "unknown".
     */
    public static String getEventName(int eventCode) {
        switch (eventCode) {
            // 0 is not one of the StatusCodes constants, but it still gets its own label.
            case 0:
                return "success";
            case StatusCodes.ConfigStatusCode.REQUEST_CONFIG_START:
                return "requestConfigStart";
            case StatusCodes.ConfigStatusCode.REQUEST_CONFIG_SUCCESS:
                return "requestConfigSuccess";
            case StatusCodes.ConfigStatusCode.REQUEST_CONFIG_FAIL:
                return "requestConfigFail";
            case StatusCodes.DownloadStatusCode.DOWNLOAD_START:
                return "downloadStart";
            case StatusCodes.DownloadStatusCode.DOWNLOAD_SUCCESS:
                return "downloadSuccess";
            case StatusCodes.DownloadStatusCode.DOWNLOAD_ERROR:
                return "downloadError";
            case StatusCodes.DownloadStatusCode.DOWNLOAD_MD5_NOT_MATCH:
                return "downloadMd5NotMatch";
            case StatusCodes.InstallStatusCode.INSTALL_START:
                return "installStart";
            case StatusCodes.InstallStatusCode.INSTALL_SUCCESS:
                return "installSuccess";
            case StatusCodes.InstallStatusCode.INSTALL_ERROR:
                return "installError";
            case StatusCodes.InstallStatusCode.INSTALL_CLIENT_VERSION_NOT_MATCH:
                return "installClientVersionNotMatch";
            case StatusCodes.InstallStatusCode.INSTALL_COPY_FILE_FAILED:
                return "installCopyFileFailed";
            case StatusCodes.LoadStatusCode.LOAD_SUCCESS:
                return "loadSuccess";
            case StatusCodes.LoadStatusCode.LOAD_FAILED:
                return "loadFailed";
            case StatusCodes.InstallStatusCode.INSTALL_OLDER_APP_THAN_HOST:
                return "installOlderAppThanHost";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_ZIP_VERIFY_FAIL:
                return "installBundleZipVerifyFail";
            case StatusCodes.InstallStatusCode.INSTALL_BASELINE_NOT_MATCH:
                return "installBaselineNotMatch";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_ZIP_DECOMPRESS_FAIL:
                return "installBundleZipDecompressFail";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_MKDIR_FAIL:
                return "installBundleMkdirFail";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_MERGE_ELF_FAIL:
                return "installBundleMergeElfFail";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_MERGE_RESOURCE_FAIL:
                return "installBundleMergeResourceFail";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_TARGET_DIR_NOT_EXIST:
                return "installBundleTargetDirNotExist";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_SUB_SO_NOT_FOUND:
                return "installBundleSubSoNotFound";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_SUB_SO_MERGE_FAIL:
                return "installBundleSubSoMergeFail";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_DOWNLOAD_FILE_ERROR:
                return "installBundleDownloadFileError";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_EXTRACT_FAIL:
                return "installBundleExtractFail";
            case StatusCodes.InstallStatusCode.INSTALL_BUNDLE_UPDATE_RESOURCE_FAIL:
                return "installBundleUpdateResourceFail";
            // Any code without a case, for example 22003, gives "unknown".
            default:
                return "unknown";
        }
    }
}
