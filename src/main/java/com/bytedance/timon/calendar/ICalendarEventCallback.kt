package com.bytedance.timon.calendar

interface ICalendarEventCallback {
    fun onResult(success: Boolean, code: ResultCode, message: String)
}
