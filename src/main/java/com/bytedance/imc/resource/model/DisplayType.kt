package com.bytedance.imc.resource.model

import com.bytedance.imc.resource.utils.BANNER_TYPE

/** How a resource slot is shown: a banner (display_type 1) or a single asset. */
enum class DisplayType {
    Normal,
    Banner
}

fun value2DisplayType(value: Int): DisplayType =
    if (value == BANNER_TYPE) DisplayType.Banner else DisplayType.Normal
