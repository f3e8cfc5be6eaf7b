package com.bytedance.timonsdk

/** Whether Timon's controls are in force; the host gives the condition (true when none is given). */
class TimonSettings {
    companion object {
        @Volatile
        private var enableCondition: () -> Boolean = { true }

        fun setEnableCondition(condition: () -> Boolean) {
            enableCondition = condition
        }

        fun isEnabled(): Boolean = runCatching { enableCondition() }.getOrDefault(true)
    }
}
