package com.bytedance.imc.resource.model

/** Which action count rotates a dynamic resource's assets. */
enum class AdjustType {
    ShowAdjust,
    ClickAdjust,
    CloseAdjust
}
