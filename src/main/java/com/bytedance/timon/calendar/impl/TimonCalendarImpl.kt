/*
 * Registers calendar events with the Android calendar provider and keeps a JSON copy of each event
 * in a key-value store, so events can later be found by title or by their own event id. add
 * resolves a writable calendar through getCalendarId, which tries the stored id, then probes
 * system calendars, then creates a local calendar. It then clears any earlier row with the same
 * event id through remove, and insert writes the event, its recurrence rule and an optional
 * reminder. Provider rows are matched by the sync column in EVENT_ID_COLUMN, never by the
 * provider's row id, and each operation reports a JSON record through log.
 */
package com.bytedance.timon.calendar.impl

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils

import com.bytedance.timon.calendar.EventRecord
import com.bytedance.timon.calendar.ICalendarEventCallback
import com.bytedance.timon.calendar.ResultCode
import com.bytedance.timon.calendar.TimonCalendarUtils
import com.bytedance.timon.calendar.api.ICalendarLogger
import com.bytedance.timon.calendar.api.ICalendarStore
import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.util.TimeZone
import java.util.UUID

import org.json.JSONObject

@SuppressLint("MissingPermission")
object TimonCalendarImpl {

    private const val TIMON_CALENDAR_ID = "timon_calendar_id"
    /**
     * Event rows carry the caller's eventId in this sync column so remove can find them by that
     * id; the provider lets only sync-adapter callers write it, which is why insert goes through
     * asSyncAdapter.
     */
    private const val EVENT_ID_COLUMN = CalendarContract.Events.SYNC_DATA1
    private const val ACCOUNT_NAME = "默认账户"
    private const val ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL
    private const val SYNC_ADAPTER_ACCOUNT = "com.bytedance"
    private const val CALENDAR_DISPLAY_NAME = "默认日历"

    /**
     * Replaceable collaborators; the default store must have had initStore called first, otherwise
     * id lookups fall back to -1 and writes are dropped.
     */
    internal var calendarStore: ICalendarStore = TimonSPCalendarStore
    internal var calendarLogger: ICalendarLogger = TimonLocalCalendarLogger
    /**
     * When false, getCalendarId returns -1 instead of creating a local calendar if none of the
     * system calendars 1 to 3 can be updated.
     */
    internal var canCreateCalendar: Boolean = true
    private const val EVENT_NAME = "timon_calendar_event"

    private const val ACTION_CREATE = "create"
    private const val ACTION_DELETE = "delete"
    private const val ACTION_READ_BY_EQUALS_TITLE = "readEventByEqualsTitle"
    private const val ACTION_READ_BY_CONTAINS_TITLE = "readEventByContainsTitle"
    private const val ACTION_READ_BY_EVENT_ID = "readEventByEventId"

    // 缓存当前账户id
    private var currentAccountId: Long? = null

    /**
     * Reports Success on the callback, or NoAccount when no calendar can be resolved, in which
     * case nothing is written. Callers must already hold calendar permissions, since the
     * missing-permission lint check is suppressed for the whole object.
     */
    internal fun add(
        context: Context,
        event: EventRecord,
        callBack: ICalendarEventCallback
    ) {
        val calendarId = getCalendarId(context)
        val accountId = calendarId
        // -1 is the sentinel each calendar-id helper returns on failure.
        if (accountId == -1L) {
            log(
                EVENT_NAME,
                ACTION_CREATE,
                currentAccountId,
                getAccountType(),
                event.eventId,
                0,
                ResultCode.NoAccount.value,
                ErrorMsg.NO_CALENDAR_ACCOUNT.value
            )
            callBack.onResult(
                false,
                ResultCode.NoAccount,
                ErrorMsg.NO_CALENDAR_ACCOUNT.value
            )
        } else {
            // currentAccountId is set only here, so logs written before the first successful add
            // report a null account id.
            currentAccountId = accountId
            // A blank id is replaced by a 144-character random id built from four UUID strings; it
            // is written back into the event so that the stored JSON and the provider row share
            // it.
            if (event.eventId.isBlank()) {
                event.eventId = genRandomString()
            }
            // Type 0 runs remove silently: it deletes any earlier provider row and stored copy
            // with the same id, so re-adding replaces rather than duplicates, and it never calls
            // the callback because the id is non-blank here.
            remove(context, event.eventId, callBack, 0)
            insert(context, event, calendarId)
            log(EVENT_NAME, ACTION_CREATE, currentAccountId, getAccountType(),event.eventId, 1)
            callBack.onResult(true,
                ResultCode.Success,
                "insert success")
        }
    }

