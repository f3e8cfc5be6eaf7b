/*
 * Calls the parent NotifyService's start handling on the calling thread but replaces its result
 * with START_NOT_STICKY.
 */
package com.bytedance.bdauditsdkbase.keepalive.stub;

import android.content.Intent;

public final class NotifyService
extends com.ss.android.message.NotifyService
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }
}
