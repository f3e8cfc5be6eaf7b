/*
 * Marks the Vessel module as ready and, when privacy consent already exists, passes it on to
 * settings and to Flutter.
 */
package com.ss.android.init.tasks;

import android.util.Log;

import com.bytedance.flutter.vessel.bridge.event.VesselEventCenter;

import com.bytedance.mpaas.app.PrivacyUtils;

import com.bytedance.news.common.settings.SettingsManager;

import com.bytedance.lego.init.InitTask;

//等待Vessel模块初始化的任务
public class WaitVesselInitTask extends InitTask {
    @Override
    public void run() {
        // The ready flag is set first and stays set whether or not consent has been given.
        PrivacyUtils.setVesselReady(true);
        if (PrivacyUtils.isAgreed()) {
            Log.e("PrivacyUtils", "WaitVesselInitTask 2");
            SettingsManager.setPrivacyAgreed(true);
            // The event carries no payload; Flutter receives only the name
            // "AppTool.onPrivacyAgree".
            VesselEventCenter.postEventToFlutter(null, "AppTool.onPrivacyAgree", null);
        }
    }
}
