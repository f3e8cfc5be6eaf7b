package com.bytedance.timon.calendar

/** Outcome of a calendar call, as handed to ICalendarEventCallback and logged. */
enum class ResultCode(val value: Int) {
    Success(0),
    NoAccount(1),
    NoPermission(2),
    NoRequestPermissionInvoker(3),
    ArgumentError(4),
    NotFound(5),
    StoreError(6),
    Unknown(7)
}
