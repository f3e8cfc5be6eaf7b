package com.bytedance.timon_monitor_impl.call.stastics

import com.google.gson.annotations.SerializedName as JsonFieldAlias
import com.bytedance.timonbase.scene.PageDataManager.PageRecord

/**
 * Serialized keys come from JsonFieldAlias, not property names, and three differ: "is_reflection"
 * maps to isReflection, "legacy_background_time" to background_time_v2, "legacy_is_background" to
 * is_background. Renaming a property leaves its key unchanged. throwable is a JVM transient field,
 * so serializers that honor transient skip it, yet it still counts in the generated equals and
 * hashCode. Most fields are var and also feed hashCode, so changing one after storing the object
 * in a hash set or map breaks lookup.
 */
data class PrivacyApiData(
    @JsonFieldAlias("class_name") val class_name: String, // 出现的类名
    @JsonFieldAlias("method_name") val method_name: String, // 调用 API 的方法名
    @JsonFieldAlias("permission_status") var permission_status: Int = 0, // 权限状态
    @JsonFieldAlias("permission_type")  var permission_type: String = "", // 调用此方法依赖的权限
    @JsonFieldAlias("privacy_api_params") var privacy_api_params: Map<String, Any?> = emptyMap(), // 调用这个 API 的参数
    @JsonFieldAlias("api_id") val api_id: Int, // 权限 API ID
    @JsonFieldAlias("is_valid") var is_valid: Boolean = true, // 是否有效
    @JsonFieldAlias("is_downgrade") var is_downgrade: Boolean = false, // 是否降级了
    @JsonFieldAlias("strategy_md5") var strategy_md5: String = "", // 对应的配置文件的 md5
    @JsonFieldAlias("strategies") var strategies: MutableList<EngineData>? = null, // 具体的情报数据
    @JsonFieldAlias("bpea_info") var bpea_info: MutableMap<String, String?> = mutableMapOf(), // bpea 相关信息
    @JsonFieldAlias("jsb_info") var jsb_info: Any? = null, // js 相关的信息
    @JsonFieldAlias("custom_info") var custom_info: MutableMap<String, String>? = null,  // 用户自定义的字段信息
    @JsonFieldAlias("page_info") var page_info: MutableList<PageRecord>? = null, // 调用此权限 API 时候的页面信息
    @JsonFieldAlias("event_thread") var event_thread: String? = null, //调用 API 的线程信息
    @JsonFieldAlias("event_process") var event_process: String? = null, //调用 API 的进程信息
    @JsonFieldAlias("stack") var stack: String = "", //Timon 认定的能定位到业务方的栈
    @JsonFieldAlias("full_stack") var full_stack: String = "", //调用 API 的栈信息
    @JsonFieldAlias("is_reflection") var isReflection: Boolean = false, //是否是反射调用
    @JsonFieldAlias("ui_actions") var ui_actions: MutableList<Any>? = null, //调用 API 前的 UI 操作列表
    @JsonFieldAlias("related_ui_action") var related_ui_action: Any? = null, //调用 API 前的 UI 操作相关联的 UI 操作
    @JsonFieldAlias("scene_id") var scene_id: Int? = -1, //场景 ID
    @JsonFieldAlias("extra_params") var extra_params: MutableMap<String, Any?> = mutableMapOf(), //其他特殊字段
    @JsonFieldAlias("async_config_enable") var async_config_enable: Boolean = false,
    @JsonFieldAlias("async_stack_enable") var async_stack_enable: Boolean = false,//异步栈开关
    @JsonFieldAlias("async_stack_strategy_v2") var async_stack_strategy_v2: Boolean = false,//v2 异步栈开关
    @JsonFieldAlias("hash_token") var hash_token: Int? = null, //追踪 key
    @JsonFieldAlias("hash_token_type") var hash_token_type: Int? = null,//追踪 key 的类型

    @JsonFieldAlias("legacy_background_time") var background_time_v2: Long? = null,//当前刚进入后台的时长判断
    @JsonFieldAlias("legacy_is_background") var is_background: Boolean? = null,//当前刚进入后台

    @Transient var throwable: Throwable? = null
)
