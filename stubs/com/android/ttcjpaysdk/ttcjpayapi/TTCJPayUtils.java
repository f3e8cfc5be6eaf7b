package com.android.ttcjpaysdk.ttcjpayapi;

import android.content.Context;

/**
 * Stand-in for the vendor pay SDK (billing is not rebuilt): init keeps the aid and device id,
 * setServerType picks the environment (1 online, 2 test); no payment is ever made, every order
 * answers unpaid.
 */
public final class TTCJPayUtils {
    private static final TTCJPayUtils INSTANCE = new TTCJPayUtils();
    private volatile String aid;
    private volatile String deviceId;
    private volatile int serverType = 1;

    public static TTCJPayUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String aid, String deviceId) {
        this.aid = aid;
        this.deviceId = deviceId;
    }

    public boolean isInited() {
        return aid != null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public TTCJPayUtils setServerType(int type) {
        serverType = type;
        return this;
    }

    public int getServerType() {
        return serverType;
    }

    public boolean isPaid(String orderId) {
        return false;
    }
}
