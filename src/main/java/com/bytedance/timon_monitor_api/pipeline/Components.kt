package com.bytedance.timon_monitor_api.pipeline

import com.bytedance.timon.pipeline.TimonComponent

/** Id shared by the pre- and post-call passes of one event. */
class EventIdComponent(val eventId: String) : TimonComponent

/** Rule parameters collected for the ruler before the rule engine runs. */
class ExtraParamsComponent : TimonComponent {
    val params: MutableMap<String, Any?> = LinkedHashMap()

    fun putAll(map: Map<String, Any?>) {
        params.putAll(map)
    }
}

/** Token of the caller (business) that made the sensitive call. */
class ApiSourceTokenComponent(val token: String?) : TimonComponent

/** Sensitive-API id resolved for the call (e.g. from a reflective Method). */
class SensitiveApiComponent(val apiId: Int) : TimonComponent

/** Name of the system that answered the call in place of the real API. */
class SystemNameComponent(val systemName: String) : TimonComponent

/** Hash of the caller's token, with the kind of token it was taken from. */
class HashTokenComponent(val hashToken: Int?, val type: Type?) : TimonComponent {
    enum class Type(val typeValue: Int) { TOKEN(0), CERT(1) }
}

/** The JS bridge call behind the sensitive call, when a web page made it. */
class JsbInfoComponent : TimonComponent

/** The scene the call was made in. */
class SceneComponent : TimonComponent

/** The UI actions that came before the call. */
class UiActionComponent : TimonComponent

/** The UI worker the call ran under. */
class UiWorkerComponent : TimonComponent
