/*
 * Converts adjust codes 1, 2 and 3 to ShowAdjust, ClickAdjust and CloseAdjust and back; any other
 * code throws IllegalStateException.
 */
@file:JvmName("DynamicResourceKt")

package com.bytedance.imc.resource.model

fun value2AdjustType(value: Int): AdjustType {
    return when (value) {
        1 -> AdjustType.ShowAdjust
        2 -> AdjustType.ClickAdjust
        3 -> AdjustType.CloseAdjust
        else -> error("error adjust Type")
    }
}

fun AdjustType.adjustType2Value(): Int {
    return when (this) {
        AdjustType.ShowAdjust -> 1
        AdjustType.ClickAdjust -> 2
        AdjustType.CloseAdjust -> 3
    }
}
