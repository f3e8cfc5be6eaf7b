/*
 * A one-shot listener: on its first data callback it publishes the tracker's install and device
 * IDs to the Flutter container's common app info and as an "AppTool.onDidIidReceive" event, then
 * unregisters itself.
 */
package com.ss.android.init.tasks

import com.bytedance.flutter.vessel.VesselEnvironment
import com.bytedance.flutter.vessel.bridge.VesselBridgeManager
import com.bytedance.mpaas.applog.IBdtrackerService
import com.google.gson.JsonObject
import com.bytedance.mpaas.applog.DataListener

import java.util.HashMap

class BdtrackerInstallIdListener(private val bdtracker: IBdtrackerService) : DataListener {

    /**
     * Both arguments are ignored; the IDs are read from the tracker at the moment of the callback.
     */
    override fun onReceive(s: String?, s1: String?) {
        val map = HashMap<String, String?>()
        map.put("installId", bdtracker.getInstallId())
        map.put("deviceId", bdtracker.getDeviceId())
        VesselEnvironment.addCommonAppInfo(map)
        val json = JsonObject()
        json.addProperty("installId", bdtracker.getInstallId())
        json.addProperty("deviceId", bdtracker.getDeviceId())
        VesselBridgeManager.postEventToFlutter(null, "AppTool.onDidIidReceive", json)
        bdtracker.unregisterDataListener(this)
    }
}
