package com.bytedance.timonsdk

/** The host's default Timon configuration, handed to init inside TMInitialExtra. */
class TimonConfig private constructor(val configs: Map<String, String>) {
    class Builder {
        private val configs = LinkedHashMap<String, String>()

        fun put(key: String, value: String) = apply { configs[key] = value }

        fun build(): TimonConfig = TimonConfig(configs.toMap())
    }
}
