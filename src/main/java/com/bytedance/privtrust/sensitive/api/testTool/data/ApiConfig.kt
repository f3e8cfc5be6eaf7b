/*
 * Per-method settings keyed by class and method name. The flags and totalCount are mutable, so one
 * instance can be changed in place.
 */
package com.bytedance.privtrust.sensitive.api.testTool.data

import androidx.annotation.Keep

@Keep
data class ApiConfig(
    val className: String,
    val methodName: String,
    var isMonitor: Boolean = false,
    var isLog: Boolean = true,
    var isToast: Boolean = true,
    var isIntercept: Boolean = false,
    var isResetTotalCount: Boolean = true,
    var totalCount: Int = 0) {

    /**
     * For example, className "a.B" and methodName "c" give "a.B.c".
     */
    val classMethodName
        get() = "$className.$methodName"
}
