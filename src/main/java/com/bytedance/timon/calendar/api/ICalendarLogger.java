package com.bytedance.timon.calendar.api;

import org.json.JSONObject;

/** Receives one entry per calendar operation. */
public interface ICalendarLogger {
    void log(String eventName, JSONObject json, Throwable e);
}
