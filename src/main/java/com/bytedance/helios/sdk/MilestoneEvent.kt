/*
 * Holds a named milestone and message, timestamped in wall-clock milliseconds at creation unless
 * one is given.
 */
package com.bytedance.helios.sdk

import androidx.annotation.Keep

@Keep
data class MilestoneEvent(
    val name: String,
    val message: String,
    val timestamp: Long = System.currentTimeMillis()
)
