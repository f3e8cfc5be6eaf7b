/*
 * Moves LogService's start handling onto a shared pool executor and returns START_NOT_STICKY right
 * away, before that work runs, discarding the value the parent method would have returned.
 */
package com.bytedance.bdauditsdkbase.keepalive;

import android.app.Service;
import android.content.Intent;

import com.ss.android.message.log.LogService;

import threading.ThreadPools;

public class MainProcessLogService extends LogService {
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        ThreadPools.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainProcessLogService.super.onStartCommand(intent, flags, startId);
            }
        });
        return Service.START_NOT_STICKY;
    }
}
