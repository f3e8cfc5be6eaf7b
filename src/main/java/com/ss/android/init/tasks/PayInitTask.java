/*
 * Initialises the payment SDK with the app context, the aid and a device id, once a device id
 * exists. When the tracker has no id yet, init waits for the tracker's data callback; otherwise it
 * runs at once with the current id.
 */
package com.ss.android.init.tasks;

import com.bytedance.mpaas.app.AppContextHolder;

import android.text.TextUtils;

import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.mpaas.applog.IBdtrackerService;

import com.bytedance.mpaas.applog.DataListener;

import com.bytedance.common.utility.Logger;

import com.android.ttcjpaysdk.ttcjpayapi.TTCJPayUtils;

import com.bytedance.news.common.service.manager.ServiceManager;

import com.bytedance.lego.init.InitTask;

public class PayInitTask extends InitTask {
    private static final String TAG = "PayInitTask";

    @Override
    public void run() {
        Logger.info(TAG, "run");
        IBdtrackerService bdtracker = ServiceManager.get(IBdtrackerService.class);
        AppInfoProvider appInfoProvider = ServiceManager.get(AppInfoProvider.class);
        // An empty or null id means the tracker has not received one yet, so init is deferred to
        // the listener.
        if (TextUtils.isEmpty(bdtracker.getDeviceId())) {
            bdtracker.registerDataListener(new DataListener() {
                @Override
                public void onReceive(String deviceId, String user_id) {
                    // Uses the id delivered to the callback rather than asking the tracker again.
                    TTCJPayUtils.getInstance().init(AppContextHolder.context, appInfoProvider.getAid(), deviceId);
                }
            });
        } else {
            TTCJPayUtils.getInstance().init(AppContextHolder.context, appInfoProvider.getAid(), bdtracker.getDeviceId());
        }
    }
}
