package com.bytedance.timon.permission_keeper.activity

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import com.bytedance.timon.permission_keeper.OnPermissionRequestListener
import com.bytedance.timon.permission_keeper.entity.PageJumpEntity
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.permissionscontainer.PermissionChain
import com.bytedance.timon.permission_keeper.popupwindow.PermissionHintPopupWindow
import com.bytedance.timon.permission_keeper.scene_store.SceneStore
import com.bytedance.timon.permission_keeper.utils.PermissionEventReporter
import com.bytedance.timon.permission_keeper.utils.PermissionKeeperUtil
import com.bytedance.timonbase.scene.PageDataManager

/**
 * The transparent page that runs a permission request for PermissionRequester. The permissions
 * are split into groups (location, calendar, contacts, storage, then each other one alone), each
 * group a PermissionChain link: a link shows the hint over the system prompt, or, when the system
 * grant is there but the scene has not allowed it, the scene dialog. The last link hands all
 * results back through PermissionKeeperManager and the page closes.
 */
@RequiresApi(Build.VERSION_CODES.M)
class RequestPermissionActivity : Activity() {

    var apiId: Int = 0
        private set
    var requestToken: String = ""
        private set
    var appCurrentPage: String = ""
        private set

    private var requestCode = 0
    private var scene = ""
    private var callerPage = 0
    private var currentChain: PermissionChain? = null
    private var ended = false
    private var toggleSource = PermissionKeeperUtil.TOGGLE_SOURCE_SYSTEM_DIALOG
    private var popupWindow: PermissionHintPopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller is still the top page here, since this page has not resumed yet.
        appCurrentPage = PermissionKeeperManager.pageGetter()
        callerPage = PageDataManager.getTopPageHashCode()
        val permissions = intent.getStringArrayExtra("permission")
        requestCode = intent.getIntExtra("requestCode", 0)
        requestToken = intent.getStringExtra(PermissionKeeperUtil.EXTRA_TOKEN) ?: ""
        apiId = intent.getIntExtra(PermissionKeeperUtil.EXTRA_API_ID, 0)
        scene = intent.getStringExtra("scene") ?: ""
        if (permissions.isNullOrEmpty()) {
            endRequestPermission(requestCode, arrayOf(), intArrayOf())
            return
        }
        currentChain = buildChain(permissions)
        // The hint is a popup over this page, so the chain starts once the page's window is up.
        window.decorView.post { currentChain?.startRequestPermission(scene) }
    }

    private fun buildChain(permissions: Array<String>): PermissionChain? {
        val rest = permissions.toMutableList()
        val groups = listOfNotNull(
            PermissionKeeperUtil.rebuildLocationPermissionList(rest),
            PermissionKeeperUtil.rebuildCalenderPermissionList(rest),
            PermissionKeeperUtil.rebuildContactsPermissionList(rest),
            PermissionKeeperUtil.rebuildStoragePermissionList(rest)
        ) + rest.map { listOf(it) }
        // The links share the lists that collect the results, so the last link holds them all.
        val proceeded = mutableListOf<String>()
        val results = mutableListOf<Int>()
        val links = groups.map { PermissionChain(this, it.toTypedArray(), requestCode, proceeded, results) }
        links.zipWithNext { link, next -> link.nextChain = next }
        return links.firstOrNull()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        popupWindow?.dismissPopup()
        permissions.forEachIndexed { index, permission ->
            val granted = grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED
            PermissionKeeperUtil.setHasDeniedPermission(this, permission, !granted)
            PermissionEventReporter.reportPermissionRequest(apiId, arrayOf(permission), requestToken, scene,
                appCurrentPage, "system", if (granted) "grant" else "deny")
        }
        toggleSource = PermissionKeeperUtil.TOGGLE_SOURCE_SYSTEM_DIALOG
        @Suppress("UNCHECKED_CAST")
        currentChain = currentChain?.onGranted(permissions as Array<String>, grantResults, scene)
    }

    /** Records the user's answer for the scene: 0 when granted, -1 when not. */
    fun updateScenePermission(scene: String, permission: String, result: Int) {
        val status = if (result == PackageManager.PERMISSION_GRANTED) 0 else -1
        SceneStore.updateScenePermission(scene, permission, status)
        PermissionKeeperManager.onToggleScenePermission(toggleSource, scene, permission, status)
        if (status != 0) {
            // A scene denial on this page lets SettingPageIntentSystem stop its jump to settings.
            PageJumpEntity.requestPages.filter { it.page == callerPage }.forEach { it.deniedScenePermission = true }
        }
    }

    fun endRequestPermission(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (ended) return
        ended = true
        PermissionKeeperManager.notifyPermissionGranted(permissions, grantResults, requestCode)
        PermissionKeeperManager.notifyPermissionRequestHasEnd(requestCode)
        finish()
    }

    /** The hint over the system prompt, when a hint text is configured for the permission. */
    fun showPopupWindow(permission: String, scene: String) {
        if (PermissionKeeperUtil.getPermissionHintContent(permission, scene) == null) return
        val popup = popupWindow ?: PermissionHintPopupWindow(this).also { popupWindow = it }
        popup.showPermissionRequestHint(permission, scene)
    }

    /** Asks whether the scene may use permissions the app already holds. */
    fun showSceneDialog(requestCode: Int, permissions: Array<String>, scene: String) {
        val hint = PermissionKeeperUtil.getPermissionHintContent(permissions.first(), scene) ?: ""
        PermissionEventReporter.reportPermissionRequest(apiId, permissions, requestToken, scene, appCurrentPage, "scene", "show")
        PermissionKeeperManager.sceneDialogGenerator(this, scene, permissions, hint, object : OnPermissionRequestListener {
            override fun onGranted() = answerScene(permissions, PackageManager.PERMISSION_GRANTED)

            override fun onDenied() = answerScene(permissions, PackageManager.PERMISSION_DENIED)
        }).show()
    }

    private fun answerScene(permissions: Array<String>, result: Int) {
        toggleSource = PermissionKeeperUtil.TOGGLE_SOURCE_TIMON_DIALOG
        currentChain = currentChain?.onGranted(permissions, IntArray(permissions.size) { result }, scene)
    }

    override fun onDestroy() {
        popupWindow?.dismissPopup()
        // A page closed before its chain ended still ends the caller's request, with no results.
        endRequestPermission(requestCode, arrayOf(), intArrayOf())
        super.onDestroy()
    }
}
