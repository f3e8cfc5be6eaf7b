@file:JvmName("parseToastNotify")

package com.bytedance.helios.tools.config

/**
 * The kinds of logged calls that can raise a toast when the monitor sees one, each with its
 * default switch state (off). The names are LocalLog's action type names.
 */
fun getToastSwitchers(): Map<String, Boolean> = linkedMapOf(
    "SensitiveAPI" to false,
    "SensitiveAPITAG" to false,
    "Anchor" to false,
    "AutoStart" to false,
    "AppOps" to false,
    "CustomAnchor" to false
)
