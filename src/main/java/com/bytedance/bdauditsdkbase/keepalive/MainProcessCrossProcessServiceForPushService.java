/*
 * Runs the inherited CrossProcessServiceForPushService start handling on a shared pool executor
 * rather than the calling thread, and returns START_NOT_STICKY immediately, so the parent's own
 * return value never reaches the system.
 */
package com.bytedance.bdauditsdkbase.keepalive;

import android.app.Service;
import android.content.Intent;

import com.bytedance.common.process.service.CrossProcessServiceForPushService;

import threading.ThreadPools;

public class MainProcessCrossProcessServiceForPushService extends CrossProcessServiceForPushService {
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        ThreadPools.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainProcessCrossProcessServiceForPushService.super.onStartCommand(intent, flags, startId);

            }
        });
        return Service.START_NOT_STICKY;
    }
}
