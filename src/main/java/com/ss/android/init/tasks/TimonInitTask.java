/*
 * Configures and starts the Timon SDK when the task runs. initTimon sets an enable provider driven
 * by startup flags, turns off the resource and file list providers, and registers two fetchers
 * that the SDK calls later to read sub-settings. Both fetchers reread settings through
 * getSettingConfig on every call. The anti_survival_switch fetcher returns an empty object on any
 * failure, while permission_keeper falls back to built-in defaults. init then runs last with the
 * channel, the numeric aid, a lazy device-id supplier, the context and the initial extra.
 */
package com.ss.android.init.tasks;

import com.bytedance.timonsdk.TimonConfig;

import com.bytedance.mpaas.app.AppContextHolder;

import android.util.Log;

import androidx.annotation.Nullable;

import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.mpaas.applog.IBdtrackerService;
import com.bytedance.timonbase.TMInitialExtra;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.bytedance.lego.init.InitTask;

import com.bytedance.mpaas.app.StartupFlags;

import kotlin.jvm.functions.Function0;

import com.bytedance.common.utility.Logger;

import com.bytedance.news.common.service.manager.ServiceManager;

import com.bytedance.news.common.settings.SettingsManager;

import com.bytedance.news.common.settings.SettingsData;

import com.bytedance.timonsdk.TimonSdk;

import org.json.JSONObject;

public class TimonInitTask extends InitTask {
    private static final String TAG = "TimonInitTask";

    private JsonObject getDefaultClipboardConfig() {
        JsonObject clipboardConfig = new JsonObject();
        JsonObject bpeaConfig = new JsonObject();
        bpeaConfig.addProperty("unit_disable", 9);
        clipboardConfig.addProperty("unit_disable", 1);
        clipboardConfig.add("bpea-assistant_clipboard_android", bpeaConfig);
        return clipboardConfig;
    }

    @Nullable
    private JSONObject getSettingConfig() {
        SettingsData settings = SettingsManager.getSettings(AppContextHolder.context);
        if (settings == null) {
            return null;
        }
        return settings.toJson();
    }

