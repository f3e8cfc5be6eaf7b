package com.ss.android.message.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the vendor's push log service (LogService). The push / long-link
 * transport itself is not rebuilt: the service only lives through the Android lifecycle so the
 * app's main-process wrappers can run on it.
 */
public class LogService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
