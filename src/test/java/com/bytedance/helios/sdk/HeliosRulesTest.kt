package com.bytedance.helios.sdk

import android.app.Application
import android.telephony.TelephonyManager
import com.bytedance.helios.api.HeliosEnv
import com.bytedance.helios.api.config.AbstractSettings
import com.bytedance.helios.api.config.AbstractSettingsModel
import com.bytedance.helios.api.config.ApiConfig
import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.config.ControlConfig
import com.bytedance.helios.api.config.FrequencyConfig
import com.bytedance.helios.api.config.g_2
import com.bytedance.helios.api.config.ReturnConfig
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.EventHandler
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.region.RegionManager
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The woven call path through Helios' rules: scene rules, block rules, region timeline. */
@RunWith(RobolectricTestRunner::class)
class HeliosRulesTest {
    private val events = mutableListOf<PrivacyEvent>()

    private val line1Number = 102000
    private val voiceMailNumber = 102001
    private val clipboardText = 101804

    private val settingsModel: SettingsModel = object : AbstractSettingsModel() {
        override val apiConfig = ApiConfig(
            apiInfoList = listOf(
                ApiInfo(
                    apiIds = listOf(line1Number),
                    returnConfig = ReturnConfig(statement = "\"hidden\""),
                    blockConfigs = listOf(ControlConfig(public_parameters = "\$guest_mode_scene"))
                ),
                ApiInfo(
                    apiIds = listOf(clipboardText),
                    frequencyConfig = FrequencyConfig(2, 60_000L, 0, "clipboard", g_2(listOf(clipboardText))),
                    monitorConfigs = listOf(ControlConfig(public_parameters = "\$background || \$frequency"))
                )
            )
        )
    }

    @Before
    fun initHelios() {
        // Helios' own invoker only (a host's, e.g. Timon's, may be left from another test)
        HeliosApiHook.getActionInvokers().toList().forEach { HeliosApiHook.unregisterActionInvoker(it) }
        HeliosApiHook.registerActionInvoker(SensitiveActionInvoker())
        val app = RuntimeEnvironment.getApplication()
        HeliosEnv.get().init(object : HeliosEnv.DataProxy {
            override fun getSettings() = object : AbstractSettings() {
                override fun getModel() = settingsModel
            }

            override fun getContext(): Application = app
            override fun isFirstStart() = false
            override fun getDeviceId() = "device"
            override fun getChannel() = "local_test"
            override fun getUserRegion() = "sg"
            override fun getBizUserRegion() = ""
            override fun getAppId() = 1
        }, null)
        HeliosEnv.get().registerEventHandler(object : EventHandler {
            override fun stage() = 1
            override fun handleEvent(event: PrivacyEvent) {
                events.add(event)
            }
        })
        HeliosEnv.get().ruleChangeNotify("guest_mode_scene", false)
    }

    private fun wovenGetLine1Number(id: Int): android.util.Pair<*, *> {
        val telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        a_2.a(id)
        return a_2.a(telephony, arrayOf<Any?>(), id, "java.lang.String", false, null)
    }

    @Test
    fun sceneRuleSwitchBlocksWovenCallWhileOn() {
        assertEquals(false, wovenGetLine1Number(line1Number).first)

        HeliosEnv.get().ruleChangeNotify("guest_mode_scene", true)
        val blocked = wovenGetLine1Number(line1Number)
        assertEquals(true, blocked.first)
        assertEquals("hidden", blocked.second)
        val reported = events.last()
        assertEquals(PrivacyEvent.TYPE_INTERCEPT, reported.eventType)
        assertEquals(line1Number, reported.eventId)
        assertTrue(reported.warningTypes.contains("guest_mode_scene"))

        HeliosEnv.get().ruleChangeNotify("guest_mode_scene", false)
        assertEquals(false, wovenGetLine1Number(line1Number).first)
    }

    @Test
    fun callWithoutBlockRuleIsLetThroughAndReportedAfterwards() {
        HeliosEnv.get().ruleChangeNotify("guest_mode_scene", true)
        // the guest scene covers voice mail too, but no ApiInfo blocks it
        assertEquals(false, wovenGetLine1Number(voiceMailNumber).first)

        val telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        a_2.a("123", telephony, arrayOf<Any?>(), voiceMailNumber,
            "caller_Cls_android_telephony_TelephonyManager_getVoiceMailNumber(Landroid/telephony/TelephonyManager;)Ljava/lang/String;")
        val reported = events.last()
        assertEquals(PrivacyEvent.TYPE_SENSITIVE_API, reported.eventType)
        assertEquals("android.telephony.TelephonyManager", reported.className)
        assertEquals("getVoiceMailNumber", reported.eventName)
    }

    @Test
    fun monitorRuleMarksFrequentCalls() {
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(android.content.ClipboardManager::class.java)
        val desc = "caller_Cls_android_content_ClipboardManager_getText(Landroid/content/ClipboardManager;)Ljava/lang/CharSequence;"
        repeat(3) {
            a_2.a(clipboardText)
            assertEquals(false, a_2.a(clipboard, arrayOf<Any?>(), clipboardText, "java.lang.CharSequence", false, null).first)
            a_2.a(null, clipboard, arrayOf<Any?>(), clipboardText, desc)
            // no screen is started in this test: the app counts as in the background
            assertTrue(events.last().warningTypes.contains("background"))
            assertEquals(it == 2, events.last().warningTypes.contains("frequency"))
        }
    }

    @Test
    fun cameraMarksPairStartAndStop() {
        HeliosEnv.get().markCameraStatus("record", "front", true)
        assertEquals(500001, events.last().eventId)
        assertFalse(events.last().warningTypes.contains("pair_not_close"))
        HeliosEnv.get().markCameraStatus("record", "front", false)
        assertEquals(500002, events.last().eventId)
        assertTrue(events.last().startedExtraInfo.containsKey("duration"))
        HeliosEnv.get().markCameraStatus("record", "front", false) // no start open
        assertTrue(events.last().warningTypes.contains("pair_not_close"))
        HeliosEnv.get().markMicrophoneStatus("record", "mic", true)
        assertEquals(500003, events.last().eventId)
    }

    @Test
    fun regionTimelineKeepsLatestTwentySortedByTime() {
        (1..25).shuffled().sortedBy { it > 5 }.forEach { i ->
            HeliosEnv.get().recordRegionEvent(mapOf("region" to "r$i", "event_time_stamp" to 1_700_000_000_000L + i))
        }
        val timeline = JsonParser.parseString(RegionManager.getTimeline()).asJsonArray
        assertEquals(20, timeline.size())
        val regions = timeline.map { it.asJsonObject["region"].asString }
        assertEquals((6..25).map { "r$it" }.sorted(), regions.sorted())
        val times = timeline.map { it.asJsonObject["event_time_stamp"].asString }
        assertEquals(times.sorted(), times)
        assertFalse(timeline[0].asJsonObject["event_date_time"].asString.isEmpty())
        assertTrue(com.bytedance.helios.sdk.utils.LocalRepo.getString("region").contains("r25"))
        assertNull(timeline.firstOrNull { it.asJsonObject["region"].asString == "r1" })
    }
}
