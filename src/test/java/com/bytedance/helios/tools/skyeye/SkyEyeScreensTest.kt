package com.bytedance.helios.tools.skyeye

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.helios.api.HeliosEnv
import com.bytedance.helios.common.thread.BackgroundExecutor
import com.bytedance.helios.api.config.AbstractSettings
import com.bytedance.helios.api.config.AbstractSettingsModel
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.EventProcessEntrance
import com.bytedance.helios.sdk.sampler.SampleRateManager
import com.bytedance.helios.sdk.utils.PreferenceUtils
import com.bytedance.helios.tools.autotest.AutoTestController
import com.bytedance.helios.tools.skyeye.broadcast.ShootsReceiver
import com.bytedance.helios.tools.skyeye.model.LocalLogStore
import com.bytedance.helios.tools.skyeye.ui.view.AppOpsSwitcherCheckListener
import com.bytedance.helios.tools.skyeye.ui.view.AutoTestConfigActivity
import com.bytedance.helios.tools.skyeye.ui.view.DetailInfoActivity
import com.bytedance.helios.tools.skyeye.ui.view.MethodListActivity
import com.bytedance.helios.tools.skyeye.ui.view.PermissionSummaryActivity
import com.bytedance.helios.tools.skyeye.ui.view.SamplerRateMainActivity
import com.bytedance.helios.tools.skyeye.ui.view.SamplerRateResultActivity
import com.bytedance.helios.tools.skyeye.ui.view.SkyEyeEntranceActivity
import com.bytedance.helios.tools.skyeye.ui.view.ToastSwitcherEntranceActivity
import com.bytedance.helios.tools.skyeye.util.SkyEyeUtils
import com.bytedance.writer_assistant_flutter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SkyEyeScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Runs the main thread and the monitor's background thread until both are done. */
    private fun idle() = repeat(3) {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(BackgroundExecutor.getHandler().looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rowTexts(rv: RecyclerView, id: Int): List<String> =
        (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    /**
     * Starts the tool's provider (as Android does at app start) and the monitor, then lets the
     * monitor see an IMEI read and a camera anchor.
     */
    private fun monitorEvents() {
        Robolectric.setupContentProvider(SkyEyeInitProvider::class.java)
        HeliosEnv.get().init(object : HeliosEnv.DataProxy {
            override fun getSettings() = object : AbstractSettings() {
                override fun getModel() = object : AbstractSettingsModel() {}
            }
            override fun getContext(): Application = app
            override fun isFirstStart() = false
            override fun getDeviceId() = "device"
            override fun getChannel() = "local_test"
            override fun getUserRegion() = "sg"
            override fun getBizUserRegion() = ""
            override fun getAppId() = 1
        }, null)
        EventProcessEntrance.handleEvent(PrivacyEvent(eventId = 10003, className = "android.telephony.TelephonyManager", memberName = "getImei", resourceId = "phone"))
        HeliosEnv.get().markCameraStatus("scan", "back", true)
    }

    @Test
    fun entryOpensEachScreenAndKeepsItsSwitch() {
        val entry = Robolectric.buildActivity(SkyEyeEntranceActivity::class.java).setup().get()
        val targets = mapOf(
            R.id.sensitive_api to MethodListActivity::class.java,
            R.id.toast_switcher_entrance to ToastSwitcherEntranceActivity::class.java,
            R.id.auto_test to AutoTestConfigActivity::class.java,
            R.id.permission to PermissionSummaryActivity::class.java,
            R.id.sampler_rate to SamplerRateMainActivity::class.java
        )
        for ((row, target) in targets) {
            entry.findViewById<View>(row).performClick()
            assertEquals(target.name, shadowOf(entry).nextStartedActivity.component!!.className)
        }
        entry.findViewById<View>(R.id.appops_switcher).findViewById<Switch>(R.id.switcher).isChecked = true
        assertTrue(PreferenceUtils.getBoolean(AppOpsSwitcherCheckListener.KEY_APPOPS_SWITCHER, false))
    }

    @Test
    fun callListShowsFiltersAndSearchesTheMonitoredCalls() {
        monitorEvents()
        val list = Robolectric.buildActivity(MethodListActivity::class.java).setup().get()
        idle()
        val rv = list.findViewById<RecyclerView>(R.id.method_rv)
        assertEquals(listOf("Today"), rowTexts(rv, R.id.title))
        assertEquals(listOf("com.bytedance.helios.api.HeliosEnv.markCameraStart", "android.telephony.TelephonyManager.getImei"),
            rowTexts(rv, R.id.method))

        list.findViewById<Spinner>(R.id.filter).setSelection(1)
        idle()
        assertEquals(listOf("android.telephony.TelephonyManager.getImei"), rowTexts(rv, R.id.method))

        list.findViewById<Spinner>(R.id.filter).setSelection(0)
        idle()
        list.findViewById<SearchView>(R.id.search).setQuery("camera", false)
        idle()
        assertEquals(listOf("Today"), rowTexts(rv, R.id.title))
        assertEquals(1, rowTexts(rv, R.id.method).size)
        assertTrue(rowTexts(rv, R.id.method)[0].endsWith("markCameraStart"))

        rv.getChildAt(1).performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(DetailInfoActivity::class.java.name, detail.component!!.className)
        val screen = Robolectric.buildActivity(DetailInfoActivity::class.java, detail).setup().get()
        idle()
        val rows = rowTexts(screen.findViewById(R.id.detail_info_rv), R.id.item_detail_info_desc)
        assertEquals(LocalLogStore.get(app).get(detail.getIntExtra("id", 0))!!.eventId, rows[0])
        assertTrue(rows.any { it.endsWith("markCameraStart") })
    }

    @Test
    fun searchShowsTheMatchingCallUnderItsDayTitle() {
        monitorEvents()
        val list = Robolectric.buildActivity(MethodListActivity::class.java).setup().get()
        idle()
        list.findViewById<SearchView>(R.id.search).setQuery("getImei", false)
        idle()
        val rv = list.findViewById<RecyclerView>(R.id.method_rv)
        assertEquals(listOf("Today"), rowTexts(rv, R.id.title))
        assertEquals(listOf("android.telephony.TelephonyManager.getImei"), rowTexts(rv, R.id.method))
    }

    @Test
    fun permissionTableMarksDeclaredPermissionsAndFilters() {
        val screen = Robolectric.buildActivity(PermissionSummaryActivity::class.java).setup().get()
        idle()
        val rv = screen.findViewById<RecyclerView>(R.id.rvPermissions)
        assertEquals("\u58f0\u660e\uff1atrue", rowTexts(rv, R.id.textDeclare).first())
        screen.findViewById<Spinner>(R.id.spnDeclare).setSelection(2)
        screen.findViewById<Button>(R.id.btnConfirm).performClick()
        idle()
        val marks = rowTexts(rv, R.id.textDeclare)
        assertTrue(marks.isNotEmpty() && marks.all { it == "\u58f0\u660e\uff1afalse" })
    }

    @Test
    fun sampleRateUpdateReachesTheManager() {
        val main = Robolectric.buildActivity(SamplerRateMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.sampler_rate_config).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(1, intent.getIntExtra("id", 0))
        val result = Robolectric.buildActivity(SamplerRateResultActivity::class.java, intent).setup().get()
        val text = result.findViewById<EditText>(R.id.editTextJson)
        assertTrue(text.text.contains("\"enable_monitor\": true"))
        text.setText(text.text.toString().replace("\"enable_monitor\": true", "\"enable_monitor\": false"))
        result.findViewById<Button>(R.id.update_config_button).performClick()
        assertFalse(SampleRateManager.getConfig().enableMonitor)
        assertTrue(result.isFinishing)

        val reset = Robolectric.buildActivity(SamplerRateResultActivity::class.java, intent).setup().get()
        reset.findViewById<Button>(R.id.reset_config_button).performClick()
        assertTrue(SampleRateManager.getConfig().enableMonitor)
    }

    @Test
    fun toastSwitchesAreShownAndKept() {
        val screen = Robolectric.buildActivity(ToastSwitcherEntranceActivity::class.java).setup().get()
        val rows = screen.findViewById<LinearLayout>(R.id.toast_switchers)
        assertEquals(6, rows.childCount)
        assertEquals("SensitiveAPI", rows.getChildAt(0).findViewById<TextView>(R.id.text).text.toString())
        rows.getChildAt(0).findViewById<Switch>(R.id.switcher).isChecked = true
        assertTrue(PreferenceUtils.getBoolean(SkyEyeUtils.toSwitchKey("SensitiveAPI"), false))
    }

    @Test
    fun autotestBroadcastsSetAndClearTheTask() {
        val receiver = ShootsReceiver()
        receiver.onReceive(app, Intent("helios.intent.action.autotest.start").putExtra("task_id", "t1").putExtra("case_name", "c1"))
        val screen = Robolectric.buildActivity(AutoTestConfigActivity::class.java).setup().get()
        assertEquals("t1", screen.findViewById<TextView>(R.id.task_id).text.toString())
        assertEquals("c1", screen.findViewById<TextView>(R.id.case_name).text.toString())
        receiver.onReceive(app, Intent("helios.intent.action.autotest.stop"))
        assertEquals("t1" to "", AutoTestController.taskId to AutoTestController.caseName)
        receiver.onReceive(app, Intent("helios.intent.action.autotest.start").putExtra("task_id", "t2").putExtra("case_name", "c2"))
        screen.findViewById<Button>(R.id.clear_task).performClick()
        assertEquals("", screen.findViewById<TextView>(R.id.task_id).text.toString())
        receiver.onReceive(app, Intent("helios.intent.action.autotest.start").putExtra("task_id", "t3"))
        receiver.onReceive(app, Intent("helios.intent.action.autotest.clean"))
        assertEquals("" to "", AutoTestController.taskId to AutoTestController.caseName)
    }
}
