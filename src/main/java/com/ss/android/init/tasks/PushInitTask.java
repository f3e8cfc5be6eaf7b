/*
 * Starts the push service after installing its adapter, using the tracker's device id, install id
 * and client udid. Startup waits for the tracker's data callback while no device id exists yet.
 */
package com.ss.android.init.tasks;

import android.text.TextUtils;

import com.bytedance.mpaas.applog.IBdtrackerService;
import com.bytedance.push.PushManager;

import com.bytedance.mpaas.applog.DataListener;

import com.bytedance.lego.init.InitTask;

import com.bytedance.news.common.service.manager.ServiceManager;

import pushimpl.PushAdapterImpl;

import pushcore.PushDependencies;

public class PushInitTask extends InitTask {
    /**
     * The adapter is set before PushManager.start, so the push core has it when start runs.
     */
    private void startPushService(IBdtrackerService bdtracker) {
        PushDependencies.setAdapter(new PushAdapterImpl());
        // All three ids are read from the tracker at call time, including on the deferred path.
        PushManager.getInstance().start(bdtracker.getDeviceId(), bdtracker.getInstallId(), bdtracker.getClientUdid());
    }

    @Override
    public void run() {
        IBdtrackerService bdtracker = ServiceManager.get(IBdtrackerService.class);
        if (TextUtils.isEmpty(bdtracker.getDeviceId())) {
            bdtracker.registerDataListener(new DataListener() {
                @Override
                public void onReceive(String deviceId, String user_id) {
                    // Ignores the callback's arguments and rereads the ids from the tracker inside
                    // startPushService.
                    startPushService(bdtracker);
                }
            });
        } else {
            startPushService(bdtracker);
        }
    }
}
