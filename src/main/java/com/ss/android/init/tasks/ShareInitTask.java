package com.ss.android.init.tasks;

import appcore.AppContextHolder;

import shareconfig.ShareConfig;

import sharesdk.ShareSdk;

import com.bytedance.mpaas.boe.BoeManager;

import task.BaseTask;

import shareimpl.ShareAppConfig;
import shareimpl.ShareEventCallback;
import shareimpl.ShareImageLoader;
import shareimpl.ShareDownloadConfig;
import shareimpl.SharePermissionConfig;
import shareimpl.ShareNetworkConfig;
import shareimpl.ShareUiConfig;

public class ShareInitTask extends BaseTask {
    private static final String TAG = "ShareInitTask";

    @Override
    public void run() {
        // Panel config is explicitly null and debug is off. The BOE flag is read from BoeManager
        // once, when this task runs.
        ShareConfig shareConfig = new ShareConfig.Builder()
                .setAppConfig(new ShareAppConfig())
                .setEventCallback(new ShareEventCallback())
                .setImageLoader(new ShareImageLoader())
                .setPanelConfig(null)
                .setNetworkConfig(new ShareNetworkConfig())
                .setDownloadConfig(new ShareDownloadConfig())
                .setPermissionConfig(new SharePermissionConfig())
                .setUiConfig(new ShareUiConfig())
                .setDebug(false)
                .setBoe(BoeManager.isBoe())
                .build();
        // init must precede start; both use the application context.
        ShareSdk.init(AppContextHolder.context, shareConfig);
        ShareSdk.start(AppContextHolder.context);
    }
}
