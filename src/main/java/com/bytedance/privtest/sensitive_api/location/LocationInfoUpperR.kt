/*
 * Wraps LocationManager location and GNSS calls so that each one can be made either directly or
 * through Java reflection, depending on the isReflect flag. getCurrentLocation and the four
 * registration methods first pass permissionNeeded to Utils.checkPermission and return silently if
 * it fails. Results appear as toasts: popLocationInfo formats a one-shot fix, and the shared
 * antenna and status callbacks toast on their events. setProvider must store an enabled provider
 * before getCurrentLocation is called. The context has to be an AppCompatActivity, because each
 * request casts it to get the main executor on which callbacks run.
 */
package com.bytedance.privtest.sensitive_api.location

import android.content.Context
import android.location.GnssAntennaInfo
import android.location.GnssMeasurementsEvent
import android.location.GnssNavigationMessage
import android.location.GnssStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.HandlerThread
import android.os.Looper
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

import java.util.concurrent.Executor
import java.util.function.Consumer

class LocationInfoUpperR(val context: Context) : SensitiveAPIModule(context) {
    /**
     * Coarse and fine location are checked together before any location or GNSS request.
     */
    private val permissionNeeded = arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION)
    private val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(it: Location) {
            popLocationInfo(it, "Location listener")
        }

    }
    /**
     * Receives the single result of getCurrentLocation, which can be null when no fix is
     * available; popLocationInfo reports that case instead of failing.
     */
    private val locationUpdateConsumer = object : Consumer<Location?> {
        override fun accept(it: Location?) {
            popLocationInfo(it, "Update consumer")
        }
    }
    /**
     * One listener and one status callback are kept for the object's lifetime, so repeated calls
     * register the same ones instead of adding more.
     */
    private val antennaListener = object : GnssAntennaInfo.Listener {
        override fun onGnssAntennaInfoReceived(antennaInfos: MutableList<GnssAntennaInfo>) {
            Utils.makeToast(context, "Antenna info change.")
        }
    }
    /**
     * Only start and stop produce a toast; satellite status updates and the time to first fix are
     * received and ignored.
     */
    private val statusCallback = object : GnssStatus.Callback() {
        override fun onSatelliteStatusChanged(status: GnssStatus) {}
        override fun onStarted() {
            Toast.makeText(context, "GNSS Callback Start", Toast.LENGTH_SHORT).show()
        }

        override fun onStopped() {
            Toast.makeText(context, "GNSS Callback Stopped", Toast.LENGTH_SHORT).show()
        }

        override fun onFirstFix(ttffMillis: Int) {}
    }

    /**
     * Kotlin throws UninitializedPropertyAccessException if this is read before setProvider has
     * assigned it, so getCurrentLocation depends on that call order.
     */
    private lateinit var mProvider: String

    @SensitiveAPIAnnotation(apiID = -1, methodVal = "allProviders", moduleVal = "android.location.LocationManager", invokType = 1)
    fun getAllProviders(isReflect: Boolean = false) : List<String>{
        // No permission check is made here, and isReflect has no effect; the list names every
        // provider the manager knows, enabled or not.
        return locationManager.allProviders
    }

    /* 获取当前位置 */
    @RequiresApi(Build.VERSION_CODES.R)
    @SensitiveAPIAnnotation(apiID = 100004, invokType = 1, methodVal = "getCurrentLocation", moduleVal = "android.location.LocationManager")
    fun getCurrentLocation(isReflect: Boolean = false) {
        // The cast throws ClassCastException when the module was built with a Context that is not
        // an activity, so the permission check needs that context type.
        if(!Utils.checkPermission(this.context as AppCompatActivity, permissionNeeded)){
            return
        }
        if (!isReflect) {
            // With a null CancellationSignal the request cannot be cancelled from this code; the
            // consumer is called once, on the main thread.
            locationManager.getCurrentLocation(mProvider, null,
                    (this.context as AppCompatActivity).mainExecutor, locationUpdateConsumer)
        } else {
            // The overload is looked up by its exact four parameter types; the raw Consumer class
            // matches the generic parameter because of type erasure.
            LocationManager::class.java.getMethod("getCurrentLocation", String::class.java,
                    CancellationSignal::class.java, Executor::class.java, Consumer::class.java)
                    .invoke(locationManager, mProvider, null,
                            (this.context as AppCompatActivity).mainExecutor, locationUpdateConsumer)
        }

    }

    fun popLocationInfo(location: Location?, invokedApproach: String) {
        // For a fix at 1.5, 2.0 the text becomes "Invoked by Update consumer", a newline,
        // "Latitude: 1.5", a newline and "Longitude: 2.0"; trimIndent drops the blank first and
        // last lines of the raw string and its shared indentation.
        var status = "Invoked by $invokedApproach\n"
        status += if (location != null) {
            """
                Latitude: ${location.latitude}
                Longitude: ${location.longitude}
                """.trimIndent()
        } else {
            "Failed. Location is null"
        }
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show()
    }


    /* 注册GNSS卫星天线状态回调，查询GNSS卫星天线增益 */
    @RequiresApi(Build.VERSION_CODES.R)
    @SensitiveAPIAnnotation(apiID = 100008, invokType = 1, methodVal = "registerAntennaInfoListener", moduleVal = "android.location.LocationManager")
    fun registerAntennaInfoListener(isReflect: Boolean = false) {
        if(!Utils.checkPermission(this.context as AppCompatActivity, permissionNeeded)){
            return
        }
        if(!isReflect){
            locationManager.registerAntennaInfoListener((context as AppCompatActivity).mainExecutor, antennaListener)
        } else {
            LocationManager::class.java.getMethod("registerAntennaInfoListener",
                    Executor::class.java, GnssAntennaInfo.Listener::class.java).invoke(
                    locationManager, (context as AppCompatActivity).mainExecutor, antennaListener
            )
        }
    }

    /* 注册GNSS测量值回调，查询GNSS原始测量数据 */
    @RequiresApi(Build.VERSION_CODES.P)
    @SensitiveAPIAnnotation(apiID = 100009, invokType = 1, methodVal = "registerGnssMeasurementsCallback", moduleVal = "android.location.LocationManager")
    fun registerGnssMeasurementsCallback(isReflect: Boolean = false) {
        if(!Utils.checkPermission(this.context as AppCompatActivity, permissionNeeded)){
            return
        }
            // A new callback object is created on each call, so repeated calls register separate
            // callbacks, unlike the shared antenna and status objects; it does nothing beyond the
            // superclass method.
            val measurementsCallback: GnssMeasurementsEvent.Callback =
                object : GnssMeasurementsEvent.Callback() {
                    override fun onGnssMeasurementsReceived(eventArgs: GnssMeasurementsEvent?) {
                        super.onGnssMeasurementsReceived(eventArgs)
                    }
                }
        if(!isReflect) {
            locationManager.registerGnssMeasurementsCallback(
                    (context as AppCompatActivity).mainExecutor, measurementsCallback
            )
        } else {
            LocationManager::class.java.getMethod("registerGnssMeasurementsCallback",
                    Executor::class.java, GnssMeasurementsEvent.Callback::class.java).invoke(
                    locationManager, (context as AppCompatActivity).mainExecutor, measurementsCallback
            )
        }
    }

    /* 注册GNSS卫星导航消息回调，查询GNSS卫星导航文件 */
    @RequiresApi(Build.VERSION_CODES.R)
    @SensitiveAPIAnnotation(apiID = 100010, invokType = 1, methodVal = "registerGnssNavigationMessageCallback", moduleVal = "android.location.LocationManager")
    fun registerGnssNavigationMessageCallback(isReflect: Boolean = false) {
        if(!Utils.checkPermission(this.context as AppCompatActivity, permissionNeeded)){
            return
        }
        // As with the measurements callback, each call builds and registers a distinct object that
        // only defers to the superclass.
        val navigationMessageCallback = object : GnssNavigationMessage.Callback() {
            override fun onGnssNavigationMessageReceived(event: GnssNavigationMessage?) {
                super.onGnssNavigationMessageReceived(event)
            }
        }
        if(!isReflect) {
            locationManager.registerGnssNavigationMessageCallback(
                    (context as AppCompatActivity).mainExecutor, navigationMessageCallback
            )
        } else {
            LocationManager::class.java.getMethod("registerGnssNavigationMessageCallback",
                    Executor::class.java, GnssNavigationMessage.Callback::class.java).invoke(
                    locationManager, (context as AppCompatActivity).mainExecutor, navigationMessageCallback
            )
        }
    }

    /* 注册GNSS状态回调，查询GNSS状态 */
    @RequiresApi(Build.VERSION_CODES.R)
    @SensitiveAPIAnnotation(apiID = 100011, invokType = 1, methodVal = "registerGnssStatusCallback", moduleVal = "android.location.LocationManager")
    fun registerGnssStatusCallback(isReflect: Boolean = false) {
        if(!Utils.checkPermission(this.context as AppCompatActivity, permissionNeeded)){
            return
        }
        if(!isReflect){
            // Registers the shared statusCallback, so its start and stop toasts appear on the main
            // thread.
            locationManager.registerGnssStatusCallback(
                    (context as AppCompatActivity).mainExecutor, statusCallback
            )
        } else {
            LocationManager::class.java.getMethod("registerGnssStatusCallback",
                    Executor::class.java, GnssStatus.Callback::class.java).invoke(
                    locationManager, (context as AppCompatActivity).mainExecutor, statusCallback
            )
        }
    }



    /**
     * Property initializers and init blocks run in declaration order, so this thread already
     * exists when the init block below starts it.
     */
    private val locationHandlerThread = HandlerThread("Testing handlerThread")
    private val locationHandler: Looper

    init {
        locationHandlerThread.start()
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // value assigned here is non-null.
        locationHandler = locationHandlerThread.looper
    }

    /**
     * For example, "gps" when enabled yields "set provider gps" and is stored; when disabled it
     * yields "gps is disable!", and mProvider keeps its earlier value or stays unset.
     */
    fun setProvider(provider: String) {
        var status = provider
        if (locationManager.isProviderEnabled(provider)) {
            status = "set provider $status"
            mProvider = provider
        } else {
            status += " is disable!"

        }
        // Observers get the outcome under this fixed tag whether or not the provider was accepted.
        notifyObservers("LocationInfoUpperR-setProvider", status)
    }

}
