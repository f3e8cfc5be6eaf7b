/*
 * Runs NotifyService's creation and start handling on a shared executor service: onCreate submits
 * the parent's onCreate and keeps its Future, onBind waits on that Future before asking the parent
 * for a binder, and onStartCommand queues the parent handler and returns START_NOT_STICKY at once.
 */
package com.bytedance.bdauditsdkbase.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.message.NotifyService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import threading.ThreadPools;

public class MainProcessNotifyService extends NotifyService {
    /**
     * Static, so one pending creation task is shared by all instances and replaced by each
     * onCreate.
     */
    public static Future initTask;

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // Blocks the binding thread until the parent's onCreate finishes; errors are only
            // printed and binding goes on.
            MainProcessNotifyService.initTask.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        initTask = ThreadPools.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                MainProcessNotifyService.super.onCreate();
            }
        });
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        ThreadPools.getInstance().getExecutorService().execute( new Runnable() {
            @Override
            public void run() {
                MainProcessNotifyService.super.onStartCommand(intent, flags, startId);
            }
        });
        return Service.START_NOT_STICKY;
    }
}
