/*
 * Entry point for calendar access. It lets the host app swap in its own store and logger, held on
 * TimonCalendarImpl, and its own permission-request callback, held here, and it gates writes on
 * WRITE_CALENDAR. insertOrUpdate and deleteEvent act at once when the permission is held.
 * Otherwise they hand a PermissionRequestHandler to the registered invoker and resume in its
 * callback, or they fail with NoRequestPermissionInvoker if no invoker was registered. Reads go
 * straight to TimonCalendarImpl with no permission check.
 */
package com.bytedance.timon.calendar

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.bytedance.timon.calendar.api.ICalendarLogger
import com.bytedance.timon.calendar.api.ICalendarStore
import com.bytedance.timon.calendar.impl.TimonCalendarImpl

// 日历功能入口
object TimonCalendarManager {

    const val HAS_CREATE_ACCOUNT = "has_create_account"

    /**
     * Stays null until registerRequestPermissionInvoker is called, and a write without the
     * permission then fails immediately.
     */
    private var requestPermissionInvoker: ((PermissionRequestHandler) -> Unit)? = null

    /**
     * Prepares whichever store TimonCalendarImpl currently holds; registerCalendarStore
     * initializes its own store, so init need not be repeated after it.
     */
    fun init(context: Context) {
        TimonCalendarImpl.calendarStore.initStore(context)
    }

    fun registerCalendarStore(store: ICalendarStore, context: Context) {
        // The new store is initialized before it replaces the current one, so TimonCalendarImpl is
        // not handed an uninitialized store here.
        store.initStore(context)
        // 替换原有的日历存储实例
        TimonCalendarImpl.calendarStore = store
    }

    fun registerRequestPermissionInvoker(invoker: ((handler: PermissionRequestHandler) -> Unit)) {
        requestPermissionInvoker = invoker
    }

    fun registerCalendarLogger(logger: ICalendarLogger) {
        TimonCalendarImpl.calendarLogger = logger
    }

    fun setCanCreateCalendar(canCreateCalendar: Boolean) {
        TimonCalendarImpl.canCreateCalendar = canCreateCalendar
    }

    /**
     * Only WRITE_CALENDAR is checked; the read methods below check nothing.
     */
    fun hasWritePermission(context: Context): Boolean {
        val res = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
        return res
    }

    fun insertOrUpdate(context: Context, event: EventRecord, callBack: ICalendarEventCallback) {
        // 申请日历权限，并请求调用add方法，权限申请由外部处理
        if (hasWritePermission(context)) {
            TimonCalendarImpl.add(context, event, callBack)
            // Returning here keeps the permission request from being made when the permission is
            // already held.
            return
        }

        // Copying to a local val lets the null check smart-cast a mutable property and keeps one
        // invoker for the whole call.
        val invoker = requestPermissionInvoker
        if (invoker == null) {
            // call failed if no register request permission invoker
            callBack.onResult(false, ResultCode.NoRequestPermissionInvoker, "no register request permission invoker")
            return
        }

        // 没有日历权限，回调外部注册的权限请求函数
        invoker.invoke(object : PermissionRequestHandler {

            override fun onPermissionDenied() {
                // 没有获取到日历权限，回调false
                callBack.onResult(false, ResultCode.NoPermission, "user denied WRITE_CALENDAR permission")
            }

            // The permissions array is not inspected; any call to this method proceeds to add with
            // the context and event captured above, possibly long after insertOrUpdate has
            // returned.
            override fun onPermissionGranted(permissions: Array<String>) {
                // 已获取日历权限，调用日历添加接口
                TimonCalendarImpl.add(context, event, callBack)
            }
        })
    }

    /**
     * Follows the same permission flow as insertOrUpdate but ends in remove for eventId.
     */
    fun deleteEvent(context: Context, eventId: String, callBack: ICalendarEventCallback) {
        // 申请日历权限，并请求调用remove方法，权限申请由外部处理
        if (hasWritePermission(context)) {
            TimonCalendarImpl.remove(context, eventId, callBack, 1)
            return
        }

        val invoker = requestPermissionInvoker
        if (invoker == null) {
            // call failed if no register request permission invoker
            callBack.onResult(false, ResultCode.NoRequestPermissionInvoker, "no register request permission invoker")
            return
        }

        // 没有日历权限，回调外部注册的权限请求函数
        invoker.invoke(object : PermissionRequestHandler {

            override fun onPermissionDenied() {
                // 没有获取到日历权限，回调false
                callBack.onResult(false, ResultCode.NoPermission, "user denied WRITE_CALENDAR permission")
            }

            override fun onPermissionGranted(permissions: Array<String>) {
                // 已获取日历权限，调用日历删除接口
                TimonCalendarImpl.remove(context, eventId, callBack, 1)
            }
        })
    }

    fun readEventByEqualsTitle(title: String): MutableList<EventRecord> {
        // toMutableList builds a new list, so callers may change the result without touching the
        // implementation's collection.
        return TimonCalendarImpl.readEventByEqualsTitle(title).toMutableList()
    }

    fun readEventByContainsTitle(title: String): MutableList<EventRecord> {
        return TimonCalendarImpl.readEventByContainsTitle(title).toMutableList()
    }

    fun readEventByEventId(eventId: String): EventRecord? {
        return TimonCalendarImpl.readEventByEventId(eventId)
    }
}
