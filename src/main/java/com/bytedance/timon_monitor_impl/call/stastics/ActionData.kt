package com.bytedance.timon_monitor_impl.call.stastics

import com.google.gson.annotations.SerializedName as JsonFieldAlias
import java.util.UUID

/**
 * 用于上报统计的数据。
 * 主要用于上报隐私API 和 UI 操作
 */
data class ActionData(
    @JsonFieldAlias("id")
    var id: String = UUID.randomUUID().toString().replace("-", ""),
    @JsonFieldAlias("event_type")
    var eventType: String,
    @JsonFieldAlias("privacy_api_call_data")
    var privacyApiData: PrivacyApiData? = null,
    @JsonFieldAlias("client_invoke_time")
    var clientInvokeTime: Long = 0L,
)
