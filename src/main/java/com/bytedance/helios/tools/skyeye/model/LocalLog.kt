/*
 * Mutable record of one logged call event, holding its method, stacks, pages, timing, result codes
 * and optional extra detail objects. Every field has a default, so an instance can be built empty
 * and filled in later. The derived actionTypeName turns the numeric actionType into a category
 * label when read.
 */
package com.bytedance.helios.tools.skyeye.model

import androidx.annotation.Keep

import com.bytedance.helios.api.consumer.AnchorExtra
import com.bytedance.helios.api.consumer.ClosureExtra
import com.bytedance.helios.api.consumer.ControlExtra
import com.bytedance.helios.api.consumer.FrequencyExtra
import com.bytedance.helios.api.consumer.e_2

/**
 * actionType defaults to -1, which matches no branch below, so an unset record reads as Unknown;
 * calledExtraInfo and monitorScene get fresh collections per instance.
 */
@Keep
data class LocalLog(var id: Int = 0,
                    var eventId: String? = "",
                    var method: String? = "",
                    var permissionType: String? = "",
                    var callStackStr: String? = "",
                    var pageStack: String? = "",
                    var triggerScene: String? = "",
                    var currentPage: String? = "",
                    var calledTime: Long = 0L,
                    var startedExtraInfo: String = "",
                    var calledExtraInfo: MutableMap<String, Any> = mutableMapOf(),
                    var eventType: String? = "",
                    var isReflection: Boolean = false,
                    var threadName: String = "",
                    var actionType: Int = -1,
                    var permissionResult: Int = -3,
                    var warningTypes: String = "",
                    var userRegion: String = "",
                    var controlExtra: ControlExtra? = null,
                    var frequencyExtra: FrequencyExtra? = null,
                    var anchorExtra: AnchorExtra? = null,
                    var closureExtra: ClosureExtra? = null,
                    var monitorScene: MutableSet<String> = mutableSetOf(),
                    var customAnchorCase: e_2? = null,
                    var hitSample: Boolean = true) {
    // Display name for the numeric action type
    val actionTypeName: String
        get() = when (actionType) {
            // Codes 0, 1, 2 and 5 share one label, so SensitiveAPI cannot be traced back to a
            // single code.
            0,
            1,
            2,
            5 -> "SensitiveAPI"

            3 -> "SensitiveAPITAG"

            4 -> "Anchor"

            6 -> "AutoStart"

            7 -> "AppOps"

            // The getter runs on every read, so the label follows any later change to actionType.
            8 -> "CustomAnchor"

            else -> "Unknown"
        }
}
