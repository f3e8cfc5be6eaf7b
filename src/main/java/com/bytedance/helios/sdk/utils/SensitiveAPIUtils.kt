package com.bytedance.helios.sdk.utils

import com.bytedance.helios.sdk.DetectionManager
import com.bytedance.helios.sdk.detector.ApiConfig

/**
 * Lookups of the sensitive-api table: the config of an id and, for reflective calls, the id of
 * a method named "owner.Class.method".
 */
object SensitiveAPIUtils {
    @JvmStatic
    fun getConfig(id: Int): ApiConfig? = DetectionManager.getApiConfig(id)

    /** The id when the table knows it, else null. */
    @JvmStatic
    fun getValidId(id: Int?): Int? = id?.takeIf { getConfig(it) != null }

    /** "owner.Class.method" of an api id the table names, else null. */
    @JvmStatic
    fun apiNameOf(id: Int): String? = apiNames[id]

    private val apiNames: Map<Int, String> by lazy {
        HashMap<Int, String>().also { names -> sensitiveAPIMap.forEach { (name, id) -> names.putIfAbsent(id, name) } }
    }

    @JvmStatic
    val sensitiveAPIMap: Map<String, Int> = mapOf(
        "android.location.LocationManager.getLastKnownLocation" to 100000,
        "android.location.LocationManager.requestLocationUpdates" to 100001,
        "android.location.LocationManager.requestSingleUpdate" to 100002,
        "android.location.LocationManager.getCurrentLocation" to 100004,
        "android.location.LocationManager.addGpsStatusListener" to 100005,
        "android.location.LocationManager.addNmeaListener" to 100006,
        "android.location.LocationManager.addProximityAlert" to 100007,
        "android.location.LocationManager.registerGnssStatusCallback" to 100011,
        "android.location.LocationManager.getProviders" to 100013,
        "android.bluetooth.BluetoothDevice.getAddress" to 100014,
        "android.bluetooth.BluetoothAdapter.getAddress" to 100015,
        "android.bluetooth.BluetoothAdapter.getBondedDevices" to 100017,
        "android.bluetooth.BluetoothAdapter.startDiscovery" to 100018,
        "android.hardware.Camera.open" to 100100,
        "android.hardware.camera2.CameraManager.openCamera" to 100206,
        "android.media.AudioRecord.startRecording" to 100400,
        "android.media.MediaRecorder.start" to 100502,
        "android.hardware.SensorManager.registerListener" to 100700,
        "android.hardware.SensorManager.getSensorList" to 100702,
        "android.hardware.SensorManager.getDefaultSensor" to 100703,
        "android.telephony.TelephonyManager.getCellLocation" to 100900,
        "android.telephony.TelephonyManager.getAllCellInfo" to 100909,
        "android.telephony.TelephonyManager.requestCellInfoUpdate" to 100910,
        "android.telephony.TelephonyManager.listen" to 100913,
        "android.net.wifi.WifiInfo.getSSID" to 101000,
        "android.net.wifi.WifiManager.getConfiguredNetworks" to 101001,
        "android.net.wifi.WifiInfo.getBSSID" to 101100,
        "android.os.Build.getSerial" to 101200,
        "android.app.ActivityManager.getRecentTasks" to 101300,
        "android.app.ActivityManager.getRunningTasks" to 101301,
        "android.app.ActivityManager.getRunningServices" to 101302,
        "android.app.ActivityManager.getRunningAppProcesses" to 101303,
        "android.content.pm.PackageManager.getInstalledApplications" to 101304,
        "android.content.pm.PackageManager.getInstalledPackages" to 101309,
        "android.content.pm.PackageManager.getPackagesForUid" to 101310,
        "android.content.pm.PackageManager.queryIntentActivities" to 101311,
        "android.telephony.TelephonyManager.getSimSerialNumber" to 101400,
        "android.telephony.TelephonyManager.getDeviceId" to 101600,
        "android.telephony.TelephonyManager.getImei" to 101601,
        "android.telephony.TelephonyManager.getMeid" to 101602,
        "android.net.wifi.WifiInfo.getMacAddress" to 101700,
        "java.net.NetworkInterface.getHardwareAddress" to 101701,
        "android.content.ClipboardManager.clearPrimaryClip" to 101800,
        "android.content.ClipboardManager.addPrimaryClipChangedListener" to 101801,
        "android.content.ClipboardManager.removePrimaryClipChangedListener" to 101802,
        "android.content.ClipboardManager.getPrimaryClip" to 101803,
        "android.content.ClipboardManager.getText" to 101804,
        "android.content.ClipboardManager.hasPrimaryClip" to 101805,
        "android.content.ClipboardManager.hasText" to 101806,
        "android.content.ClipboardManager.setPrimaryClip" to 101807,
        "android.content.ClipboardManager.setText" to 101808,
        "android.content.ClipboardManager.getPrimaryClipDescription" to 101809,
        "android.telephony.TelephonyManager.getSubscriberId" to 101900,
        "android.telephony.TelephonyManager.getLine1Number" to 102000,
        "android.telephony.TelephonyManager.getVoiceMailNumber" to 102001,
        "android.telephony.TelephonyManager.getDeviceSoftwareVersion" to 102015,
        "android.media.projection.MediaProjectionManager.createScreenCaptureIntent" to 102100,
        "android.media.projection.MediaProjectionManager.getMediaProjection" to 102101,
        "android.media.projection.MediaProjection.stop" to 102102,
        "android.net.wifi.WifiManager.getScanResults" to 102300,
        "android.net.wifi.WifiManager.getConnectionInfo" to 102301,
        "android.net.wifi.WifiManager.startScan" to 102302,
        "java.net.InetAddress.getHostAddress" to 102400,
        "android.net.wifi.WifiInfo.getIpAddress" to 102401,
        "android.accounts.AccountManager.getAccounts" to 102500,
        "android.accounts.AccountManager.getAccountsByType" to 102501,
        "android.accounts.AccountManager.getAccountsByTypeAndFeatures" to 102502,
        "android.app.Activity.requestPermissions" to 102600,
        "java.lang.Runtime.exec" to 102900,
        "android.content.ContentResolver.query" to 240004,
        "android.location.LocationManager.registerAntennaInfoListener" to 100008,
        "android.location.LocationManager.registerGnssMeasurementsCallback" to 100009,
        "android.location.LocationManager.registerGnssNavigationMessageCallback" to 100010,
        "android.hardware.SensorManager.unregisterListener" to 100701,
        "android.content.Context.startActivity" to 210001,
        "android.content.Context.startActivities" to 210002,
        "android.app.Activity.startActivityIfNeeded" to 210003,
        "android.app.Activity.startActivityForResult" to 210006,
        "android.app.Activity.startActivityFromFragment" to 210008,
        "android.content.Context.startService" to 220001,
        "android.content.Context.startForegroundService" to 220003,
        "android.content.Context.bindService" to 220005,
        "android.content.Context.bindServiceAsUser" to 220006,
        "android.content.Context.bindIsolatedService" to 220007,
        "android.content.Context.sendBroadcast" to 230001,
        "android.content.Context.sendBroadcastAsUser" to 230002,
        "android.content.Context.sendOrderedBroadcast" to 230003,
        "android.content.Context.sendOrderedBroadcastAsUser" to 230004,
        "android.content.Context.sendStickyBroadcast" to 230005,
        "android.content.Context.sendStickyBroadcastAsUser" to 230006,
        "android.content.Context.sendStickyOrderedBroadcast" to 230007,
        "android.content.Context.sendStickyOrderedBroadcastAsUser" to 230008,
        "android.content.ContentResolver.call" to 240001,
        "android.content.ContentResolver.delete" to 240002,
        "android.content.ContentResolver.insert" to 240003,
        "android.content.ContentResolver.refresh" to 240005,
        "android.content.ContentResolver.update" to 240006,
        "android.content.ContentResolver.canonicalize" to 240007,
        "android.content.ContentResolver.uncanonicalize" to 240008,
        "android.content.ContentResolver.bulkInsert" to 240009,
        "android.content.ContentResolver.openFile" to 240010,
        "android.content.ContentResolver.openAssetFile" to 240011,
        "android.content.ContentResolver.openInputStream" to 240012,
        "android.content.ContentResolver.openOutputStream" to 240013,
        "android.content.ContentResolver.openAssetFileDescriptor" to 240014,
        "android.content.ContentResolver.openTypedAssetFile" to 240016,
        "android.content.ContentResolver.openTypedAssetFileDescriptor" to 240017
    )
}
