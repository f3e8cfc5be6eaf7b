package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.ruler.strategy.StrategyCenter
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.foundation.interfaces.UploadCallback
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.config.TMConfigService
import com.bytedance.timonbase.pipeline.TimonBasicModeCenter
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BasicModePipelineTest {
    private val reports = mutableListOf<String>()
    private val reported = CountDownLatch(1)
    private val savedLogger = TimonFoundation.logger

    @Before
    fun setUp() {
        TMEnv.application = RuntimeEnvironment.getApplication()
        TimonFoundation.logger = object : TimonFoundation.Logger by savedLogger {
            override fun e(tag: String, msg: String, tr: Throwable?) {
                synchronized(reports) { reports.add(msg) }
                if (msg.startsWith("exception SensitiveApiException")) reported.countDown()
            }
            override fun upload(startTime: Long, endTime: Long, scene: String, callback: UploadCallback) {}
        }
        // One fuse rule for api 101600 while the pipeline asks the fuse source.
        TMConfigService.configFetcher = { key ->
            if (key == "ruler") JsonParser.parseString(
                """{"guard_fuse": {"block_device_id": {"cel": "source == 'guard_fuse' && api_id == 101600",
                   "conf": {"action": "fuse", "fuse_result": {"101600": "{\"default_value\": \"\\\"masked\\\"\"}"}}}}}"""
            ).asJsonObject else null
        }
        StrategyCenter.refresh()
    }

    @After
    fun tearDown() {
        TimonFoundation.logger = savedLogger
        TMConfigService.configFetcher = null
        TimonBasicModeCenter.isFuse = false
    }

    private fun call(id: Int) = TimonBasicPipelineActionInvoker().preInvoke(
        id, "android/telephony/TelephonyManager", "getDeviceId", null, arrayOf(), "java.lang.String", null
    )

    @Test
    fun aFuseRuleInterceptsTheCallWithItsValueAndReportsIt() {
        TimonBasicModeCenter.isFuse = true
        val result = call(101600)
        assertTrue(result.isIntercept)
        assertEquals("masked", result.returnValue)
        assertTrue(reported.await(5, TimeUnit.SECONDS))
        val report = synchronized(reports) { reports.first { it.startsWith("exception SensitiveApiException") } }
        assertTrue(report, report.contains("TelephonyManager_getDeviceId_Detected"))
        assertTrue(report, report.contains("EventTriggerScene=TimonBasicMode"))
    }

    @Test
    fun withoutFuseModeOrARuleTheCallGoesThrough() {
        assertFalse(call(101600).isIntercept)
        TimonBasicModeCenter.isFuse = true
        assertFalse(call(101601).isIntercept)
    }
}
