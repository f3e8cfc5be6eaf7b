package com.bytedance.timon_monitor_impl

import android.content.ClipData
import android.content.ClipboardManager
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.sdk.a_2
import com.bytedance.helios.tools.skyeye.SkyEyeInitProvider
import com.bytedance.helios.tools.skyeye.model.LocalLogStore
import com.bytedance.mpaas.app.PrivacyUtils
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.news.common.settings.SettingsConfigProvider
import com.bytedance.privtest.sensitive_api.clipboard.Clipboard
import com.bytedance.privtest.sensitive_api.networkInfo.NetworkInfo
import com.bytedance.privtrust.sensitive.api.multiProcess.ForMultiProcessTestInfo
import com.bytedance.privtrust.sensitive.api.multiProcess.MultiProcessActivity
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timonbase.TimonTokenStack
import com.bytedance.timonsdk.TimonSdk
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ss.android.init.tasks.TimonInitTask
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The monitor's joins, from the app's start: the user agreed, then a new start runs Timon and the monitor. */
@RunWith(RobolectricTestRunner::class)
class MonitorJoinsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val savedLogger = TimonFoundation.logger
    private val statistics = CopyOnWriteArrayList<JSONObject>()

    @Before
    fun start() {
        TimonFoundation.logger = object : TimonFoundation.Logger by savedLogger {
            override fun i(tag: String, msg: String, tr: Throwable?) {
                if (!msg.startsWith("applog timon_privacy_action_data_log")) return
                val params = JSONObject(msg.substringAfter("params=").substringBefore(" filter="))
                statistics.add(JSONObject(params.getString("privacy_api_call_data")))
            }
        }
        PrivacyUtils.setAgreed(true)
        TimonInitTask().run()
    }

    @After
    fun reset() {
        TimonFoundation.logger = savedLogger
        listOf("monitor", "clipboard").forEach { key -> TimonSdk.registerSubSettingFetcher(key) { JsonObject() } }
        TimonSdk.onConfigUpdate()
    }

    /** Settings served under [key], as the host's settings reach Timon. */
    private fun settings(key: String, json: String) {
        TimonSdk.registerSubSettingFetcher(key) { JsonParser.parseString(json).asJsonObject }
        TimonSdk.onConfigUpdate()
    }

    private fun drainMonitorThread() {
        val done = CountDownLatch(1)
        MonitorThread.getHandler().post { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    /** The statistics records of [apiId], once the first has arrived (and a little time for more). */
    private fun statisticsOf(apiId: Int): List<JSONObject> {
        val deadline = System.currentTimeMillis() + 5000
        while (statistics.none { it.getInt("api_id") == apiId } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(200)
        return statistics.filter { it.getInt("api_id") == apiId }
    }

    @Test
    fun aWovenCallReachesTheEventHandlersAndIsCountedOnce() {
        // The manifest's provider that hands SkyEye's call list to the monitor (Android starts it
        // with the app; Robolectric leaves that to the test).
        Robolectric.setupContentProvider(SkyEyeInitProvider::class.java)
        Clipboard(app).hasText()
        drainMonitorThread()
        assertEquals(1, LocalLogStore.get(app).getAll().count { it.eventId == "101806" })
        assertEquals(1, statisticsOf(101806).size)
    }

    @Test
    fun aManualSceneRuleSwitchedOnByNameBeforeTheSettingsArriveIsAppliedOnceTheyDo() {
        Robolectric.buildActivity(MultiProcessActivity::class.java).create()
        settings("monitor", """{"rule_info_list": [{"rule_name": "MultiProcessTestRule", "register_type": "manual", "api_ids": [101000]}],
            "api_config": {"api_info_list": [{"api_ids": [101000], "return_config": {"default_value": "\"blocked\""},
            "block_configs": [{"public_parameters": "${'$'}MultiProcessTestRule"}]}]}}""")
        assertEquals("blocked", ForMultiProcessTestInfo(app).getSSID())
    }

    @Test
    fun thePermissionCheckIsSwitchedOnFromTheSettings() {
        settings("monitor", """{"permission_check": true}""")
        NetworkInfo(app).getSSID()
        assertNotEquals(0, statisticsOf(101000).single().getInt("permission_status"))
    }

    @Test
    fun aBlockedClipboardTextAnswersTheRulesString() {
        settings("monitor", """{"api_config": {"api_info_list": [{"api_ids": [101804],
            "return_config": {"default_value": "\"masked\""}, "block_configs": [{"statement": ""}]}]}}""")
        Clipboard(app).getText()
        assertEquals("Text from clipboard: masked", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aClipboardReadOfADisabledCertIsAnsweredEmpty() {
        ServiceManager.getService(SettingsConfigProvider::class.java).config.storageFactory
            .save(app, JSONObject("""{"enable_timon_clipboard": 1}"""))
        settings("clipboard", """{"unit_disable": 0, "bpea-assistant_clipboard_android": {"unit_disable": 1}}""")
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("t", "secret"))
        TimonTokenStack.push("bpea-assistant_clipboard_android")
        try {
            Clipboard(app).getText()
        } finally {
            TimonTokenStack.pop("bpea-assistant_clipboard_android")
        }
        assertEquals("The function returned a null value.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theParameterUnitsFillThePrivacyApiParams() {
        val args = arrayOf<Any?>(arrayOf("android.permission.CAMERA", "android.permission.READ_CONTACTS"), 1)
        a_2.a(null, args, 102600, "void", false, null)
        a_2.a(null, null, args, 102600, "requestPermissions([Ljava/lang/String;I)V")
        val params = statisticsOf(102600).single().getJSONObject("privacy_api_params")
        assertEquals("android.permission.CAMERA,android.permission.READ_CONTACTS", params.optString("extra_parameter_permissions"))
    }
}
