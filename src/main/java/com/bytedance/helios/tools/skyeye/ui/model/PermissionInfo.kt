/*
 * Mutable permission record in which every field has a default, so it can be built with no
 * arguments.
 */
package com.bytedance.helios.tools.skyeye.ui.model

import androidx.annotation.Keep

@Keep
data class PermissionInfo(
    var name: String = "",
    var value: String = "",
    var version: Int = -1,
    var level: String = "",
    var url: String = "",
    var deprecatedVersion: Int = -1,
    var desc: String? = null,
    var isDeclared: Boolean = false,
    var isGranted: Boolean = false,
    var isDetail: Boolean = false,
)
