package com.bytedance.timon_monitor_api.pipeline

/** A caller-supplied token object that names the business behind a sensitive call. */
interface AutoToken {
    fun token(): String?
}
