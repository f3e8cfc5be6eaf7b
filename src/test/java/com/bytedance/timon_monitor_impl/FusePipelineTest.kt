package com.bytedance.timon_monitor_impl

import android.content.pm.PackageInfo
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.mpaas.app.PrivacyUtils
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.foundation.interfaces.UploadCallback
import com.bytedance.timonbase.TMEnv
import com.ss.android.init.tasks.TimonInitTask
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FusePipelineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val applogs = mutableListOf<String>()
    private val savedLogger = TimonFoundation.logger

    @Before
    fun setUp() {
        TMEnv.application = app
        TimonFoundation.logger = object : TimonFoundation.Logger by savedLogger {
            override fun i(tag: String, msg: String, tr: Throwable?) {
                if (msg.startsWith("applog timon_pipeline_apm")) applogs.add(msg)
            }
            override fun upload(startTime: Long, endTime: Long, scene: String, callback: UploadCallback) {}
        }
        // The app's start registers its fuse host once the user agreed; consent is then withdrawn,
        // so the systems act as before consent.
        PrivacyUtils.setAgreed(true)
        TimonInitTask().run()
        PrivacyUtils.setAgreed(false)
    }

    @After
    fun tearDown() {
        TimonFoundation.logger = savedLogger
        TMEnv.enableReadPhoneStateDowngrade = false
        TMEnv.enableRunningProcessDowngrade = false
    }

    private fun call(id: Int, method: String, target: Any?, vararg args: Any?) =
        HeliosApiHook().preInvoke(id, "a/b/Api", method, target, arrayOf(*args), "java.lang.Object", ExtraInfo(false, "()"))

    @Test
    fun theReadPhoneStateDowngradeBlocksAndStripsWithItsApmFields() {
        assertFalse(call(101600, "getDeviceId", null).isIntercept)
        TMEnv.enableReadPhoneStateDowngrade = true
        val blocked = call(101600, "getDeviceId", null)
        assertTrue(blocked.isIntercept)
        assertNull(blocked.returnValue)
        val apm = applogs.last { it.contains("TimonFusePipeline") }
        assertTrue(apm, apm.contains("\"is_intercept\":1") && apm.contains("\"fuse_system\":\"ReadPhoneStateFuse\"") &&
            apm.contains("\"api_id\":\"101600\"") && apm.contains("\"pipeline_name\":\"TimonFusePipeline\""))

        val permissions = arrayOf("android.permission.READ_PHONE_STATE", "android.permission.CAMERA")
        assertFalse(call(102600, "requestPermissions", null, permissions, 1).isIntercept)
        assertArrayEquals(arrayOf("", "android.permission.CAMERA"), permissions)
    }

    @Test
    fun otherPackagesInfoIsHiddenBeforeConsent() {
        val other = call(101312, "getPackageInfo", app.packageManager, "com.other", 0)
        assertTrue(other.isIntercept)
        assertNull(other.returnValue)
        assertFalse(call(101312, "getPackageInfo", app.packageManager, app.packageName, 0).isIntercept)
    }

    @Test
    fun theRunningProcessListIsReplacedBeforeConsent() {
        TMEnv.enableRunningProcessDowngrade = true
        val result = call(101303, "getRunningAppProcesses", null)
        assertTrue(result.isIntercept)
        assertEquals(listOf(app.packageName), (result.returnValue as List<*>).map {
            (it as android.app.ActivityManager.RunningAppProcessInfo).pkgList.single()
        })
    }

    @Test
    fun theInstalledAppListIsServedFromTheCache() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.shown" })
        val result = call(101308, "getInstalledPackages", app.packageManager, 0)
        assertTrue(result.isIntercept)
        val names = (result.returnValue as List<*>).map { (it as PackageInfo).packageName }
        assertTrue(names.contains("com.shown"))
    }

    @Test
    fun theAppListFetchIsRetriedAfterItThrew() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.shown" })
        runCatching { call(101308, "getInstalledPackages", "not a package manager", 0) }
        val result = call(101308, "getInstalledPackages", app.packageManager, 0)
        assertTrue(result.isIntercept)
        val names = (result.returnValue as List<*>).map { (it as PackageInfo).packageName }
        assertTrue(names.toString(), names.contains("com.shown"))
    }
}
