package com.bd.mpaas.base;

import android.app.Application;
import android.content.Context;

import com.bytedance.mpaas.app.AppContextHolder;
import com.bytedance.privtrust.sensitive.api.testTool.data.DataManager;

import java.lang.ref.WeakReference;

/** The app's Application: fills AppContextHolder, then runs the start-up tasks in order. */
public class MiddlewareApplication extends Application {
    private static MiddlewareApplication instance;
    private static WeakReference<Context> contextRef = new WeakReference<>(null);

    public static MiddlewareApplication getInstance() {
        return instance;
    }

    public static WeakReference<Context> getContextRef() {
        return contextRef;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        contextRef = new WeakReference<>(this);
        AppContextHolder.init(this, getProcessName());
        DataManager.init(this);
    }
}
