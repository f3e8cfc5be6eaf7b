/*
 * Builds one share configuration from fresh config objects and hands it to the share SDK, which is
 * initialised and then started with the app context.
 */
package com.ss.android.init.tasks;

import com.bytedance.mpaas.app.AppContextHolder;

import com.bytedance.share.ShareConfig;

import com.bytedance.share.ShareSdk;

import com.bytedance.mpaas.boe.BoeManager;

import com.bytedance.lego.init.InitTask;

import com.bytedance.share.ShareAppConfig;
import com.bytedance.share.ShareEventCallback;
import com.bytedance.share.ShareImageLoader;
import com.bytedance.share.ShareDownloadConfig;
import com.bytedance.share.SharePermissionConfig;
import com.bytedance.share.ShareNetworkConfig;
import com.bytedance.share.ShareUiConfig;

public class ShareInitTask extends InitTask {
    private static final String TAG = "ShareInitTask";

    @Override
    public void run() {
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
        // init receives the config before start is called; start takes only the context.
        ShareSdk.init(AppContextHolder.context, shareConfig);
        ShareSdk.start(AppContextHolder.context);
    }
}
