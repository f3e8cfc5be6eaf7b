package com.bytedance.timonbase.utils

class EnumUtils {
    /** Start order of the lifecycle services: HIGH first. */
    enum class Priority { HIGH, NORMAL, LOW }

    /** The thread a lifecycle service starts on. */
    enum class WorkType { MAIN, BACKGROUND }
}
