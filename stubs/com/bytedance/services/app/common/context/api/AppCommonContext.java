package com.bytedance.services.app.common.context.api;

import android.content.Context;

/** Stand-in for the app-context interface that the update SDK reads the app's identity through. */
public interface AppCommonContext {
    String getAbClient();
    String getAbFeature();
    long getAbFlag();
    String getAbGroup();
    String getAbVersion();
    int getAid();
    String getAppName();
    String getChannel();
    Context getContext();
    String getDeviceId();
    String getFeedbackAppKey();
    String getManifestVersion();
    int getManifestVersionCode();
    String getSdkAppId();
    String getStringAppName();
    String getTweakedChannel();
    int getUpdateVersionCode();
    String getVersion();
    int getVersionCode();
}
