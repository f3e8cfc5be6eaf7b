package com.bytedance.timonbase.permission

/** The host's permission check, registered once by the monitor. */
object PermissionChecker {
    @Volatile
    private var reference: ((String) -> Boolean)? = null

    fun registerPermissionCheckerReference(checker: (String) -> Boolean) {
        reference = checker
    }

    fun hasPermission(permission: String): Boolean? = reference?.invoke(permission)
}
