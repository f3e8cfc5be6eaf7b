/*
 * Contract for per-API parameter analyzers: each declares the API ids and a tag, extracts
 * parameter maps from call arguments, and may override fusing and skipping, which default to
 * false.
 */
package com.bytedance.timon_monitor_impl.fine

import android.content.Context

/**
 * Helios OpenAPI监控, 参数细化专用
 */
interface ApiFineAnalysis {

    fun interestedApiIds(): List<Int>

    /**
     * 事件对象Unit解析
     */
    fun extraParametersUnit(os: Array<out Any?>?): Set<Map<String, *>>

    /**
     * 参数融合
     */
    fun fuseParams(context: Context, os: Array<out Any?>?, denyParams: Map<String, Any>): Boolean = false

    /**
     * 跳过埋点事件
     */
    fun skipEvent(context: Context, map: Map<String, *>?): Boolean = false

    fun tag(): String
}
