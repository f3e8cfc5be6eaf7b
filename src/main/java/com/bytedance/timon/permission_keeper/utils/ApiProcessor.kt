/*
 * Holds permissions, a default return type and a permission mode.
 */
package com.bytedance.timon.permission_keeper.utils

class ApiProcessor(
        val permissions: Array<String>,
        val defaultReturnType: ReturnType,
        val mode: PermissionMode
)
