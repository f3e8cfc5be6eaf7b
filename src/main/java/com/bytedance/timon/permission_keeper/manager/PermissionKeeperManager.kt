/*
 * Keeps the process-wide permission state as a singleton: the configuration, the feature switches,
 * the hint text maps, and a replaceable page getter and dialog factory. `init` registers pipeline
 * systems with the monitor business service, choosing them from its flags. It reads `configs`, so
 * `configs` should be assigned before `init` runs. Permission results arrive through the notify
 * methods and reach registered listeners that match the request code. Scene permission toggles go
 * to `SceneStore` and, when a permission is granted, also to child scenes.
 */
package com.bytedance.timon.permission_keeper.manager

import com.bytedance.timonbase.service.TimonServiceLocator
import android.app.Activity
import android.content.Context
import com.google.gson.annotations.SerializedName
import com.bytedance.timon.permission_keeper.OnPermissionRequestListener
import com.bytedance.timon.permission_keeper.dialog.PermissionKeeperRequestDialog
import com.bytedance.timon.permission_keeper.listener.PermissionGrantedListener
import com.bytedance.timon.permission_keeper.listener.ToggleScenePermissionListener
import com.bytedance.timon.permission_keeper.permissionscontainer.PermissionRequester
import com.bytedance.timon.permission_keeper.scene_store.SceneStore
import com.bytedance.timon.permission_keeper.timon_system.PermissionKeeperSystem
import com.bytedance.timon.permission_keeper.timon_system.PermissionStatusSystem
import com.bytedance.timon.permission_keeper.timon_system.PermissionVerifySystem
import com.bytedance.timon.permission_keeper.timon_system.SettingPageIntentSystem
import com.bytedance.timon.permission_keeper.timon_system.StorageApiFuseSystem
import com.bytedance.timon.permission_keeper.utils.PermissionGroup
import com.bytedance.timon_monitor_api.IMonitorBusinessService
import com.bytedance.timon_monitor_api.IMonitorDynamicBusiness
import com.bytedance.timonbase.scene.PageDataManager
import java.util.Collections
import java.util.LinkedHashSet

object PermissionKeeperManager {

    const val TAG = "PermissionKeeper"

    /**
     * When this is null, `init` adds no redirect system and `updateSonScenePermission` does
     * nothing.
     */
    internal var configs: Config? = null

    // 当前请求权限的记录数
    var requestPermissionCount = 0

    // 初始化标志位
    var initialed = false

    /**
     * Each pass over this set first copies it while holding the set's own lock, and then iterates
     * the copy. `LinkedHashSet` makes listeners fire in the order they were registered.
     */
    var permissionGrantedListeners: MutableSet<PermissionGrantedListener> =
        Collections.synchronizedSet<PermissionGrantedListener>(
            LinkedHashSet()
        )

    /**
     * Registration and dispatch both synchronize on this list, so callbacks never run while the
     * list is being changed.
     */
    private val toggleScenePermissionListeners = arrayListOf<ToggleScenePermissionListener>()

    // 隐私弹窗是否使用新版本标识
    var newPermissionHintEnable = false

    var permissionHintSwitch: Boolean = false
    var scenePermissionSwitch: Boolean = false

    var alwaysShowPermissionHint = false

    /**
     * 权限隐私框总开关
     */
    var enable = true

    /**
     * This is a variable, so callers can swap in another way of finding the current top page.
     */
    var pageGetter = {
        PageDataManager.getTopPage()
    }

    // 权限隐私框文本
    internal var permissionHintTitleMap: Map<String, String> = mapOf()
    internal var permissionHintContentMap: Map<String, String> = mapOf()

    /**
     * Replacing this lambda changes which dialog is built for a scene request. It receives the
     * context, the scene, the permissions, the hint text and the listener.
     */
    var sceneDialogGenerator: (
        (
        Context,
        String, Array<String>,
        String, OnPermissionRequestListener
    ) -> PermissionKeeperRequestDialog
    ) =
        { context, scene, permission, hint, listener ->
            PermissionKeeperRequestDialog(
                context,
                scene,
                permission,
                hint,
                listener
            )
        }

