package com.bytedance.mpaas.app;

import android.app.Application;
import android.content.Context;

/** Holds the running Application for code that has no Context at hand; filled by the Application. */
public class AppContextHolder {
    public static Application application;
    public static Application sApplication;
    public static Context context;
    public static String sProcessName;

    public static void init(Application app, String processName) {
        application = app;
        sApplication = app;
        context = app;
        sProcessName = processName;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getApplicationContext() {
        return context;
    }
}
