package com.bytedance.helios.sdk

import com.bytedance.helios.api.consumer.Logger
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.sampler.SampleRateManager

/** Where reported events leave the SDK: to the event handlers, for sampled-in apis only. */
object EventProcessEntrance {
    /** Whether events of this api are kept (monitoring on and the api sampled in). */
    @JvmStatic
    fun isEnabled(eventId: Int): Boolean =
        HeliosEnvImpl.get().isEnabled() && SampleRateManager.isApiSampled(eventId)

    /** Hands the event to every registered handler, in order of their stage. */
    @JvmStatic
    fun handleEvent(event: PrivacyEvent) {
        if (!isEnabled(event.eventId)) return
        for (handler in HeliosEnvImpl.get().eventHandlers()) {
            try {
                handler.handleEvent(event)
            } catch (e: Exception) {
                Logger.e("Helios-Event", "handler ${handler.javaClass.name} failed on $event", e)
            }
        }
    }
}
