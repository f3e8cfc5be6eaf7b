/*
 * Sets up the Flutter container at start-up. run gathers app identity from AppInfoProvider and
 * device and session IDs from the tracker into a map. It initializes VesselSetup, hands the map
 * and a five-thread pool to VesselManager, and registers the "Boe" bridge module. If the device or
 * install ID is still empty, it registers BdtrackerInstallIdListener so the IDs reach Flutter once
 * the tracker has them.
 */
package com.ss.android.init.tasks

import com.bytedance.mpaas.app.AppContextHolder
import android.text.TextUtils
import com.bytedance.flutter.vessel.VesselManager
import com.bytedance.flutter.vessel.bridge.VesselBridgeManager
import com.bytedance.mpaas.boe.BoeBridge
import com.bytedance.mpaas.app.AppInfoProvider
import com.bytedance.mpaas.applog.IBdtrackerService
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.common.utility.Logger
import com.bytedance.lego.init.InitTask
import vessel.VesselSetup
import java.util.concurrent.Executors

class InitVesselTask : InitTask() {

    override fun run() {
        Logger.info("mPaaSInit", "InitVesselTask", "start init")
        val tracker = ServiceManager.getService(IBdtrackerService::class.java)
        val appInfoProvider = ServiceManager.getService(AppInfoProvider::class.java)
        val appInfoMap = mutableMapOf<String, String>()
        // Both services are used without a null check, so each must be registered before this task
        // runs.
        appInfoMap["appId"] = appInfoProvider.getAid()
        appInfoMap["appName"] = appInfoProvider.getAppName()
        appInfoMap["appVersion"] = appInfoProvider.getVersionName()
        appInfoMap["channel"] = appInfoProvider.getChannel()
        appInfoMap["deviceId"] = tracker.getDeviceId()
        appInfoMap["sessionKey"] = tracker.getSessionKey()
        appInfoMap["installId"] = tracker.getInstallId()
        appInfoMap["updateVersionCode"] = appInfoProvider.getUpdateVersionCode()
        VesselSetup.init(AppContextHolder.sApplication)
        // This single five-thread pool is wrapped by VesselThreadPoolGetter as the CPU, IO and
        // serial executor alike.
        val executor = Executors.newFixedThreadPool(5)
        VesselManager.getInstance()
                .initVessel(VesselInitParams(appInfoMap, executor))
                .initEngine(null)
                .withPanelInfo(null, null)
                .withAttachDartPackageInfo(true)
        // The host's own bridge module: "Boe.isBoe", "Boe.setBoeEnv", ...
        VesselBridgeManager.register("Boe", BoeBridge::class.java)
        // When either ID is empty here, the map already handed over holds that empty value, and
        // the listener later delivers the real IDs.
        if (TextUtils.isEmpty(tracker.getDeviceId())
                || TextUtils.isEmpty(tracker.getInstallId())) {
            //注册监听，等待iid返回
            tracker.registerDataListener(BdtrackerInstallIdListener(tracker))
        }
        Logger.info("mPaaSInit", "InitVesselTask", "end init")
    }

}
