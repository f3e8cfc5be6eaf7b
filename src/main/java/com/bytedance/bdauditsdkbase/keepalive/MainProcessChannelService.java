/*
 * Hands ChannelService's start handling to a shared thread-pool executor so the calling thread is
 * not held, and returns START_NOT_STICKY at once, dropping whatever the inherited handler returns.
 */
package com.bytedance.bdauditsdkbase.keepalive;

import android.app.Service;
import android.content.Intent;

import com.taobao.accs.ChannelService;

import threading.ThreadPools;

public class MainProcessChannelService extends ChannelService {
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        ThreadPools.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MainProcessChannelService.super.onStartCommand(intent, flags, startId);
            }
        });
        return Service.START_NOT_STICKY;
    }
}
