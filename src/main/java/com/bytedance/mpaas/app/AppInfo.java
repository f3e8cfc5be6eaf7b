/*
 * Singleton AppInfoProvider that answers app metadata queries from the package manager,
 * AppConfigReader and ChannelReader. Version code and name come from PackageInfo for the held
 * context, update code, aid and build version from config keys, and the name from the application
 * label. Package lookup failures resolve to empty strings instead of exceptions.
 */
package com.bytedance.mpaas.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.mpaas.app.AppContextHolder;

import com.bytedance.common.utility.AppConfigReader;
import com.bytedance.common.utility.ChannelReader;

/**
 * des: APP相关信息提供者
 */
public class AppInfo implements AppInfoProvider {

    /**
     * instance shared
     */
    public static AppInfo getInstatnce() {
        // The instance is created when InstanceHolder is initialized, which the JVM does on first
        // use of its field.
        return InstanceHolder.instance;
    }

    /**
     * Singleton Holder
     */
    public abstract static class InstanceHolder {
        public static AppInfo instance = new AppInfo();
    }

    private AppInfo() {
    }

    @Override
    public String getVersionCode() {
        return getVersionCode(AppContextHolder.getContext());
    }

    @Override
    public String getVersionName() {
        return getVersionName(AppContextHolder.getContext());
    }

    @Override
    public String getUpdateVersionCode() {
        // "0" is passed as the default value for this key.
        return AppConfigReader.INSTANCE.getValue("UPDATE_VERSION_CODE", "0");
    }

    @Override
    public String getAid() {
        return AppConfigReader.INSTANCE.getValue("appId");
    }

    @Override
    public String getAppName() {
        Context ctx = AppContextHolder.getContext();
        // A missing package or a null label both give an empty string.
        CharSequence appName = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            appName = appInfo.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appName == null) {
            return "";
        }
        return String.valueOf(appName);
    }

    @Override
    public String getBuildVersion() {
        return AppConfigReader.INSTANCE.getValue("lastCommitId");
    }

    @Override
    public String getChannel() {
        // The ChannelReader value wins; when it is null or empty, the configured "channel" value
        // is used.
        String parentChannel = ChannelReader.getChannel(AppContextHolder.application);
        return TextUtils.isEmpty(parentChannel) ? AppConfigReader.INSTANCE.getValue("channel") : parentChannel;
    }

    @Override
    public boolean isApkDebuggable() {
        ApplicationInfo info = AppContextHolder.application.getApplicationInfo();
        // FLAG_DEBUGGABLE reflects android:debuggable in the manifest.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 获取程序 versionCode
     */
    public String getVersionCode(Context ctx) {
        // This reads the int versionCode field; for example 1203 returns "1203", while a missing
        // package returns "" rather than "0".
        int versionCode = 0;
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return versionCode + "";
    }

    /**
     * 获取程序 version name
     */
    public String getVersionName(Context ctx) {
        String versionName = "";
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            // PackageInfo.versionName can be null when the manifest sets none, and that null is
            // returned as is; only a lookup failure maps to "".
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return versionName;
    }
}
