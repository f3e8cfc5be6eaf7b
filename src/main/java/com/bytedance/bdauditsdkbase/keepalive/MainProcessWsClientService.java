/*
 * Moves WsClientService's creation and start handling onto a shared executor service: onCreate
 * submits the parent's onCreate and keeps its Future, onBind blocks on that Future before the
 * parent hands out a binder, and onStartCommand queues the parent handler and returns
 * START_NOT_STICKY immediately.
 */
package com.bytedance.bdauditsdkbase.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.common.wschannel.client.WsClientService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import threading.ThreadPools;

public class MainProcessWsClientService extends WsClientService {

    /**
     * Set by onCreate to the submitted parent setup task; Android calls onCreate before onBind, so
     * onBind finds it assigned.
     */
    public Future initFuture = null;

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // Holds binding until the parent's onCreate has completed on the pool; an exception
            // there is only printed and the parent binder is still returned.
            initFuture.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        initFuture = ThreadPools.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                MainProcessWsClientService.super.onCreate();
            }
        });
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        ThreadPools.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                MainProcessWsClientService.super.onStartCommand(intent, flags, startId);
            }
        });
        return Service.START_NOT_STICKY;
    }
}
