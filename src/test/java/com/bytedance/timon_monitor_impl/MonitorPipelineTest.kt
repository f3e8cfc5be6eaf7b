package com.bytedance.timon_monitor_impl

import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.foundation.interfaces.UploadCallback
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon_monitor_impl.pipeline.AsyncReportPipeline
import com.bytedance.timon_monitor_impl.pipeline.SensitiveApiPipeline
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TimonTokenStack
import com.bytedance.timonbase.config.TMConfigService
import com.bytedance.timonbase.pipeline.TimonPipeline
import com.google.gson.JsonParser
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MonitorPipelineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val savedLogger = TimonFoundation.logger
    private val applogs = mutableListOf<String>()
    private val monitor = MonitorLifecycleServiceImpl.createNewServiceImplInstanceForSPI()

    /** A rule that blocks 101600 and hands back "masked". */
    private val monitorConfig = """{"enabled": true, "api_config": {"api_info_list": [{"api_ids": [101600],
        "return_config": {"default_value": "\"masked\""}, "block_configs": [{"statement": "", "public_parameters": ""}]}]}}"""

    @Before
    fun setUp() {
        TMEnv.application = app
        TMConfigService.configFetcher = { key -> if (key == "monitor") JsonParser.parseString(monitorConfig).asJsonObject else null }
        TimonFoundation.logger = object : TimonFoundation.Logger by savedLogger {
            override fun i(tag: String, msg: String, tr: Throwable?) {
                if (msg.startsWith("applog timon_pipeline_apm")) synchronized(applogs) { applogs.add(msg) }
            }
            override fun upload(startTime: Long, endTime: Long, scene: String, callback: UploadCallback) {}
        }
        monitor.init(1, "test", { "device" }, app, null)
        monitor.onConfigUpdate()
    }

    @After
    fun tearDown() {
        TimonFoundation.logger = savedLogger
        TMConfigService.configFetcher = null
    }

    @Suppress("UNCHECKED_CAST")
    private fun tree(pipeline: TimonPipeline): Map<String, List<String>> {
        val field = TimonPipeline::class.java.getDeclaredField("children").apply { isAccessible = true }
        return (field.get(pipeline) as Map<String, List<TimonSystem>>).mapValues { e -> e.value.map { it.name() } }
    }

    /** The last APM report of [method]; the post-call one is sent from the monitor thread. */
    private fun apm(method: String): JSONObject {
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            synchronized(applogs) {
                applogs.map { JSONObject(it.substringAfter("params=").substringBefore(" filter=")) }
                    .lastOrNull { it.optString("method_name") == method }
            }?.let { return it }
            if (System.currentTimeMillis() > deadline) throw AssertionError("no $method report")
            Thread.sleep(20)
        }
    }

    @Test
    fun initBuildsTheSensitivePipelineWithItsSystemsInOrder() {
        val tree = tree(SensitiveApiPipeline)
        assertTrue(SensitiveApiPipeline.isInitialed() && AsyncReportPipeline.isInitialed())
        assertEquals(listOf("FastPassSystem"), tree["pipeline_root"])
        assertEquals(listOf("ShieldFilter"), tree["FastPassSystem"])
        assertEquals(listOf("MakePrivacyEvent"), tree["ShieldFilter"])
        assertEquals(listOf("SkipFilter", "ApmAddonSystem", "ApmReportSystem", "SensitiveContentCacheSystem"),
            tree["MakePrivacyEvent"]!!.take(4))
        assertEquals(listOf("SamplerSystem"), tree["SkipFilter"])
        assertEquals(listOf("TimonTokenSystem", "EventId_post", "FrequencySystem", "RuleEngineSystem", "ShieldDowngrade"),
            tree["SamplerSystem"])
        assertEquals(listOf("EventId_pre", "AsyncReportPipeline"), tree["RuleEngineSystem"])
        assertEquals(listOf("TraceAssignerSystem", "GuardRuleEngineSystem", "EventFieldSystem", "PermissionCheckerSystem",
            "ApiStatisticSystem", "JsbEventFetcherSystem", "NpthReportSystem", "ValidateSystem"), tree(AsyncReportPipeline)["pipeline_root"])
        assertTrue(HeliosApiHook.getActionInvokers().any { it is TimonActionInvoker })
    }

    @Test
    fun aWovenCallBlockedByARuleComesBackInterceptedWithItsApmFields() {
        TimonTokenStack.push("token-a")
        val result = try {
            HeliosApiHook().preInvoke(101600, "android/telephony/TelephonyManager", "getDeviceId", null, arrayOf(),
                "java.lang.String", ExtraInfo(false, "()Ljava/lang/String;"))
        } finally {
            TimonTokenStack.pop("token-a")
        }
        assertTrue(result.isIntercept)
        assertEquals("masked", result.returnValue)
        val pre = apm("preInvoke")
        assertEquals(101600, pre.getInt("api_id"))
        assertEquals(1, pre.getInt("is_intercept"))
        assertEquals("token-a", pre.getString("cert_token"))
        assertTrue(pre.has("pre_invoke_cost"))
    }

    @Test
    fun aWovenCallLetThroughRunsBothPassesWithItsApmFields() {
        val hook = HeliosApiHook()
        val result = hook.preInvoke(101601, "android/telephony/TelephonyManager", "getImei", null, arrayOf(),
            "java.lang.String", ExtraInfo(false, "()Ljava/lang/String;"))
        assertFalse(result.isIntercept)
        hook.postInvoke(101601, "android/telephony/TelephonyManager", "getImei", null, arrayOf(), "imei",
            ExtraInfo(false, "()Ljava/lang/String;"), false)
        assertEquals(0, apm("preInvoke").getInt("is_intercept"))
        val post = apm("postInvoke")
        assertEquals(101601, post.getInt("api_id"))
        assertTrue(post.has("post_invoke_cost") && post.has("total_cost"))
    }
}
