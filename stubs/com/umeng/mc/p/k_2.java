package com.umeng.mc.p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the vendor SDK's work-queue service (mangled name kept): each start intent is
 * handed to onHandleWork on the SDK's worker thread; the service stops when its work is done.
 */
public abstract class k_2 extends Service {
    protected abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        c_2.a(() -> {
            try {
                onHandleWork(intent);
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
