package com.ss.android.init.tasks;

import appcore.AppContextHolder;

import android.text.TextUtils;

import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.mpaas.applog.IBdtrackerService;

import listeners.DataListener;

import log.Logger;

import pay.PaySdk;

import services.ServiceRegistry;

import task.BaseTask;

public class PayInitTask extends BaseTask {
    private static final String TAG = "PayInitTask";

    @Override
    public void run() {
        Logger.info(TAG, "run");
        IBdtrackerService bdtracker = ServiceRegistry.get(IBdtrackerService.class);
        AppInfoProvider appInfoProvider = ServiceRegistry.get(AppInfoProvider.class);
        // With no device ID yet, init waits for the tracker callback and uses the ID it delivers;
        // otherwise init runs at once with the current ID.
        if (TextUtils.isEmpty(bdtracker.getDeviceId())) {
            bdtracker.registerDataListener(new DataListener() {
                @Override
                public void onReceive(String deviceId, String user_id) {
                    // The aid is read when the callback fires.
                    PaySdk.getInstance().init(AppContextHolder.context, appInfoProvider.getAid(), deviceId);
                }
            });
        } else {
            PaySdk.getInstance().init(AppContextHolder.context, appInfoProvider.getAid(), bdtracker.getDeviceId());
        }
    }
}
