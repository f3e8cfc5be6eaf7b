package com.ss.android.update;

import android.app.Application;

/** Stand-in for the update SDK's strategy: the app, whether to check automatically, and the check mode. */
public class UpdateStrategyInfo {
    public Application application;
    public boolean autoCheck;
    public int checkMode;
}
