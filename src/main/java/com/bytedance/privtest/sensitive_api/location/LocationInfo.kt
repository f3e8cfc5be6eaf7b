package com.bytedance.privtest.sensitive_api.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

/**
 * Location test module for every SDK level: last known location, updates, GPS status, proximity
 * alert, providers and the WebView geolocation prompt. Each platform call goes through the Helios
 * hook entry, which may answer it instead of the platform.
 */
@SuppressLint("MissingPermission")
class LocationInfo(private val context: Context) : SensitiveAPIModule(context) {

    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val permissionNeeded = arrayOf(
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.ACCESS_FINE_LOCATION
    )

    /** One listener for the object's lifetime, so removeUpdateListener removes what was added. */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            notifyObservers("onLocationChanged", location.toString())
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    private val gpsStatusListener = GpsStatus.Listener { event ->
        notifyObservers("GpsStatus.Listener", event)
    }

    /** Permissions are checked only when the module runs inside a screen. */
    private fun permitted(): Boolean =
        context !is AppCompatActivity || Utils.checkPermission(context, permissionNeeded)

    @SensitiveAPIAnnotation(apiID = 100000, invokType = 1, methodVal = "getLastKnownLocation", moduleVal = "android.location.LocationManager")
    fun getLastKnownLocation(reflect: Boolean = false): Location? {
        if (!permitted()) return null
        val location = if (!reflect) {
            com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_getLastKnownLocation(locationManager, LocationManager.GPS_PROVIDER)
        } else {
            LocationManager::class.java.getMethod("getLastKnownLocation", String::class.java)
                .invoke(locationManager, LocationManager.GPS_PROVIDER) as Location?
        }
        notifyObservers("getLastKnownLocation", location.toString())
        return location
    }

    @SensitiveAPIAnnotation(apiID = 100001, invokType = 1, methodVal = "requestLocationUpdates", moduleVal = "android.location.LocationManager")
    fun requestLocationUpdates(reflect: Boolean = false) {
        if (!permitted()) return
        com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_requestLocationUpdates(locationManager, LocationManager.GPS_PROVIDER, locationListener)
        notifyObservers("requestLocationUpdates", LocationManager.GPS_PROVIDER)
    }

    @SensitiveAPIAnnotation(apiID = 100002, invokType = 1, methodVal = "requestSingleUpdate", moduleVal = "android.location.LocationManager")
    fun requestSingleUpdate(reflect: Boolean = false) {
        if (!permitted()) return
        com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_requestSingleUpdate(locationManager, LocationManager.GPS_PROVIDER, locationListener)
        notifyObservers("requestSingleUpdate", LocationManager.GPS_PROVIDER)
    }

    @SensitiveAPIAnnotation(apiID = 100005, invokType = 1, methodVal = "addGpsStatusListener", moduleVal = "android.location.LocationManager")
    fun addGPSStatusListener(reflect: Boolean = false) {
        if (!permitted()) return
        val added = com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_addGpsStatusListener(locationManager, gpsStatusListener)
        notifyObservers("addGpsStatusListener", added)
    }

    @SensitiveAPIAnnotation(apiID = 100007, invokType = 1, methodVal = "addProximityAlert", moduleVal = "android.location.LocationManager")
    fun addProximityAlert(reflect: Boolean = false) {
        if (!permitted()) return
        val intent = android.app.PendingIntent.getBroadcast(context, 0,
            android.content.Intent("com.bytedance.privtest.PROXIMITY").setPackage(context.packageName), android.app.PendingIntent.FLAG_MUTABLE)
        com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_addProximityAlert(locationManager, 39.9, 116.4, 100f, -1L, intent)
        notifyObservers("addProximityAlert", "39.9, 116.4")
    }

    @SensitiveAPIAnnotation(apiID = 100013, invokType = 2, methodVal = "getProviders", moduleVal = "android.location.LocationManager")
    fun getProviders(reflect: Boolean = false, enabledOnly: Boolean): List<String> {
        @Suppress("UNCHECKED_CAST")
        return if (!reflect) {
            com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_getProviders(locationManager, enabledOnly)
        } else {
            LocationManager::class.java.getMethod("getProviders", Boolean::class.javaPrimitiveType)
                .invoke(locationManager, enabledOnly) as List<String>
        }
    }

    fun removeUpdateListener() {
        locationManager.removeUpdates(locationListener)
        try {
            @Suppress("DEPRECATION")
            locationManager.removeGpsStatusListener(gpsStatusListener)
        } catch (e: RuntimeException) {
            // Gone from the platform since API 31.
        }
        notifyObservers("removeUpdates", "done")
    }

