package com.bd.mpaas.update;

import appbase.AppIconResources;

import com.bd.mpaas.base.MiddlewareApplication;
import com.ss.android.update.IUpdateConfig;
import com.ss.android.update.N_2;
import com.ss.android.update.y_2;

import logging.Logger;

import updatehandler.UpdateHandler;

public class AppUpdateConfig implements IUpdateConfig {
    private static final String TAG = "AppUpdateConfig";
    private static final String authority = "com.bytedance.writer_assistant_flutter.FileProvider";
    private N_2 updateStrategyInfo;

    @Override // com.ss.android.update.IUpdateConfig
    public y_2 getUpdateConfig() {
        // A new context on every call, so package info and metadata are reread each time.
        AppUpdateContext context = new AppUpdateContext();
        // Created once and kept; every call below overwrites the same instance's fields.
        if (this.updateStrategyInfo == null) {
            this.updateStrategyInfo = new N_2();
        }

        updateStrategyInfo.a = MiddlewareApplication.getInstance();
        updateStrategyInfo.c = true;
        updateStrategyInfo.d = 1;
        // Read once here and passed to the builder.
        String deviceId = context.getDeviceId();
        y_2 config = new y_2.b_2()
                .B(context)
                .D(new UpdateHandler())
                .C(authority)
                .F(this.updateStrategyInfo)
                .E(AppIconResources.appIcon)
                .A(deviceId)
                .z();
        Logger.info(TAG, "getUpdateConfig finished");
        return config;
    }
}