    private void initTimon() {
        IBdtrackerService bdtracker = ServiceManager.get(IBdtrackerService.class);
        AppInfoProvider appInfoProvider = ServiceManager.get(AppInfoProvider.class);
        TimonSdk sdkConfig = TimonSdk.INSTANCE;
        // Enabled unless startup is restricted without an override: restricted=true and
        // overridden=false gives false, and every other combination gives true.
        sdkConfig.setEnabledProvider(() -> {
            if (!StartupFlags.isRestricted() || StartupFlags.isOverridden()) {
                return true;
            }
            return false;
        });
        sdkConfig.setResourceListProvider(() -> false);
        sdkConfig.setFileListProvider(() -> false);
        // The builder's defaults are used unchanged as the config placed in the initial extra.
        TimonConfig defaultConfig = new TimonConfig.Builder().build();
        // The update version code and the version code must be numeric strings, because
        // Long.parseLong throws on anything else and would abort initTimon before init is reached.
        TMInitialExtra extra = new TMInitialExtra(appInfoProvider.getVersionName(), Long.parseLong(appInfoProvider.getUpdateVersionCode()), Long.parseLong(appInfoProvider.getVersionCode()), defaultConfig, false, null, 0, false);
        //setting动态开关
        sdkConfig.registerSubSettingFetcher("anti_survival_switch", () -> {
            // Runs each time the SDK asks for this sub-setting, not once at registration.
            JSONObject setting = getSettingConfig();

            if (setting == null) {
                // With no settings yet, the SDK gets an empty object rather than null.
                return new JsonObject();
            }

            try {
                JSONObject jsonObject;
                // A missing key makes optJSONObject return null, so the toString call throws and
                // the catch below returns an empty object.
                jsonObject = setting.optJSONObject("timon_anti_survival_switch");
                // Converts the org.json object to a Gson JsonObject by printing it and parsing the
                // text again, because the fetcher must return the Gson type.
                JsonObject json = new JsonParser().parse(jsonObject.toString()).getAsJsonObject();
                Log.d(TAG, "timon registerSubSettingFetcher json parse success");
                return json;
            } catch (Exception e) {
                Log.d(TAG, "timon registerSubSettingFetcher json parse failed: " + e.getMessage());
                e.printStackTrace();
                return new JsonObject();
            }
        });

        // permission_keeper动态开关
        sdkConfig.registerSubSettingFetcher("permission_keeper", () -> {
            JSONObject setting = getSettingConfig();
            // Created before the try so that the catch can fill it with defaults when reading or
            // parsing fails.
            JsonObject json = new JsonObject();

            try {
                // A null settings object or a missing key both throw here, which sends control
                // into the fallback branch.
                JSONObject jsonObject = setting.optJSONObject("permission_keeper");
                // A successful parse replaces the empty object, so the defaults below are used
                // only on failure.
                json = new JsonParser().parse(jsonObject.toString()).getAsJsonObject();
                Log.d(TAG, "[permission_keeper]timon registerSubSettingFetcher json parse success" + jsonObject);
            } catch (Exception e) {
                // The fallback enables the keeper and its hints, turns scenes off, and fuses
                // unauthorised access.
                json.addProperty("enable", true);
                json.addProperty("scene_enable", false);
                json.addProperty("fuse_unauthorized_access", true);
                json.addProperty("new_permission_hint_enable", true);
                json.addProperty("always_show_permission_hint", true);

                JsonObject permissionHintJson = new JsonObject();
                //通讯录
                permissionHintJson.addProperty(
                        "android.permission.READ_CONTACTS",
                        "在设置-应用-番茄作家助手-权限中开启通讯录权限，以为您找到通讯录好友"
                );
                //存储权限
                permissionHintJson.addProperty(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "在设置-应用-番茄作家助手-权限中开启存储权限，以正常使用相关功能"
                );
                //存储权限
                permissionHintJson.addProperty(
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "在设置-应用-番茄作家助手-权限中开启存储权限，以正常使用相关功能"
                );
                //相机
                permissionHintJson.addProperty(
                        "android.permission.CAMERA",
                        "用于设置、更换头像、提交反馈、完成扫描二维码等功能"
                );
                //麦克风
                permissionHintJson.addProperty(
                        "android.permission.RECORD_AUDIO",
                        "在设置-应用-番茄作家助手-权限中开启麦克风权限，以正常使用相关功能"
                );
                //电话
                permissionHintJson.addProperty(
                        "android.permission.READ_PHONE_STATE",
                        "在设置-应用-番茄作家助手-权限中开启电话权限，允许番茄作家助手使用电话权限确定本机设备ID，以保证为您个性化推荐资讯内容"
                );
                //定位
                permissionHintJson.addProperty(
                        "android.permission.ACCESS_FINE_LOCATION",
                        "在设置-应用-番茄作家助手-权限中开启位置信息权限，以为您推荐本地资讯"
                );
                //定位
                permissionHintJson.addProperty(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "在设置-应用-番茄作家助手-权限中开启位置信息权限，以为您推荐本地资讯"
                );

                // The hint texts are nested under "hints" as one object keyed by permission name.
                json.add("hints", permissionHintJson);

                // Logged at error level, so that falling back to the built-in config shows up in
                // logs.
                Log.e(TAG, "[permission_keeper] 兜底配置" + json);
                e.printStackTrace();
            }
            return json;
        });

        sdkConfig.setDebugMode(true);
        // Integer.parseInt requires a numeric aid; a non-numeric value throws before init runs.
        sdkConfig.init(appInfoProvider.getChannel(),
                Integer.parseInt(appInfoProvider.getAid()),
                new Function0<String>() {
                    @Override
                    public String invoke() {
                        // Evaluated on each invoke, so the SDK sees the tracker's current device
                        // id rather than one captured at init.
                        return bdtracker.getDeviceId();
                    }
                }, AppContextHolder.context, extra);
    }

    private boolean isClipboardEnabled() {
        JSONObject setting = getSettingConfig();

        if (setting == null) {
            return false;
        }

        return setting.optInt("enable_timon_clipboard") != 0;
    }

    @Override
    public void run() {
        Logger.verbose(TAG, "run");
        initTimon();
    }
}
