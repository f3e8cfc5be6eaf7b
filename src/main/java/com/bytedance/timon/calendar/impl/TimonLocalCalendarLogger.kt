/*
 * Writes each calendar record to a java.util.logging logger at INFO level as "eventName:json",
 * with any exception attached.
 */
package com.bytedance.timon.calendar.impl

import com.bytedance.timon.calendar.api.ICalendarLogger

import java.util.logging.Level
import java.util.logging.Logger

import org.json.JSONObject

object TimonLocalCalendarLogger : ICalendarLogger {

    private val logger = Logger.getLogger("TimonLocalCalendarLogger")

    override fun log(eventName: String, json: JSONObject, e: Throwable?) {
        logger.log(Level.INFO, "$eventName:$json", e)
    }
}
