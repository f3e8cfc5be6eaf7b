package com.bytedance.helios.tools.skyeye.ui.model

import com.bytedance.helios.tools.skyeye.model.LocalLog

/** One key/value row of the detail screen. */
data class DetailInfo(val key: String?, val value: String?)

/**
 * A row of the call list: a day title (no log) or a logged call. [isMatched] says whether the row
 * passes the current search.
 */
class MethodInfoItem(
    val isMethod: Boolean,
    val log: LocalLog?,
    val isShowTime: Boolean,
    val date: Long
) {
    var isMatched: Boolean = false
}
