package com.bytedance.timon_monitor_api.pipeline

import com.bytedance.timon.pipeline.TimonComponent

/**
 * What the basic-mode rule engine validates a call against. [onNewEngineError] is the rule source
 * ("guard" or "guard_fuse") the ruler reads under "source".
 */
data class RuleValidateParams(
    val onNewEngineError: String,
    val apiId: Int,
    val permissionType: String?,
    val dataTypes: Set<String>,
    val background: Boolean,
    val hasPermission: Boolean,
    val returnValue: String?,
    val pnsTag: String? = null,
    val certToken: String? = null
) : TimonComponent {
    /** The ruler's input for this call. */
    val params: Map<String, Any?>
        get() = mapOf(
            "source" to onNewEngineError,
            "api_id" to apiId,
            "permission_type" to permissionType,
            "data_types" to dataTypes.toList(),
            "is_background" to background,
            "has_permission" to hasPermission
        )
}