    /**
     * Marks a permission as granted (0) in each configured scene whose `parent` equals the given
     * scene id. It covers only direct children, because it does not recurse into their children.
     */
    private fun updateSonScenePermission(
        parent: String,
        permission: String,
    ) {
        configs?.scenes?.forEach {
            if (it.parent == parent) {
                SceneStore.updateScenePermission(it.id, permission, 0)
            }
        }
    }

    /**
     * Returns true only if some registered listener is a `PermissionRequester` bound to this
     * activity whose request has not yet ended. Other listener types are ignored.
     */
    fun activityIsRequesting(curActivity: Activity): Boolean {
        val listeners = permissionGrantedListeners
        synchronized(listeners) { listeners.toList() }.forEach {
            if (it is PermissionRequester) {
                if (it.activity == curActivity && !it.permissionsRequestHasEnd) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the current count and then advances it, wrapping after 200000. For example, at
     * 199999 it returns 199999 and stores 200000. The next call returns 200000 and resets the
     * count to 0.
     */
    fun getRequestCode(): Int {
        return requestPermissionCount.also {
            requestPermissionCount = if (requestPermissionCount < 200000) {
                requestPermissionCount + 1
            } else {
                0
            }
        }
    }

    /**
     * Stores both switches before the pipeline callback is registered. `PermissionKeeperSystem` is
     * always added. `PermissionStatusSystem` is added only when scene permission is on. The verify
     * and storage fuse systems are added only when `fuseUnauthorizedEnable` is true.
     */
    fun init(
        context: Context,
        permissionHintSwitch: Boolean,
        scenePermissionSwitch: Boolean,
        fuseUnauthorizedEnable: Boolean
    ) {
        this.permissionHintSwitch = permissionHintSwitch
        this.scenePermissionSwitch = scenePermissionSwitch

        TimonServiceLocator.get().getService(IMonitorBusinessService::class.java)
            .addPipelineSystem { pipeline ->
                pipeline.addSystem(PermissionKeeperSystem(), "MakePrivacyEvent")
                if (scenePermissionSwitch) {
                    pipeline.addSystem(
                        PermissionStatusSystem(),
                        "MakePrivacyEvent",
                    )
                }

                if (fuseUnauthorizedEnable) {
                    pipeline.addSystem(
                        PermissionVerifySystem(),
                        "ApmAddonSystem"
                    )
                    pipeline.addSystem(
                        StorageApiFuseSystem(context),
                        "ApmAddonSystem"
                    )
                }
            }

        // Redirecting to the settings page needs a loaded config with `redirectSettingPage` set.
        // Its system is added only if the dynamic business service exists and
        // `scenePermissionSwitch` is on.
        val enableRedirectSystem = configs?.redirectSettingPage ?: false
        if (enableRedirectSystem) {
            val dynamicBusiness = TimonServiceLocator.get()
                .getService(IMonitorDynamicBusiness::class.java)
            dynamicBusiness?.addReplacePipelineSystem { pipeline ->
                if (scenePermissionSwitch) {
                    pipeline.addSystem(
                        SettingPageIntentSystem(context),
                        "ApiCallInfoSystem"
                    )
                }
            }
        }

        // This flag is set only after every pipeline registration above has been requested.
        initialed = true
    }

    fun notifyPermissionGranted(
        permission: Array<out String>,
        grantResult: IntArray,
        requestCode: Int
    ) {
        val listeners = permissionGrantedListeners
        val snapshot = synchronized(listeners) { listeners.toList() }
        for (listener in snapshot) {
            if (listener.hasSameRequestCode(requestCode) && listeners.remove(listener)) {
                // The listener is removed from the set before its callback runs, so it fires at
                // most once per request code, and dispatch walks a copy taken under the set's lock.
                listener.onGranted(
                    permissions = permission,
                    grantResults = grantResult,
                    requestCode = requestCode
                )
            }
        }
    }

    /**
     * Unlike `notifyPermissionGranted`, this method leaves listeners in the set. A listener
     * therefore stays registered until a granted notification with its request code removes it.
     */
    fun notifyPermissionRequestHasEnd(requestCode: Int) {
        val listeners = permissionGrantedListeners
        for (listener in synchronized(listeners) { listeners.toList() }) {
            if (listener.hasSameRequestCode(requestCode)) {
                listener.permissionsRequestHasEnd()
            }
        }
    }

    /**
     * Callbacks run on the calling thread, in registration order, while the list lock is held.
     */
    fun onToggleScenePermission(source: String, sceneId: String, permission: String, granted: Int) {
        synchronized(toggleScenePermissionListeners) {
            toggleScenePermissionListeners.forEach {
                it.onToggleScenePermission(source, sceneId, permission, granted)
            }
        }
    }

    /**
     * The set already ignores duplicates, so registering the same listener twice leaves one entry.
     */
    fun registerPermissionGrantedListener(listener: PermissionGrantedListener) {
        if (!permissionGrantedListeners.contains(listener)) {
            permissionGrantedListeners.add(listener)
        }
    }

    /**
     * Listeners are kept in a plain list, so adding the same instance twice makes it fire twice.
     */
    fun registerToggleScenePermissionListener(listener: ToggleScenePermissionListener) {
        synchronized(toggleScenePermissionListeners) {
            toggleScenePermissionListeners.add(listener)
        }
    }

    fun setPermissionHint(
        titleMap: Map<String, String>,
        contentMap: Map<String, String>
    ) {
        this.permissionHintTitleMap = titleMap
        this.permissionHintContentMap = contentMap
    }

    /**
     * When `isGroup` is true, the permission grows to the first group in `PermissionGroup` that
     * contains it. If no group contains it, the single permission is used. Each resulting
     * permission is written for the scene. Only grants spread to child scenes, so a revoke leaves
     * the children's state unchanged.
     */
    fun toggleScenePermission(scene: String, permission: String, isGranted: Boolean, isGroup: Boolean) {
        val permissions = if (isGroup) {
            PermissionGroup.INSTANCE.groups.firstOrNull {
                it.contains(permission)
            } ?: listOf(permission)
        } else {
            listOf(permission)
        }
        // 0 表示已授权，-1 表示未授权
        val granted = if (isGranted) 0 else -1
        permissions.forEach {
            SceneStore.updateScenePermission(scene, it, granted)
            if (isGranted) {
                updateSonScenePermission(scene, it)
            }
        }
    }

    data class Config(
        @SerializedName("hints")
        val hints: Map<String, String> = emptyMap(),
        // 默认开启隐私权限开关
        @SerializedName("enable")
        val enable: Boolean = true,
        // 默认关闭场景开关
        @SerializedName("scene_enable")
        val sceneEnable: Boolean = false,
        // 默认关闭权限fuse
        @SerializedName("fuse_unauthorized_access")
        val fuseUnauthorizedEnable: Boolean = false,
        // 默认关闭新版隐私弹窗开关
        @SerializedName("new_permission_hint_enable")
        val newPermissionHintEnable: Boolean = false,
        @SerializedName("always_show_permission_hint")
        val alwaysShowPermissionHint: Boolean = true,
        @SerializedName("enable_redirect_setting_page")
        val redirectSettingPage: Boolean = false,
        @SerializedName("scenes")
        val scenes: List<Scene> = emptyList()
    ) {

        /**
         * One scene entry. `parent` holds the `id` of another scene, and
         * `updateSonScenePermission` uses that link to push grants down to this scene.
         */
        data class Scene(
            @SerializedName("id")
            val id: String = "",
            @SerializedName("title")
            val title: String = "",
            @SerializedName("tokens")
            val tokens: List<String> = emptyList(),
            @SerializedName("pages")
            val pages: List<String> = emptyList(),
            @SerializedName("permissions")
            val permissions: List<String> = emptyList(),
            @SerializedName("hints")
            val hints: Map<String, String> = emptyMap(),
            @SerializedName("parent")
            val parent: String? = null
        )
    }
}
