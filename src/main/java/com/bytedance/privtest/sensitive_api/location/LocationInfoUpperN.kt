/*
 * Triggers Android location APIs (NMEA messages, GNSS measurements and GNSS status) on the shared
 * LocationManager, either by a direct call or by reflection. Each public method picks a path from
 * isReflection and hands off to a private companion helper. Each helper passes its arguments to
 * a_2.a and, when the returned pair's first element is true, returns the pair's second element
 * without touching the framework. Otherwise it calls the real method. The GNSS status callback is
 * one shared field, so registerGnssStatusCallback must run before unregisterGnssStatusCallback can
 * remove anything.
 */
package com.bytedance.privtest.sensitive_api.location

import android.content.Context
import android.location.GnssMeasurementsEvent
import android.location.GnssStatus
import android.location.LocationManager
import android.location.OnNmeaMessageListener
import android.os.Build
import android.os.Build.VERSION_CODES
import android.os.Handler

import androidx.annotation.RequiresApi

import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.Executor

/**
 *@Des location manager
 */
class LocationInfoUpperN(private val context: Context) :
    SensitiveAPIModule(context) {

    /**
     * Resolved once when the object is built and used by every direct and reflective call, so all
     * registrations land on the same manager.
     */
    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * One NMEA listener is kept for the object's lifetime, so repeated calls register the same
     * listener instead of adding another one.
     */
    private val mNmeaListener: OnNmeaMessageListener =
        OnNmeaMessageListener { message, timestamp ->
            Utils.makeToast(
                context.applicationContext,
                "Nmea changed. @$timestamp. $message"
            )
        }
    /**
     * Kept in a field so that register and unregister pass the same instance; a new object given
     * to unregister would not match the registered one.
     */
    private val mGnsStatusCallback: GnssStatus.Callback = object : GnssStatus.Callback() {
        // Each override calls super first and then reports a fixed pair of strings through
        // notifyObservers.
        override fun onFirstFix(ttffMillis: Int) {
            super.onFirstFix(ttffMillis)
            notifyObservers(
                "GnssStatus.Callback",
                "onFirstFix"
            )
        }

        // Runs on every satellite update, so observers can receive this pair many times while GNSS
        // is active.
        override fun onSatelliteStatusChanged(status: GnssStatus) {
            super.onSatelliteStatusChanged(status)
            notifyObservers(
                "onSatelliteStatusChanged",
                "status"
            )
        }

        override fun onStarted() {
            super.onStarted()
            notifyObservers(
                "GnssStatus.Callback",
                "onStarted"
            )
        }

        override fun onStopped() {
            super.onStopped()
            notifyObservers(
                "GnssStatus.Callback",
                "onStopped"
            )
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100006,
        invokType = 1,
        methodVal = "addNmeaListener",
        moduleVal = "android.location.LocationManager"
    )
    @RequiresApi(VERSION_CODES.N)
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun addNmeaListener(isReflection: Boolean = false) {
        // Each call registers the same shared listener, so NMEA messages produce one toast each.
        val listener = mNmeaListener
        // Both paths pass a null Handler as the second argument.
        if(!isReflection) {
            addNmeaListenerHooked(locationManager, listener, null)
        } else {
            // getMethod selects the (OnNmeaMessageListener, Handler) overload, and the args array
            // must list its values in that same order.
            invokeMethodHooked(LocationManager::class.java.getMethod("addNmeaListener",
                OnNmeaMessageListener::class.java,
                Handler::class.java), locationManager, arrayOf(listener, null))
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100009,
        invokType = 1,
        methodVal = "registerGnssMeasurementsCallback",
        moduleVal = "android.location.LocationManager"
    )
    @RequiresApi(VERSION_CODES.P)
    fun registerGnssMeasurementsCallback(isReflection: Boolean = false) {
        // A new empty callback is made on each call and no reference is kept, so each call
        // registers another instance that this class cannot later remove.
        val listener: GnssMeasurementsEvent.Callback =
            object : GnssMeasurementsEvent.Callback() {}
        if (!isReflection) {
            // On SDK 28 and 29 the direct path does nothing, because the helper calls the Executor
            // overload, which needs API 30.
            if (Build.VERSION.SDK_INT >= 30) {
                registerGnssMeasurementsCallbackHooked(
                    locationManager,
                    context.mainExecutor,
                    listener
                )
            }
        } else {
            // Looks up the one-parameter overload, which takes only the callback and no executor.
            invokeMethodHooked(LocationManager::class.java.getMethod("registerGnssMeasurementsCallback",
                GnssMeasurementsEvent.Callback::class.java), locationManager, arrayOf(listener))
        }
    }

    @SensitiveAPIAnnotation(
        apiID = -1,
        invokType = 1,
        methodVal = "registerGnssStatusCallback_Up_N",
        moduleVal = "android.location.LocationManager"
    )
    @RequiresApi(VERSION_CODES.N)
    fun registerGnssStatusCallback(isReflection: Boolean = false) {
        // Always passes the shared field, so repeated calls register the same instance.
        registerGnssStatusCallbackHooked(locationManager, mGnsStatusCallback)
    }

    @SensitiveAPIAnnotation(
        apiID = -1,
        invokType = 1,
        methodVal = "unregisterGnssStatusCallback_Up_N",
        moduleVal = "android.location.LocationManager"
    )
    @RequiresApi(VERSION_CODES.N)
    fun unregisterGnssStatusCallback(isReflection: Boolean = false) {
        // Calls the manager directly, with no hooked helper and no a_2.a calls.
        locationManager.unregisterGnssStatusCallback(mGnsStatusCallback)
    }

    companion object {
        // Each helper reports the call to the Helios hook, which may supply the result instead of the real API.
        @RequiresApi(VERSION_CODES.N)
        private fun addNmeaListenerHooked(
            manager: LocationManager,
            listener: OnNmeaMessageListener,
            handler: Handler?
        ): Boolean {
            a_2.a(100006)
            // If the pair's first element is true, its second element is cast to Boolean and
            // returned, and the real addNmeaListener is skipped.
            val pair = a_2.a(manager, arrayOf<Any?>(listener, handler), 100006, "boolean", false, null)
            if (pair.first as Boolean) {
                return pair.second as Boolean
            }
            // Reached only when the pair's first element was false. It gets the same argument
            // array plus a string describing this call site.
            a_2.a(
                null, manager, arrayOf<Any?>(listener, handler), 100006,
                "com_bytedance_privtest_sensitive_api_location_LocationInfoUpperN_android_location_LocationManager_addNmeaListener(Landroid/location/LocationManager;Landroid/location/OnNmeaMessageListener;Landroid/os/Handler;)Z"
            )
            // Returns the framework's result, which addNmeaListener ignores.
            return manager.addNmeaListener(listener, handler)
        }

        @RequiresApi(VERSION_CODES.R)
        private fun registerGnssMeasurementsCallbackHooked(
            manager: LocationManager,
            executor: Executor,
            callback: GnssMeasurementsEvent.Callback
        ): Boolean {
            a_2.a(100009)
            // Same short-circuit as the NMEA helper, with the executor placed before the callback
            // in the argument array.
            val pair = a_2.a(manager, arrayOf<Any?>(executor, callback), 100009, "boolean", false, null)
            if (pair.first as Boolean) {
                return pair.second as Boolean
            }
            a_2.a(
                null, manager, arrayOf<Any?>(executor, callback), 100009,
                "com_bytedance_privtest_sensitive_api_location_LocationInfoUpperN_android_location_LocationManager_registerGnssMeasurementsCallback(Landroid/location/LocationManager;Ljava/util/concurrent/Executor;Landroid/location/GnssMeasurementsEvent\$Callback;)Z"
            )
            // Runs on the executor the caller supplied, which is the main executor in
            // registerGnssMeasurementsCallback.
            return manager.registerGnssMeasurementsCallback(executor, callback)
        }

        @RequiresApi(VERSION_CODES.N)
        private fun registerGnssStatusCallbackHooked(
            manager: LocationManager,
            callback: GnssStatus.Callback
        ): Boolean {
            a_2.a(100011)
            // The pair is checked the same way. The number passed here is 100011, not the -1 from
            // the public method's annotation.
            val pair = a_2.a(manager, arrayOf<Any?>(callback), 100011, "boolean", false, null)
            if (pair.first as Boolean) {
                return pair.second as Boolean
            }
            a_2.a(
                null, manager, arrayOf<Any?>(callback), 100011,
                "com_bytedance_privtest_sensitive_api_location_LocationInfoUpperN_android_location_LocationManager_registerGnssStatusCallback(Landroid/location/LocationManager;Landroid/location/GnssStatus\$Callback;)Z"
            )
            // Only reached when the pair did not short-circuit, so the callback may never actually
            // be registered.
            return manager.registerGnssStatusCallback(callback)
        }

        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        private fun invokeMethodHooked(method: Method, target: Any?, args: Array<Any?>): Any? {
            a_2.a(110000)
            // Unlike the boolean helpers, the target and the argument array are nested in one
            // two-element array, and the call-site string is given before the call.
            val pair = a_2.a(
                method, arrayOf<Any?>(target, args), 110000, "java.lang.Object", true,
                "com_bytedance_privtest_sensitive_api_location_LocationInfoUpperN_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
            )
            // Returns the pair's second element as-is. It may be null and is not cast.
            if (pair.first as Boolean) {
                return pair.second
            }
            // The spread operator unpacks args into invoke's varargs, so each element becomes one
            // parameter of the reflected method. An exception thrown inside it reaches the caller
            // wrapped in InvocationTargetException.
            val result = method.invoke(target, *args)
            // Unlike the boolean helpers, this one has a third a_2.a call after the real
            // invocation, which receives its result.
            a_2.a(
                result, method, arrayOf<Any?>(target, args),
                "com_bytedance_privtest_sensitive_api_location_LocationInfoUpperN_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
            )
            return result
        }
    }
}
