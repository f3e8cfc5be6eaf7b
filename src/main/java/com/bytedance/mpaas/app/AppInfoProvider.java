package com.bytedance.mpaas.app;

import com.bytedance.news.common.service.manager.IService;

/** The app's identity for the SDKs: aid, name, versions, channel; AppInfo implements it. */
public interface AppInfoProvider extends IService {
    String getAid();

    String getAppName();

    String getVersionName();

    String getVersionCode();

    String getUpdateVersionCode();

    String getChannel();

    String getBuildVersion();

    boolean isApkDebuggable();
}
