/*
 * Sends three implicit intents by action string: one to start a service, one broadcast and one to
 * start an activity. Each intent gets the same extras from fillIntent before it is sent. The
 * service and activity intents are limited to one package with setPackage; the broadcast carries
 * no package or category.
 */
package com.bytedance.privtrust.sensitive.api.cprInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class IntentTest {

    public static final IntentTest INSTANCE = new IntentTest();
    private static final String TAG = "IntentTest";

    private IntentTest() {
    }

    public final void startService(Context context) {
        Intent intent = new Intent("com.bytedance.privtrust.cpr.MY_SERVICE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.bytedance.privtrust.cpr");
        // Extras must be added before the send call, because the intent's contents are read when
        // it is sent.
        fillIntent(intent);
        context.startService(intent);
    }

    public final void sendBroadcast(Context context) {
        Intent intent = new Intent("com.bytedance.privtrust.cpr.receiver");
        fillIntent(intent);
        context.sendBroadcast(intent);
    }

    /**
     * No new-task flag is set, so the context passed in is expected to be an Activity.
     */
    public final void startActivity(Context context) {
        Intent intent = new Intent("com.bytedance.privtrust.cpr.MAIN");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.bytedance.privtrust.cpr");
        fillIntent(intent);
        context.startActivity(intent);
    }

    /**
     * Adds a string and an int at the top level, plus a nested Bundle under "extra3" that holds a
     * string, a float and a five-element int array.
     */
    public final void fillIntent(Intent intent) {
        intent.putExtra("extra1", "aaaaa");
        intent.putExtra("extra2", 12345);
        Bundle bundle = new Bundle();
        bundle.putString("key1", "sssssssss");
        bundle.putFloat("key2", 123.45f);
        bundle.putIntArray("key3", new int[]{1, 2, 3, 4, 5});
        intent.putExtra("extra3", bundle);
    }
}