    /** The page asks for the position; the prompt is answered through the hooked callback. */
    @SuppressLint("SetJavaScriptEnabled")
    fun webViewLocationTesting(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.setGeolocationEnabled(true)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                a_2.a(100003)
                notifyObservers("onGeolocationPermissionsShowPrompt", origin)
                if (callback != null) {
                    com_bytedance_privtest_sensitive_api_location_LocationInfo_android_webkit_GeolocationPermissions_Callback_invoke(callback, origin, true, false)
                }
            }
        }
        webView.loadData(
            "<html><body><script>navigator.geolocation.getCurrentPosition(function(p){document.body.innerText=p.coords.latitude+','+p.coords.longitude;});</script></body></html>",
            "text/html", "utf-8"
        )
    }

    // Each call reports to the Helios hook entry, which may supply the result itself.
    companion object {
        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_getLastKnownLocation(manager: LocationManager, provider: String): Location? {
            a_2.a(100000)
            val pair = a_2.a(manager, arrayOf<Any?>(provider), 100000, "android.location.Location", false, null)
            if (pair.first as Boolean) {
                return pair.second as Location?
            }
            val location = manager.getLastKnownLocation(provider)
            a_2.a(location, manager, arrayOf<Any?>(provider), 100000,
                "com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_getLastKnownLocation(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/Location;")
            return location
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_requestLocationUpdates(manager: LocationManager, provider: String, listener: LocationListener) {
            a_2.a(100001)
            if (a_2.a(manager, arrayOf<Any?>(provider, 1000L, 0f, listener), 100001, "void", false, null).first as Boolean) {
                return
            }
            manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper())
            a_2.a(null, manager, arrayOf<Any?>(provider, 1000L, 0f, listener), 100001,
                "com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_requestLocationUpdates(Landroid/location/LocationManager;Ljava/lang/String;Landroid/location/LocationListener;)V")
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_requestSingleUpdate(manager: LocationManager, provider: String, listener: LocationListener) {
            a_2.a(100002)
            if (a_2.a(manager, arrayOf<Any?>(provider, listener), 100002, "void", false, null).first as Boolean) {
                return
            }
            @Suppress("DEPRECATION")
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
            a_2.a(null, manager, arrayOf<Any?>(provider, listener), 100002,
                "com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_requestSingleUpdate(Landroid/location/LocationManager;Ljava/lang/String;Landroid/location/LocationListener;)V")
        }

        @JvmStatic
        @Suppress("DEPRECATION")
        private fun com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_addGpsStatusListener(manager: LocationManager, listener: GpsStatus.Listener): Boolean {
            a_2.a(100005)
            val pair = a_2.a(manager, arrayOf<Any?>(listener), 100005, "boolean", false, null)
            if (pair.first as Boolean) {
                return pair.second as Boolean
            }
            val added = try {
                manager.addGpsStatusListener(listener)
            } catch (e: RuntimeException) {
                // Gone from the platform since API 31.
                false
            }
            a_2.a(added, manager, arrayOf<Any?>(listener), 100005,
                "com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_addGpsStatusListener(Landroid/location/LocationManager;Landroid/location/GpsStatus\$Listener;)Z")
            return added
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_addProximityAlert(manager: LocationManager, latitude: Double, longitude: Double, radius: Float, expiration: Long, intent: android.app.PendingIntent) {
            a_2.a(100007)
            if (a_2.a(manager, arrayOf<Any?>(latitude, longitude, radius, expiration, intent), 100007, "void", false, null).first as Boolean) {
                return
            }
            manager.addProximityAlert(latitude, longitude, radius, expiration, intent)
            a_2.a(null, manager, arrayOf<Any?>(latitude, longitude, radius, expiration, intent), 100007,
                "com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_addProximityAlert(Landroid/location/LocationManager;DDFJLandroid/app/PendingIntent;)V")
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_getProviders(manager: LocationManager, enabledOnly: Boolean): List<String> {
            a_2.a(100013)
            val pair = a_2.a(manager, arrayOf<Any?>(enabledOnly), 100013, "java.util.List", false, null)
            if (pair.first as Boolean) {
                @Suppress("UNCHECKED_CAST")
                return (pair.second as List<String>?) ?: emptyList()
            }
            val providers = manager.getProviders(enabledOnly)
            a_2.a(providers, manager, arrayOf<Any?>(enabledOnly), 100013,
                "com_bytedance_privtest_sensitive_api_location_LocationInfo_android_location_LocationManager_getProviders(Landroid/location/LocationManager;Z)Ljava/util/List;")
            return providers
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_location_LocationInfo_android_webkit_GeolocationPermissions_Callback_invoke(callback: GeolocationPermissions.Callback, origin: String?, allow: Boolean, retain: Boolean) {
            a_2.a(100012)
            if (a_2.a(callback, arrayOf<Any?>(origin, allow, retain), 100012, "void", false, null).first as Boolean) {
                return
            }
            callback.invoke(origin, allow, retain)
            a_2.a(null, callback, arrayOf<Any?>(origin, allow, retain), 100012,
                "com_bytedance_privtest_sensitive_api_location_LocationInfo_android_webkit_GeolocationPermissions_Callback_invoke(Landroid/webkit/GeolocationPermissions\$Callback;Ljava/lang/String;ZZ)V")
        }
    }
}
