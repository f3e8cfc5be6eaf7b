/*
 * Records one observed method call with its count and stack trace. time defaults to the
 * construction moment in epoch milliseconds.
 */
package com.bytedance.privtrust.sensitive.api.testTool.data

import androidx.annotation.Keep

@Keep
data class ApiEvent(
    val className: String,
    val methodName: String,
    val currentCount: Int,
    val stackTrace: String,
    var isExpand: Boolean = false,
    val time: Long = System.currentTimeMillis()) {

    val classMethodName
        get() = "$className.$methodName"

    /**
     * This formats through the shared DataManager.simpleDateFormat, so every event uses the same
     * pattern.
     */
    val formatTime: String
        get() = DataManager.simpleDateFormat.format(time)
}
