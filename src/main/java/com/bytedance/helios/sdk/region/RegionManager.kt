/*
 * Keeps a timeline of up to 20 region events as string-keyed maps, persisted as JSON in LocalRepo
 * under the "region" key. At init the stored JSON is parsed back into the queue, and each
 * successful offer rewrites the whole stored list through the queue listener. addRegionEvent
 * normalizes the timestamp and offers the event; getTimeline returns the events as JSON sorted by
 * timestamp.
 */
package com.bytedance.helios.sdk.region

import com.bytedance.helios.api.consumer.Logger
import com.bytedance.helios.common.utils.TimeUtils
import com.bytedance.helios.sdk.utils.GsonUtils
import com.bytedance.helios.sdk.utils.LocalRepo
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * @Package com.bytedance.helios.sdk.region
 */
object RegionManager {

    private const val MAXIMUM_NUMBER_OF_EVENTS = 20
    private const val REGION_KEVA_KEY = "region"
    private var timeLineEvents: FixSizeLinkedList<Map<String, Any>>?

    private val listType: Type = object : TypeToken<List<HashMap<String, Any?>>>() {}.type

    init {
        val eventJson = LocalRepo.getString(REGION_KEVA_KEY)
        timeLineEvents = fun(): FixSizeLinkedList<Map<String, Any>> {
            val fixSizeLinkedListListener = object : FixSizeLinkedListListener<Map<String, Any>> {
                override fun onOffer(
                    fixSizeLinkedList: FixSizeLinkedList<Map<String, Any>>,
                    element: Map<String, Any>,
                    success: Boolean
                ) {
                    if (success) {
                        // Reads the field, not the argument; it is set once init returns, and
                        // offers only happen after that.
                        val json = GsonUtils.toJsonString(timeLineEvents)
                        LocalRepo.putString(REGION_KEVA_KEY, json)
                    }
                }

                override fun onReachCapacity(fixSizeLinkedList: FixSizeLinkedList<Map<String, Any>>) {
                }
            }
            return if (eventJson.isEmpty()) {
                FixSizeLinkedList(MAXIMUM_NUMBER_OF_EVENTS, fixSizeLinkedListListener)
            } else {
                // JSON that parses to null falls back to an empty queue.
                val cachedEvents = GsonUtils.fromJson<List<HashMap<String, Any>>>(eventJson, listType) ?: emptyList<HashMap<String, Any>>()
                FixSizeLinkedList(MAXIMUM_NUMBER_OF_EVENTS, fixSizeLinkedListListener, cachedEvents)
            }
        }.invoke()
    }

    fun addRegionEvent(event: MutableMap<String, Any>) {
        (event["event_time_stamp"] as? Long)?.let {
            event["event_date_time"] = TimeUtils.formatDateTime(it)
            event["event_time_stamp"] = it.toString()
        }
        Logger.i("RegionEvent", event.toString())
        timeLineEvents?.offer(event)
    }

    fun getTimeline(): String {
        val list = try {
            // Sorts a snapshot; events whose timestamp is not a String sort first as null, and on
            // any exception the unsorted queue is serialized.
            timeLineEvents?.toList()?.sortedBy { map ->
                map["event_time_stamp"] as? String
            }
        } catch (e: Exception) {
            timeLineEvents
        }
        return GsonUtils.toJsonString(list)
    }
}
