package com.bytedance.privtrust.aidl;

import android.content.Intent;
import android.os.IInterface;

/**
 * The binder contract of the companion test app's remote service (package
 * com.bytedance.privtrust.cpr): run an API there, or hand it an intent.
 */
public interface IRemoteService extends IInterface {
    String DESCRIPTOR = "com.bytedance.privtrust.aidl.IRemoteService";

    void callApi(int apiType, String param);

    void sendIntent(String from, String channel, Intent intent);
}
