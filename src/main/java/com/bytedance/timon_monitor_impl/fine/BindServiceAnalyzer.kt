/*
 * Extracts the target package, class and action from the Intent passed to bindService, and lets
 * events that lack a package or target the app itself be skipped. When a call is blocked, it
 * notifies the caller's ServiceConnection of a disconnect, using the package and class stored in
 * the deny parameters.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.text.TextUtils

/**
 * bindService 函数参数解析
 */
object BindServiceAnalyzer: ApiFineAnalysis {

    private const val PACKAGE_NAME = "extra_parameter_package_name"
    private const val CLASS_NAME = "extra_parameter_class_name"
    private const val ACTION = "extra_parameter_action"
    private const val ID_BIND_SERVICE = 101401

    private val INTERESTED_APIS = listOf(ID_BIND_SERVICE)

    override fun tag(): String = "bind_service"

    override fun interestedApiIds(): List<Int> {
        return INTERESTED_APIS
    }

    override fun extraParametersUnit(os: Array<out Any?>?): Set<Map<String, Any>> {
        val set = mutableSetOf<Map<String, Any>>()
        if (os == null || os.isEmpty()) {
            return set
        }
        val it = os[0]
        if (it is Intent) {
            // An explicit package wins; otherwise the component's package is used. For example,
            // package null with component com.a/com.a.Svc gives "com.a". No map is added when
            // neither is set.
            val packageName = it.`package` ?: it.component?.packageName
            if (!TextUtils.isEmpty(packageName)) {
                set.add(
                    mapOf(
                        PACKAGE_NAME to packageName.orEmpty(),
                        CLASS_NAME to it.component?.className.orEmpty(),
                        ACTION to it.action.orEmpty()
                    )
                )
            }
        }
        return set
    }

    /**
     * 参数融合
     */
    override fun fuseParams(
        context: Context,
        os: Array<out Any?>?,
        denyParams: Map<String, Any>
    ): Boolean {
        val packageName = denyParams[PACKAGE_NAME]
        val className = denyParams[CLASS_NAME]
        // Returns true without notifying anything when there are no arguments or the deny map
        // lacks a String package or class.
        if (os.isNullOrEmpty() || packageName !is String || className !is String) {
            return true
        }
        // Only the first ServiceConnection among the arguments is notified; if there is none,
        // nothing is called and false is still returned.
        val connection = os.firstOrNull { it is ServiceConnection } as? ServiceConnection
        connection?.onServiceDisconnected(ComponentName(packageName, className))
        return false
    }

    // 忽略与当前应用相关的bind调用
    override fun skipEvent(context: Context, map: Map<String, Any?>?): Boolean {
        val packageName = map?.get(PACKAGE_NAME) as? String
        return packageName.isNullOrEmpty() || packageName == context.packageName
    }
}
