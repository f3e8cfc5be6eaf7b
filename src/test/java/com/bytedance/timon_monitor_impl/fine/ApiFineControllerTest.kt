package com.bytedance.timon_monitor_impl.fine

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.hardware.Sensor
import android.net.Uri
import android.os.IBinder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class ApiFineControllerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** The skip decision the controller gives for a call of [apiId] with [args]: one per parameter unit. */
    private fun skips(apiId: Int, vararg args: Any?): List<Boolean> =
        ApiFineController.extraParametersUnit(apiId, args).map {
            @Suppress("UNCHECKED_CAST")
            ApiFineController.skipEvent(apiId, context, it as Map<String, Any?>)
        }

    @Test
    fun eachAnalyzerDecidesOnItsSampleCall() {
        // BindService: another app's service is kept, the app's own is skipped.
        assertEquals(listOf(false), skips(101401, Intent().setClassName("com.other", "com.other.Svc")))
        assertEquals(listOf(true), skips(101401, Intent().setClassName(context.packageName, "x.Svc")))
        // ContentAuthority and GetContentClient: focus providers only.
        assertEquals(listOf(false), skips(240004, Uri.parse("content://com.android.contacts/data")))
        assertEquals(listOf(true), skips(240017, Uri.parse("content://com.example.own/data")))
        assertEquals(listOf(false), skips(240016, "sms"))
        // PackageInfo: another package is kept, the own one skipped.
        assertEquals(listOf(false, true), skips(101312, "com.other") + skips(101313, context.packageName))
        // PermissionRequest: one unit per permission, none skipped.
        assertEquals(listOf(false, false), skips(102600, arrayOf("android.permission.CAMERA", "android.permission.READ_CONTACTS"), 7))
        // PermissionCheck: harmless permissions are skipped.
        assertEquals(listOf(true, false), skips(102607, "android.permission.INTERNET") + skips(102608, "android.permission.CAMERA"))
        // PermissionResult: one unit per permission with its result.
        assertEquals(mapOf("extra_parameter_permissions" to "android.permission.CAMERA", "extra_parameter_result" to -1),
            ApiFineController.extraParametersUnit(102611, arrayOf(1, arrayOf("android.permission.CAMERA"), intArrayOf(-1))).single())
        // SystemSettings: only the focus keys are kept.
        assertEquals(listOf(false, true), skips(102003, null, "android_id") + skips(102027, null, "screen_brightness"))
        // TeleListen: the event mask is the unit.
        assertEquals(mapOf("extra_parameter_events" to 16),
            ApiFineController.extraParametersUnit(100913, arrayOf(null, 16)).single())
        // GetSensor / RegSensor: the sensor type.
        assertEquals(mapOf("extra_parameter_type" to Sensor.TYPE_ACCELEROMETER),
            ApiFineController.extraParametersUnit(100703, arrayOf(Sensor.TYPE_ACCELEROMETER)).single())
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)
        assertEquals(mapOf("extra_parameter_type" to Sensor.TYPE_GYROSCOPE),
            ApiFineController.extraParametersUnit(100700, arrayOf(sensor, null)).single())
        // RuntimeExec: the app-list command is kept, others skipped.
        assertEquals(listOf(false, true), skips(102900, arrayOf(" pm list packages ", "ls")))
        // GetSystemProperties, MediaMetadata, Exif: focus keys only.
        assertEquals(listOf(false, true), skips(101604, "aliyun_uuid") + skips(101607, "ro.debuggable"))
        assertEquals(listOf(false, true), skips(100023, 23) + skips(100023, 9))
        assertEquals(listOf(false, true), skips(100020, "GPSLatitude") + skips(100022, "Orientation"))
        // An id no analyzer takes has no unit.
        assertTrue(ApiFineController.extraParametersUnit(1, arrayOf("x")).isEmpty())
    }

    @Test
    fun fuseParamsBlanksTheDeniedPermissionOnly() {
        val permissions = arrayOf("android.permission.CAMERA", "android.permission.READ_CONTACTS")
        val fused = ApiFineController.fuseParams(102600, context, arrayOf(permissions, 1),
            mapOf("extra_parameter_permissions" to "android.permission.CAMERA"))
        assertTrue(fused)
        assertArrayEquals(arrayOf("", "android.permission.READ_CONTACTS"), permissions)
        assertFalse(ApiFineController.fuseParams(102600, context, arrayOf(permissions, 1),
            mapOf("extra_parameter_permissions" to "android.permission.RECORD_AUDIO")))
    }

    @Test
    fun fuseParamsDisconnectsADeniedServiceBinding() {
        var disconnected: ComponentName? = null
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
            override fun onServiceDisconnected(name: ComponentName?) { disconnected = name }
        }
        val denied = mapOf("extra_parameter_package_name" to "com.other", "extra_parameter_class_name" to "com.other.Svc")
        assertFalse(ApiFineController.fuseParams(101401, context, arrayOf(Intent(), connection, 1), denied))
        assertEquals(ComponentName("com.other", "com.other.Svc"), disconnected)
    }
}
