/*
 * Data class that carries two nullable URL hosts across the reflection bridge.
 */
package com.bytedance.pitaya.api

import com.bytedance.pitaya.jniwrapper.ReflectionCall

data class PTYCustomURLHost(
        val urlHost: String?,
        val authURLHost: String?
) : ReflectionCall