    /**
     * Creates a visible, owner-access local calendar in the device's default time zone and returns
     * its row id parsed from the returned URI, or -1 when the provider returns no URI. The insert
     * uses a sync-adapter URI with the same account name and type as the row, as the provider
     * requires for creating calendars.
     */
    private fun createLocalCalendar(context: Context): Long {
        val tz = TimeZone.getDefault()
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, CALENDAR_DISPLAY_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
            put(
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_ROOT
            )
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, tz.id)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
            put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            put(CalendarContract.Calendars.IS_PRIMARY, 1)

        }
        var calendarUri = CalendarContract.Calendars.CONTENT_URI
        calendarUri =
            calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE).build()
        return context.contentResolver.insert(calendarUri, values)?.let { insertUri ->
            val calId = ContentUris.parseId(insertUri)
            return@let calId
        } ?: -1
    }

    /**
     * 由4个UUID拼接生成随机的eventId
     */
    private fun genRandomString(): String {
        val builder = StringBuffer()
        builder.append(UUID.randomUUID())
            .append(UUID.randomUUID())
            .append(UUID.randomUUID())
            .append(UUID.randomUUID())
        return builder.toString()
    }

    /**
     * Returns "custom" once getCalendarId has created its own calendar and set the flag, and
     * "system" otherwise, including when the store is uninitialised and getBoolean returns null.
     */
    private fun getAccountType(): String {
        return if (calendarStore.getBoolean("has_create_account") == true) "custom" else "system"
    }

    /**
     * 如果TimonCalendarId=-1, 优化使用系统日历, 如果不存在, 再自建calendar
     */
    private fun getCalendarId(context: Context): Long {
        // The default store yields -1 for a missing key and null when it was never initialised;
        // both end up as -1 and fall through to the lookups below.
        val storeCalendarId = calendarStore.getLong("timon_calendar_id")
        var calendarId = storeCalendarId ?: -1
        if (calendarId != -1L) {
            return calendarId
        }
        // A system calendar id that is found gets cached, so later calls skip the probe.
        calendarId = getSystemCalendarId(context)
        if (calendarId != -1L) {
            calendarStore.putLong(TIMON_CALENDAR_ID, calendarId)
            return calendarId
        } else {
            // The flag and the id are saved only after creation succeeds; a -1 result is returned
            // without caching, so the next call tries again.
            if (canCreateCalendar) {
                calendarId = createLocalCalendar(context)
                if (calendarId == -1L) {
                    return -1L
                }
                calendarStore.putBoolean("has_create_account", true)
                calendarStore.putLong("timon_calendar_id", calendarId)
                return calendarId
            } else {
                return -1L
            }
        }

    }

    /**
     * 依次尝试系统日历id 1~3, 能被更新的即为可用的日历
     */
    @SuppressLint("MissingPermission")
    private fun getSystemCalendarId(context: Context): Long {
        // Only ids 1, 2 and 3 are tried, in that order, and the first match wins.
        val ids = longArrayOf(1, 2, 3)
        for (id in ids) {
            val uri = ContentUris.withAppendedId(
                CalendarContract.Calendars.CONTENT_URI,
                id
            )
            val values: ContentValues = ContentValues()
            // A positive update count is taken to mean the calendar row exists and can be written;
            // for example, with no row 1 but a row 2, the result is 2.
            val count = context.contentResolver.update(uri, values, null, null)
            if (count > 0) {
                return id
            }
        }
        return -1
    }

    /**
     * Builds the provider row from the event and writes it through the sync-adapter URI. Only when
     * the provider returns a URI does it save the event as JSON under its eventId and add a
     * reminder.
     */
    private fun insert(context: Context, event: EventRecord, calendarId: Long) {
        val scheduledWeekDays = event.scheduledWeekDays
        val eventValues = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            val tz = TimeZone.getDefault()
            put(CalendarContract.Events.EVENT_TIMEZONE, tz.id)
            put(CalendarContract.Events.DTSTART, event.startTime)
            if (event.isRepeat) {
                // Parts are joined with ";" only after the first one. For example, frequency
                // "WEEKLY", count 4 and interval 2 give "FREQ=WEEKLY;COUNT=4;INTERVAL=2", while a
                // count alone gives "COUNT=4"; an empty frequency adds nothing.
                var rRule = ""
                event.repeatFrequency?.let { if (it.isNotEmpty()) rRule += ("FREQ=" + event.repeatFrequency) }
                event.repeatCount?.let {
                    if (rRule.isNotEmpty()) rRule += ";"; rRule += "COUNT=${event.repeatCount}"
                }
                event.repeatInterval?.let {
                    if (rRule.isNotEmpty()) rRule += ";"; rRule += "INTERVAL=${event.repeatInterval}"
                }
                // Each weekday is mapped by TimonCalendarUtils.switch_ and the results are joined
                // with commas into a BYDAY part, which is skipped when the list or the joined text
                // is empty.
                scheduledWeekDays?.takeIf { it.isNotEmpty() }?.let {
                    scheduledWeekDays.map { TimonCalendarUtils.switch_(it) }.let { days ->
                        TextUtils.join(",", days)
                    }?.let {
                        if (it.isNotEmpty()) {
                            if (rRule.isNotEmpty()) rRule += ";"
                            rRule += "BYDAY=$it"
                        }
                    }
                }
                // Repeating events also get a DURATION in minutes; for example, start and end one
                // hour apart (3,600,000 ms) give "P60M".
                put(CalendarContract.Events.RRULE, rRule)
                put(
                    CalendarContract.Events.DURATION,
                    "P" + ((event.endTime - event.startTime) / (1000 * 60)).toString() + "M"
                )
            }
            // DTEND is put for repeating events too, alongside RRULE and DURATION.
            put(CalendarContract.Events.DTEND, event.endTime)
            // An empty or null description, title or location is left out rather than stored as a
            // blank value.
            event.description?.takeIf { it.isNotEmpty() }
                ?.let { put(CalendarContract.Events.DESCRIPTION, event.description) }
            event.title?.takeIf { it.isNotEmpty() }
                ?.let { put(CalendarContract.Events.TITLE, event.title) }
            event.location?.takeIf { it.isNotEmpty() }
                ?.let { put(CalendarContract.Events.EVENT_LOCATION, event.location) }

            event.hasAlarm?.let { put(CalendarContract.Events.HAS_ALARM, it) }
            put(CalendarContract.Events.ALL_DAY, event.allDay)
        }

        // Added after the apply block so that every row, repeating or not, carries the caller's id
        // for later lookup by remove.
        eventValues.put(EVENT_ID_COLUMN, event.eventId)

        context.contentResolver.insert(
            asSyncAdapter(
                CalendarContract.Events.CONTENT_URI,
                SYNC_ADAPTER_ACCOUNT,
                ACCOUNT_TYPE
            ), eventValues
        )?.let { insertUri ->
            calendarStore.let {
                // The stored copy is the whole EventRecord as Gson JSON keyed by eventId; a failed
                // write is only logged as StoreError, and the provider row stays.
                if (!it.putString(event.eventId, Gson().toJson(event))) {
                    log(
                        EVENT_NAME,
                        ACTION_CREATE,
                        currentAccountId,
                        getAccountType(),
                        event.eventId,
                        0,
                        ResultCode.StoreError.value,
                        ErrorMsg.FAILED_INSERT_LOCAL.value
                    )
                }
            }
            event.alarmMinutes?.takeIf { true }?.let {
                // The reminder needs the provider's own row id, taken from the last path segment
                // of the insert URI, not the caller's eventId.
                val eventId = insertUri.lastPathSegment?.toLong()
                ContentValues().apply {
                    put(CalendarContract.Reminders.MINUTES, event.alarmMinutes)
                    put(CalendarContract.Reminders.EVENT_ID, eventId)
                    put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                }.let { context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, it) }
            }
        }
    }

    /**
     * 以同步适配器的身份访问, 附带指定的账户信息
     */
    private fun asSyncAdapter(uri: Uri, account: String, accountType: String): Uri =
        uri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build()

    /**
     * Deletes every provider row whose sync column equals eventId, then the stored JSON copy. Type
     * 0 is the silent mode used by add: after the blank check it logs only store failures and
     * never calls the callback. Any other type logs the outcome and reports Success or NotFound.
     */
    internal fun remove(context: Context, eventId: String, callBack: ICalendarEventCallback, type:Int = 0) {
        if (eventId.isBlank()) {
            callBack.onResult(false,
                ResultCode.ArgumentError,
                ErrorMsg.EVENT_IS_BLANK.value)
            return
        }

        // note: eventId 一定要用 event的 eventId, 而不是系统日历 id
        val count = context.contentResolver.delete(
            CalendarContract.Events.CONTENT_URI,
            "${EVENT_ID_COLUMN}=?",
            arrayOf(eventId)
        )

        // A count of 0 means no row had this id; the stored copy is then left in place.
        if (count > 0) {
            // With the default store this is false only when the store was never initialised.
            val ret = calendarStore.let {
                if (!it.remove(eventId)) false else true
            }
            if (!ret) {
                log(
                    EVENT_NAME,
                    ACTION_DELETE,
                    currentAccountId,
                    getAccountType(),
                    eventId,
                    0,
                    ResultCode.StoreError.value,
                    ErrorMsg.FAILED_DELETE_LOCAL.value
                )
            }
            if (type == 0) return
            log(
                EVENT_NAME,
                ACTION_DELETE,
                currentAccountId,
                getAccountType(),
                eventId,
                1
            )
            callBack.onResult(true,
                ResultCode.Success,
                "")
        } else {
            if (type == 0) return
            log(
                EVENT_NAME,
                ACTION_DELETE,
                currentAccountId,
                getAccountType(),
                eventId,
                0,
                ResultCode.NotFound.value,
                ErrorMsg.EVENT_NOT_FOUND.value
            )
            callBack.onResult(false,
                ResultCode.NotFound,
                ErrorMsg.EVENT_NOT_FOUND.value
            )
        }
    }

    /**
     * Scans every stored entry, skipping the calendar-id and created-calendar keys, and returns
     * the events whose title exactly equals title; an empty title returns an empty list without
     * reading. A malformed JSON entry makes the whole call return an empty list after logging.
     */
    internal fun readEventByEqualsTitle(title: String): List<EventRecord> {
        return try {
            val list: MutableList<EventRecord> = mutableListOf()
            if (title.isEmpty()) {
                return list
            }
            calendarStore.let {
                for ((key, value) in it.getAll()) {
                    if (key == TIMON_CALENDAR_ID || key == "has_create_account") {
                        continue
                    }
                    // Every remaining entry is expected to be a JSON string written by insert.
                    val event = Gson().fromJson<EventRecord>(value as String, EventRecord::class.java)
                    if (event.title == title) {
                        list.add(event)
                    }
                }
            }
            log(EVENT_NAME, ACTION_READ_BY_EQUALS_TITLE, currentAccountId, getAccountType(),null, 1)
            list
        } catch (e: JsonParseException) {
            log(
                EVENT_NAME, ACTION_READ_BY_EQUALS_TITLE, currentAccountId, getAccountType(), null, 0,
                ResultCode.Unknown.value, e.message, e
            )
            mutableListOf()
        }
    }

    /**
     * Performs the same scan as readEventByEqualsTitle but keeps events whose title contains title
     * as a substring, so "meet" matches "Team meeting"; events with no title never match.
     */
    internal fun readEventByContainsTitle(title: String): List<EventRecord> {
        return try {
            val list: MutableList<EventRecord> = mutableListOf()
            if (title.isEmpty()) {
                return list
            }
            calendarStore.let {
                for ((key, value) in it.getAll()) {
                    if (key == TIMON_CALENDAR_ID || key == "has_create_account") {
                        continue
                    }
                    val event = Gson().fromJson<EventRecord>(value as String, EventRecord::class.java)
                    if (event.title?.contains(title) == true) {
                        list.add(event)
                    }
                }
            }
            log(EVENT_NAME, ACTION_READ_BY_CONTAINS_TITLE, currentAccountId, getAccountType(),null, 1)
            list
        } catch (e: JsonParseException) {
            log(EVENT_NAME, ACTION_READ_BY_CONTAINS_TITLE, currentAccountId, getAccountType(),null, 0,
                ResultCode.Unknown.value, e.message, e)
            mutableListOf()
        }
    }

    /**
     * Looks up one stored copy by the caller's eventId; an empty id returns null without reading.
     */
    internal fun readEventByEventId(eventId: String): EventRecord? {
        return try {
            if (eventId.isEmpty()) {
                return null
            }
            val str = calendarStore.getString(eventId)
            // The default store returns "" for a missing key and null when uninitialised, and Gson
            // returns null for both, so an unknown id yields null yet is still logged as a
            // success.
            val event = Gson().fromJson<EventRecord>(str, EventRecord::class.java)
            log(EVENT_NAME, ACTION_READ_BY_EVENT_ID, currentAccountId, getAccountType(), eventId, 1)
            event
        } catch (e: JsonParseException) {
            log(EVENT_NAME, ACTION_READ_BY_EVENT_ID, currentAccountId, getAccountType(),eventId, 0,
                ResultCode.Unknown.value, e.message, e)
            null
        }
    }


    /**
     * Wraps the outcome in a JSON object with the keys opt, account_id, account_type, event_id and
     * succeed (1 or 0), and hands it with the event name and exception to calendarLogger.
     */
    fun log(
        eventName: String,
        opt: String,
        accountId: Long?,
        accountType: String,
        eventId: String?,
        succeed: Int?,
        errorCode: Int? = null,
        errorMsg: String? = null,
        e: Throwable? = null
    ) {
        JSONObject().apply {
            put("opt", opt)
            // org.json drops a key whose value is null, so a null accountId or eventId leaves that
            // key out.
            put("account_id", accountId)
            put("account_type", accountType)
            put("event_id", eventId)
            put("succeed", succeed)
            // Error fields are added only when an error code is given; success calls pass neither.
            if (errorCode != null) {
                put("error_code", errorCode)
                put("error_msg", errorMsg)
            }
        }.let {
            calendarLogger.log(eventName, it, e)
        }
    }


    /**
     * Fixed messages, passed both to the callback and to the failure logs.
     */
    enum class ErrorMsg(val value: String) {
        EVENT_IS_BLANK("eventId is blank"),
        NO_CALENDAR_ACCOUNT("no calendar account"),
        FAILED_INSERT_LOCAL("add system calendar success but failed to add local"),
        FAILED_DELETE_LOCAL("remove system calendar event success but delete local event failed"),
        EVENT_NOT_FOUND("event not found");
    }
}
