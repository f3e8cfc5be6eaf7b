/*
 * Stops API calls that carry an Intent for a system or app settings page while the top page has
 * just been denied a scene permission. preInvoke takes the first Intent among the call's
 * parameters. needIntercept then checks the top page against PageJumpEntity.requestPages, and
 * isSystemSettingPageIntent compares the intent with a fixed set of settings intents. A lifecycle
 * callback removes request entries for destroyed activities, so their pages no longer match.
 */
package com.bytedance.timon.permission_keeper.timon_system

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import com.bytedance.timon.permission.ui.FactoryPermissionUtils
import com.bytedance.timon.permission_keeper.entity.PageJumpEntity
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.scene.PageDataManager
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import kotlin.concurrent.read

class SettingPageIntentSystem(private val context: Context) : TimonSystem {
    private var newData: Parcel? = null
    private val oppoM: Intent? by lazy { FactoryPermissionUtils.getOppoPermissionIntent(context) }
    private val huawei: Intent by lazy { FactoryPermissionUtils.getHuaweiPermissionIntent(context) }
    private val xiaomi: Intent by lazy { FactoryPermissionUtils.getXiaomiPersissionIntent(context) }
    private val meizu: Intent by lazy { FactoryPermissionUtils.getMeizuPermissionIntent(context) }
    private val appInfo: Intent by lazy { FactoryPermissionUtils.getAppInfoIntent(context) }
    private val setting: Intent by lazy {
        Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
    }
    /**
     * These intents are matched by action alone. Building this list and the next one reads the
     * lazy intents, so all of them are created when the system is constructed.
     */
    private val compareIntentAction = listOf(meizu, appInfo, setting)
    /**
     * These intents are matched by package and class name; the single nullable intent is added
     * only when present.
     */
    private val compareIntentComponent = run {
        val intentList = mutableListOf(huawei, xiaomi)
        oppoM?.let {
            intentList.add(it)
        }
        intentList
    }

    /**
     * Entries whose page equals the destroyed activity's hashCode are removed, keeping
     * requestPages limited to live activities.
     */
    object AppLifecycleCallback: Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            PageJumpEntity.requestPages.removeAll { it.page == activity.hashCode() }
        }
    }

    /**
     * A match on the component (package and class both equal) or on the action makes the intent a
     * settings-page intent.
     */
    private fun isSystemSettingPageIntent(intent: Intent): Boolean {
        compareIntentComponent.forEach {
            if (intent.component?.packageName == it.component?.packageName && intent.component?.className == it.component?.className) return true
        }
        compareIntentAction.forEach {
            if (intent.action == it.action) return true
        }
        return false
    }

    /**
     * Intercepts only when a request entry has the top page's hash and is marked
     * deniedScenePermission. The first such entry decides, and the answer then depends only on the
     * intent.
     */
    private fun needIntercept(intent: Intent): Boolean {
        PageJumpEntity.requestPages.takeIf { it.isNotEmpty() }?.let { pages ->
            PageDataManager.getTopPageHashCode().let { topPageCode ->
                pages.forEach { page ->
                    if (page.page == topPageCode && page.deniedScenePermission) {
                        return isSystemSettingPageIntent(intent)
                    }
                }
            }
        }
        return false
    }

    /**
     * The callback is a single object that is registered again each time an instance is built;
     * nothing happens when no application is set.
     */
    init {
        TMEnv.application?.registerActivityLifecycleCallbacks(AppLifecycleCallback)
    }

    override fun name(): String = "SettingPageIntentSystem"

    /**
     * A jump to a system settings page from a page whose scene permission was just denied is
     * stopped: the call gets an empty result and the pipeline goes no further.
     */
    override fun preInvoke(entity: TimonEntity): Boolean {
        // Calls with no ApiCallInfo or no Intent among their parameters pass through.
        val intent = entity.lock.read {
            (entity.components[ApiCallInfo::class] as? ApiCallInfo)?.parameters?.firstOrNull { it is Intent } as? Intent
        } ?: return true
        if (!needIntercept(intent)) {
            return true
        }
        entity.assignComponent(ApiCallResult(true, null))
        return false
    }
}
