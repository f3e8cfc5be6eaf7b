package com.bytedance.timon_monitor_impl.call.stastics

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.foundation.interfaces.UploadCallback
import com.bytedance.timonbase.TMEnv
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ApiStatisticsEventHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val savedLogger = TimonFoundation.logger
    private val applogs = mutableListOf<String>()
    private val exceptions = mutableListOf<String>()
    private val both = CountDownLatch(2)

    @Before
    fun setUp() {
        TMEnv.application = app
        TimonFoundation.logger = object : TimonFoundation.Logger by savedLogger {
            override fun i(tag: String, msg: String, tr: Throwable?) {
                if (msg.startsWith("applog timon_privacy_action_data_log")) { synchronized(applogs) { applogs.add(msg) }; both.countDown() }
            }
            override fun e(tag: String, msg: String, tr: Throwable?) {
                if (msg.startsWith("exception Privacy-API-Call")) { synchronized(exceptions) { exceptions.add(msg) }; both.countDown() }
            }
            override fun upload(startTime: Long, endTime: Long, scene: String, callback: UploadCallback) {}
        }
    }

    @After
    fun tearDown() {
        TimonFoundation.logger = savedLogger
    }

    @Test
    fun aReportedCallReachesTheNpthAndApplogConsumers() {
        val event = PrivacyEvent(101600, "android.telephony.TelephonyManager", "getDeviceId",
            eventType = PrivacyEvent.TYPE_INTERCEPT, eventCallThrowable = Throwable("call"))
        event.controlExtra.interceptResult = Pair(true, null)
        event.matrixFactors.add(mapOf("extra_parameter_key" to "a"))
        event.matrixFactors.add(mapOf("extra_parameter_key" to "b"))
        ApiStatisticsEventHandler(app).handleEvent(event)

        assertTrue(both.await(5, TimeUnit.SECONDS))
        val exception = synchronized(exceptions) { exceptions.single() }
        assertTrue(exception, exception.contains("privacy_api_call_monitor-android.telephony.TelephonyManager:getDeviceId"))
        val applog = synchronized(applogs) { applogs.single() }
        val params = JSONObject(applog.substringAfter("params=").substringBefore(" filter="))
        val data = JSONObject(params.getString("privacy_api_call_data"))
        assertEquals(101600, data.getInt("api_id"))
        assertEquals("android.telephony.TelephonyManager", data.getString("class_name"))
        assertEquals(true, data.getBoolean("is_downgrade"))
        assertEquals(true, data.getBoolean("is_valid"))
        assertEquals("a,b", data.getJSONObject("privacy_api_params").getString("extra_parameter_key"))
    }

    @Test
    fun otherEventTypesAreNotReported() {
        ApiStatisticsEventHandler(app).handleEvent(PrivacyEvent(101600, eventType = "SomethingElse"))
        assertTrue(!both.await(500, TimeUnit.MILLISECONDS))
        assertTrue(applogs.isEmpty() && exceptions.isEmpty())
    }
}
