package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.mpaas.app.PrivacyUtils
import com.bytedance.privtest.sensitive_api.networkInfo.NetworkInfo
import com.bytedance.ruler.strategy.StrategyCenter
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.report.TMReportCache
import com.bytedance.timonsdk.TimonSdk
import com.google.gson.JsonParser
import com.ss.android.init.tasks.TimonInitTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** Basic mode from the app's start (agreed, basic mode on), with a report rule for getSSID. */
@RunWith(RobolectricTestRunner::class)
class BasicModeJoinsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val savedLogger = TimonFoundation.logger
    private val reports = CopyOnWriteArrayList<String>()

    @Before
    fun start() {
        TimonFoundation.logger = object : TimonFoundation.Logger by savedLogger {
            override fun e(tag: String, msg: String, tr: Throwable?) {
                if (msg.contains("WifiInfo_getSSID_Detected")) reports.add(msg)
            }
        }
        TMEnv.basicModeEnable = true
        PrivacyUtils.setAgreed(true)
        TimonInitTask().run()
        TimonSdk.registerSubSettingFetcher("ruler") {
            JsonParser.parseString("""{"guard": {"report_ssid": {"cel": "source == 'guard' && api_id == 101000",
                "conf": {"action": "report"}}}}""").asJsonObject
        }
        StrategyCenter.refresh()
    }

    @After
    fun tearDown() {
        TimonFoundation.logger = savedLogger
    }

    /** Waits for [done], then a little longer for anything that should not come. */
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(300)
    }

    @Test
    fun aLetThroughCallIsReportedOnce() {
        NetworkInfo(app).getSSID()
        await { reports.isNotEmpty() }
        assertEquals(1, reports.size)
    }

    @Test
    fun aLetThroughCallIsCheckedLaterAndItsHitCounted() {
        val before = TMReportCache.hitReport[101000]?.get() ?: 0
        NetworkInfo(app).getSSID()
        await { (TMReportCache.hitReport[101000]?.get() ?: 0) > before }
        assertEquals(before + 1, TMReportCache.hitReport[101000]?.get())
    }
}
