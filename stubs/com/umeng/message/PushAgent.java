package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the vendor push SDK's agent. The vendor's push servers are not rebuilt: register,
 * enable and disable keep the callbacks, and the vendor's answer comes back as a result intent
 * ("com.umeng.message.action", extra cmd) to UmengMessageCallbackHandlerService, which calls them.
 */
public class PushAgent {
    private static PushAgent instance;
    private IUmengRegisterCallback registerCallback;
    private IUmengCallback callback;
    private boolean channelEnabled = true;
    private Class<?> pushIntentServiceClass;
    private boolean appStarted;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public synchronized IUmengRegisterCallback getRegisterCallback() {
        return registerCallback;
    }

    public synchronized IUmengCallback getCallback() {
        return callback;
    }

    public synchronized void setChannelEnable(boolean enable) {
        channelEnabled = enable;
    }

    public synchronized boolean isChannelEnabled() {
        return channelEnabled;
    }

    public synchronized void setPushIntentServiceClass(Class<?> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    public synchronized Class<?> getPushIntentServiceClass() {
        return pushIntentServiceClass;
    }

    public synchronized void register(IUmengRegisterCallback cb) {
        registerCallback = cb;
    }

    public synchronized void enable(IUmengCallback cb) {
        callback = cb;
    }

    public synchronized void disable(IUmengCallback cb) {
        callback = cb;
    }

    public synchronized void onAppStart() {
        appStarted = true;
    }

    public synchronized boolean isAppStarted() {
        return appStarted;
    }
}
