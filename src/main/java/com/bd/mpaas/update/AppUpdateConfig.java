/*
 * Builds the update SDK configuration on each call. A fresh AppUpdateContext supplies app and
 * device details. One strategy object is created on first use and then kept, and automatic
 * checking and check mode 1 are set on it again every call.
 */
package com.bd.mpaas.update;

import com.bytedance.writer_assistant_flutter.R;

import com.bd.mpaas.base.MiddlewareApplication;
import com.ss.android.update.IUpdateConfig;
import com.ss.android.update.UpdateConfig;
import com.ss.android.update.UpdateHandler;
import com.ss.android.update.UpdateStrategyInfo;

import com.bytedance.common.utility.Logger;

public class AppUpdateConfig implements IUpdateConfig {
    private static final String TAG = "AppUpdateConfig";
    /**
     * Passed to the builder as the FileProvider authority, so it has to name the provider this app
     * actually declares.
     */
    private static final String authority = "com.bytedance.writer_assistant_flutter.FileProvider";
    private UpdateStrategyInfo updateStrategyInfo;

    @Override // com.ss.android.update.IUpdateConfig
    public UpdateConfig getUpdateConfig() {
        AppUpdateContext context = new AppUpdateContext();
        // The same object is reused across calls, so the fields set below overwrite it each time
        // rather than building a new one.
        if (this.updateStrategyInfo == null) {
            this.updateStrategyInfo = new UpdateStrategyInfo();
        }

        updateStrategyInfo.application = MiddlewareApplication.getInstance();
        updateStrategyInfo.autoCheck = true;
        updateStrategyInfo.checkMode = 1;
        String deviceId = context.getDeviceId();
        UpdateConfig config = new UpdateConfig.Builder()
                .setAppCommonContext(context)
                .setUpdateHandler(new UpdateHandler())
                .setFileProviderAuthority(authority)
                .setUpdateStrategyInfo(this.updateStrategyInfo)
                .setNotifyIcon(R.drawable.app_icon)
                .setDeviceId(deviceId)
                .build();
        Logger.info(TAG, "getUpdateConfig finished");
        return config;
    }
}
