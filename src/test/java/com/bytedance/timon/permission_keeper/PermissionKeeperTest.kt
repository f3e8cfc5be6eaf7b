package com.bytedance.timon.permission_keeper

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.bytedance.helios.api.consumer.BPEAInfo
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.timon.permission_keeper.activity.RequestPermissionActivity
import com.bytedance.timon.permission_keeper.activity.TimonPermissionManagerActivity
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.scene_store.SceneStore
import com.bytedance.timon.permission_keeper.timon_system.PermissionKeeperSystem
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TMInjection
import com.bytedance.timonbase.config.TMConfigService
import com.google.gson.JsonParser
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionKeeperTest {
    class CallerActivity : Activity() {
        var result: Pair<Int, IntArray>? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            result = requestCode to grantResults
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val camera = Manifest.permission.CAMERA
    private val config = """{"enable": true, "scene_enable": true, "hints": {"$camera": "拍摄头像需要相机"},
        "scenes": [{"id": "avatar", "title": "头像", "tokens": ["bpea-avatar"], "pages": ["*"],
        "permissions": ["$camera"], "hints": {"$camera": "为头像拍照"}}]}"""

    @Before
    fun setUp() {
        TMEnv.application = app
        TMConfigService.configFetcher = { key -> if (key == "permission_keeper") JsonParser.parseString(config).asJsonObject else null }
        shadowOf(app).grantPermissions(camera)
        val parsed = TMInjection.gson.fromJson(config, PermissionKeeperManager.Config::class.java)
        PermissionKeeperManager.configs = parsed
        PermissionKeeperManager.permissionHintSwitch = true
        PermissionKeeperManager.scenePermissionSwitch = true
        SceneStore.initialData(parsed)
    }

    @Test
    fun aRequestInASceneThatDeniesTheGrantedPermissionComesBackDenied() {
        SceneStore.updateScenePermission("avatar", camera, -1)
        val caller = Robolectric.buildActivity(CallerActivity::class.java).setup().get()
        val entity = TimonEntity.obtain().apply {
            assignComponent(PrivacyEvent(102600).apply { bpeaInfo = BPEAInfo("bpea-avatar") })
            assignComponent(ApiCallInfo(102600, "android/app/Activity", "requestPermissions", caller,
                arrayOf(arrayOf(camera), 7), "void", false))
        }

        assertFalse(PermissionKeeperSystem().preInvoke(entity))
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals("avatar", intent.getStringExtra("scene"))
        Robolectric.buildActivity(RequestPermissionActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("为头像拍照", dialog.findViewById<TextView>(R.id.content).text.toString())
        dialog.findViewById<TextView>(R.id.cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(7, caller.result?.first)
        assertArrayEquals(intArrayOf(PackageManager.PERMISSION_DENIED), caller.result?.second)
        assertEquals(-1, SceneStore.checkScenePermission("avatar", camera))
    }

    @Test
    fun allowingTheSceneGrantsItAndAnswersGranted() {
        SceneStore.updateScenePermission("avatar", camera, -1)
        val caller = Robolectric.buildActivity(CallerActivity::class.java).setup().get()
        val entity = TimonEntity.obtain().apply {
            assignComponent(PrivacyEvent(102600).apply { bpeaInfo = BPEAInfo("bpea-avatar") })
            assignComponent(ApiCallInfo(102600, "android/app/Activity", "requestPermissions", caller,
                arrayOf(arrayOf(camera), 8), "void", false))
        }
        PermissionKeeperSystem().preInvoke(entity)
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildActivity(RequestPermissionActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        shadowOf(Looper.getMainLooper()).idle()

        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, SceneStore.checkScenePermission("avatar", camera))
        assertArrayEquals(intArrayOf(PackageManager.PERMISSION_GRANTED), caller.result?.second)
    }

    @Test
    fun withoutTheSystemGrantTheHintShowsOverTheSystemPromptAndItsAnswerReturns() {
        shadowOf(app).denyPermissions(camera)
        val caller = Robolectric.buildActivity(CallerActivity::class.java).setup().get()
        val entity = TimonEntity.obtain().apply {
            assignComponent(PrivacyEvent(102600).apply { bpeaInfo = BPEAInfo("bpea-avatar") })
            assignComponent(ApiCallInfo(102600, "android/app/Activity", "requestPermissions", caller,
                arrayOf(arrayOf(camera), 9), "void", false))
        }
        PermissionKeeperSystem().preInvoke(entity)
        shadowOf(Looper.getMainLooper()).idle()
        val page = Robolectric.buildActivity(RequestPermissionActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val hint = shadowOf(app).latestPopupWindow
        assertTrue(hint.isShowing)
        assertEquals("为头像拍照", hint.contentView.findViewById<TextView>(R.id.content).text.toString())
        val request = shadowOf(page).lastRequestedPermission
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(hint.isShowing)
        assertEquals(9, caller.result?.first)
        assertArrayEquals(intArrayOf(PackageManager.PERMISSION_DENIED), caller.result?.second)
    }

    @Test
    fun theScenePageListsTheSceneAndItsSwitchGrantsTheScene() {
        SceneStore.updateScenePermission("avatar", camera, -1)
        val page = Robolectric.buildActivity(TimonPermissionManagerActivity::class.java).setup().get()
        val list = page.window.decorView.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
            .let { (it as ViewGroup).getChildAt(0) as ListView }
        shadowOf(list).populateItems()
        val row = list.getChildAt(0)
        assertEquals("头像", row.findViewById<TextView>(R.id.scene_title).text.toString())
        assertEquals("关闭", row.findViewById<TextView>(R.id.status_text).text.toString())

        row.findViewById<View>(R.id.status).performClick()
        ShadowDialog.getLatestDialog().findViewById<Switch>(R.id.status).isChecked = true

        assertEquals(0, SceneStore.checkScenePermission("avatar", camera))
    }

    @Test
    fun hasPermissionFollowsTheSceneWhenOneIsGiven() {
        SceneStore.updateScenePermission("avatar", camera, -1)

        assertFalse(TimonPermissionManager.hasPermission(app, camera, "avatar"))
        // Without a scene (and no token to find one), the system grant stands.
        assertTrue(TimonPermissionManager.hasPermission(app, camera))
        SceneStore.updateScenePermission("avatar", camera, 0)
        assertTrue(TimonPermissionManager.hasPermission(app, camera, "avatar"))
    }

    @Test
    fun hasPermissionIsFalseWithoutTheSystemGrantWhateverTheScene() {
        shadowOf(app).denyPermissions(camera)

        assertFalse(TimonPermissionManager.hasPermission(app, camera, "avatar"))
        assertFalse(TimonPermissionManager.hasPermission(app, camera))
    }
}
