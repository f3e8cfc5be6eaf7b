package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.mpaas.app.PrivacyUtils
import com.bytedance.privtest.sensitive_api.networkInfo.NetworkInfo
import com.bytedance.ruler.strategy.StrategyCenter
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.privtrust.sensitive.api.SensitiveAPIViewTest
import com.bytedance.privtrust.sensitive.api.clipboard.ClipboardTesting
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.pipeline.TimonBasicModeCenter
import com.bytedance.timonbase.report.TMReportCache
import com.bytedance.timonsdk.TimonSdk
import com.google.gson.JsonParser
import com.ss.android.init.tasks.TimonInitTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList

/** Basic mode from the app's start (agreed, basic mode on), with report rules for getSSID and reflection, a fuse rule for getBSSID. */
@RunWith(RobolectricTestRunner::class)
class BasicModeJoinsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val savedLogger = TimonFoundation.logger
    private val reports = CopyOnWriteArrayList<String>()

    @Before
    fun start() {
        TimonFoundation.logger = object : TimonFoundation.Logger by savedLogger {
            override fun e(tag: String, msg: String, tr: Throwable?) {
                reports.add(msg)
            }
        }
        TMEnv.basicModeEnable = true
        PrivacyUtils.setAgreed(true)
        TimonInitTask().run()
        TimonSdk.registerSubSettingFetcher("ruler") {
            JsonParser.parseString("""{"guard": {"report": {"cel": "source == 'guard' && api_id in [101000, 110000]",
                "conf": {"action": "report"}}}, "guard_fuse": {"fuse_bssid": {"cel": "source == 'guard_fuse' && api_id == 101100",
                "conf": {"action": "fuse", "fuse_result": {"101100": "{\"default_value\": \"\\\"masked\\\"\"}"}}}}}""").asJsonObject
        }
        StrategyCenter.refresh()
    }

    @After
    fun tearDown() {
        TimonFoundation.logger = savedLogger
        TimonBasicModeCenter.isFuse = false
    }

    private fun reportsOf(detection: String) = reports.count { it.contains(detection) }

    /** Waits for [done], then a little longer for anything that should not come. */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(300)
    }

    @Test
    fun aLetThroughCallIsReportedOnce() {
        NetworkInfo(app).getSSID()
        await { reportsOf("WifiInfo_getSSID_Detected") > 0 }
        assertEquals(1, reportsOf("WifiInfo_getSSID_Detected"))
    }

    @Test
    fun inFuseModeAFuseRuleMasksTheCallAndAReportRuleStillReports() {
        TimonBasicModeCenter.isFuse = true
        assertEquals("masked", NetworkInfo(app).getBSSID())
        NetworkInfo(app).getSSID()
        await { reportsOf("WifiInfo_getSSID_Detected") > 0 }
        assertEquals(1, reportsOf("WifiInfo_getSSID_Detected"))
    }

    @Test
    fun aReflectiveCallAroundAWovenOneIsReportedOnce() {
        val screen = Robolectric.buildActivity(ClipboardTesting::class.java).setup().get()
        SensitiveAPIViewTest.methodButton(screen.window.decorView, "setText").performClick()
        ShadowLooper.idleMainLooper()
        await { reportsOf("Method_invoke_Detected") > 0 }
        assertEquals(1, reportsOf("Method_invoke_Detected"))
    }

    @Test
    fun aLetThroughCallIsCheckedLaterAndItsHitCounted() {
        val before = TMReportCache.hitReport[101000]?.get() ?: 0
        NetworkInfo(app).getSSID()
        await { (TMReportCache.hitReport[101000]?.get() ?: 0) > before }
        assertEquals(before + 1, TMReportCache.hitReport[101000]?.get())
    }
}
