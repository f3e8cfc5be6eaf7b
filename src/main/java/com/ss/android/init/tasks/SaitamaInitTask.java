/*
 * Initialises the Saitama tool only in debuggable builds on the test channel, and swallows any
 * exception it throws so the task itself does not fail.
 */
package com.ss.android.init.tasks;

import com.bytedance.mpaas.app.AppFlags;

import android.content.Context;

import com.bd.mpaas.base.MiddlewareApplication;
import com.bytedance.flutter.vessel.VesselEnvironment;

import saitama.SaitamaInitializer;

import com.bytedance.lego.init.InitTask;

public class SaitamaInitTask extends InitTask {

    @Override
    public void run() {
        // Both flags must be true: a debuggable build on any other channel skips init.
        if (AppFlags.debuggable && VesselEnvironment.isTestChannel()) {
            Context context = MiddlewareApplication.getContextRef().get();
            try {
                SaitamaInitializer.init(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
