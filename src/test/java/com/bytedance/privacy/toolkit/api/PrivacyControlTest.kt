package com.bytedance.privacy.toolkit.api

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils
import com.bytedance.privacy.toolkit.ToolKitEnv
import com.bytedance.privacy.toolkit.scene.AppLifecycleObserver
import com.bytedance.privacy.toolkit.scene.SceneContext
import com.bytedance.privacy.toolkit.service.core.IServiceManagerProxy
import com.bytedance.privacy.toolkit.utils.ApiUtil
import com.bytedance.privacy.toolkit.utils.InfoMon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PrivacyControlTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var control: PrivacyControl

    @Before
    fun setUp() {
        control = PrivacyControl.getInstance(app)
        control.agreePrivacyPolicy(false)
        InfoMon.mapInfo.clear()
    }

    private fun calls(cls: String, method: String): Int = InfoMon.mapInfo[cls]?.get(method) ?: 0

    private fun lastReport() = SDKMonitorUtils.a("YOUR_AID").events().last().getJSONObject("category")

    @Test
    fun sceneSwitchesPersistAndBackgroundIsInMemoryOnly() {
        control.agreePrivacyPolicy(true)
        assertEquals(0, SceneContext.getScene())
        control.useTeenagerMode(true)
        assertEquals(4, SceneContext.getScene())
        control.useBasicMode(true)
        assertEquals(3, SceneContext.getScene())

        val observer = AppLifecycleObserver(app)
        val owner = object : LifecycleOwner {
            override fun getLifecycle(): Lifecycle = LifecycleRegistry(this)
        }
        observer.onStop(owner)
        assertEquals(2, SceneContext.getScene())
        observer.onStart(owner) // back to the persisted scene
        assertEquals(3, SceneContext.getScene())
    }

    @Test
    fun debugModeReportsEveryTrackedCall() {
        control.setOnlineStrategy(false)
        ApiUtil.controlApiByStrategy("Telephony", "getDeviceId", null, 10004)
        ApiUtil.controlApiByStrategy("Telephony", "getDeviceId", null, 10004)
        ApiUtil.controlApiByStrategy("Telephony", "untracked", null, 0)
        assertEquals(2, calls("Telephony", "getDeviceId"))
        assertEquals(0, calls("Telephony", "untracked"))
        assertEquals("行为上报", lastReport().getString("actionType"))
    }

    @Test
    fun onlineModeReportsOnlyInTheRuleScenes() {
        ToolKitEnv.get().init(control.parseSettings(app))
        control.setOnlineStrategy(true)
        control.agreePrivacyPolicy(true) // scene 0: no rule of settings.json covers it
        ApiUtil.controlApiByStrategy("Telephony", "getDeviceId", null, 10004)
        assertEquals(0, calls("Telephony", "getDeviceId"))

        control.useTeenagerMode(true) // scene 4
        ApiUtil.controlApiByStrategy("Telephony", "getDeviceId", null, 10004)
        assertEquals(1, calls("Telephony", "getDeviceId"))
        val report = lastReport()
        assertEquals("管控上报", report.getString("actionType"))
        assertTrue(report.getJSONObject("actionContent").getString("content").contains("10004-4"))
        control.setOnlineStrategy(false)
    }

    @Test
    fun hookedServiceCallIsReportedAndForwarded() {
        control.setOnlineStrategy(false)
        val iClipboard = Class.forName("android.content.IClipboard")
        val realClipboard = Proxy.newProxyInstance(iClipboard.classLoader, arrayOf(iClipboard)) { _, method, _ ->
            when (method.name) {
                "hasClipboardText" -> true
                "asBinder" -> null
                else -> null
            }
        }
        val realBinder = Binder().apply { attachInterface(realClipboard as IInterface, "android.content.IClipboard") }
        val iServiceManager = Class.forName("android.os.IServiceManager")
        val realServiceManager = Proxy.newProxyInstance(iServiceManager.classLoader, arrayOf(iServiceManager)) { _, method, args ->
            if (method.name == "getService" && args[0] == "clipboard") realBinder else null
        }
        val serviceManager = Proxy.newProxyInstance(
            iServiceManager.classLoader, arrayOf(iServiceManager), IServiceManagerProxy(realServiceManager)
        )

        val binder = iServiceManager.getMethod("getService", String::class.java).invoke(serviceManager, "clipboard") as IBinder
        val clipboard = Class.forName("android.content.IClipboard\$Stub")
            .getMethod("asInterface", IBinder::class.java).invoke(null, binder)
        assertNotNull(clipboard)
        val hasText = iClipboard.methods.first { it.name == "hasClipboardText" }
        val args = hasText.parameterTypes.map { if (it == Int::class.javaPrimitiveType) 0 else null }.toTypedArray()

        assertEquals(true, hasText.invoke(clipboard, *args))
        assertEquals(1, calls("Clipboard", "hasClipboardText"))
    }
}
