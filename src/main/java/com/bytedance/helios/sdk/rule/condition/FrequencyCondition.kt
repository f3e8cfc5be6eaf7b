package com.bytedance.helios.sdk.rule.condition

import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.config.FrequencyConfig
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.HeliosEnvImpl

/**
 * `$frequency`: the apis of the ApiInfo's frequency config (or of a settings frequency config that
 * covers the event by api id or resource id) were called more than `maxCount` times within
 * `duration` ms.
 */
class FrequencyCondition : ConditionDef {
    override fun name(): String = "frequency"

    override fun satisfied(privacyEvent: PrivacyEvent, apiInfo: ApiInfo): Boolean {
        val configs = listOfNotNull(apiInfo.frequencyConfig) +
                HeliosEnvImpl.get().settings.frequencyConfigs.filter { covers(it, privacyEvent) }
        val frequent = configs.any { isFrequent(it, privacyEvent.eventId, privacyEvent.startedTime) }
        if (frequent) {
            privacyEvent.warningTypes.add(name())
        }
        return frequent
    }

    companion object {
        private const val KEEP = 200
        private val callTimes = HashMap<Int, ArrayDeque<Long>>()
        private var maxKept = KEEP

        /** Counts one call of the api (the frequency system calls it for every event). */
        @JvmStatic
        @Synchronized
        fun record(apiId: Int, time: Long) {
            val times = callTimes.getOrPut(apiId) { ArrayDeque() }
            times.addLast(time)
            if (times.size > maxKept) times.removeFirst()
        }

        @JvmStatic
        @Synchronized
        fun clear() = callTimes.clear()

        private fun covers(config: FrequencyConfig, event: PrivacyEvent): Boolean {
            val target = config.target ?: return false
            return (target.apiIds.contains(event.eventId) || target.resourceIds.contains(event.resourceId)) &&
                    !target.excludeApiIds.contains(event.eventId)
        }

        /** Calls of the config's apis and of this one, less the excluded apis. */
        @Synchronized
        private fun isFrequent(config: FrequencyConfig, apiId: Int, now: Long): Boolean {
            maxKept = maxOf(maxKept, config.maxCount + 1)
            val ids = ((config.target?.apiIds ?: listOf()) + apiId).toSet() -
                    (config.target?.excludeApiIds ?: listOf()).toSet()
            val count = ids.sumOf { id -> callTimes[id]?.count { now - it in 0..config.duration } ?: 0 }
            return count > config.maxCount
        }
    }
}
