package com.bytedance.timon.calendar

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import com.bytedance.timon.calendar.impl.TimonSPCalendarStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimonCalendarManagerTest {
    /** The calendar provider of a device with calendar 1, kept in memory. */
    class TestCalendarProvider : ContentProvider() {
        val events = mutableListOf<ContentValues>()

        override fun onCreate() = true

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
            if (uri.pathSegments.firstOrNull() == "calendars" && uri.lastPathSegment == "1") 1 else 0

        override fun insert(uri: Uri, values: ContentValues?): Uri? {
            if (uri.pathSegments.first() == "events") events.add(ContentValues(values))
            return ContentUris.withAppendedId(uri, events.size.toLong())
        }

        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
            val before = events.size
            events.removeAll { it.getAsString(CalendarContract.Events.SYNC_DATA1) == args?.firstOrNull() }
            return before - events.size
        }

        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null

        override fun getType(uri: Uri): String? = null
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var provider: TestCalendarProvider
    private val results = mutableListOf<Pair<Boolean, ResultCode>>()
    private val callback = object : ICalendarEventCallback {
        override fun onResult(success: Boolean, code: ResultCode, message: String) {
            results.add(success to code)
        }
    }

    @Before
    fun setUp() {
        provider = Robolectric.setupContentProvider(TestCalendarProvider::class.java, CalendarContract.AUTHORITY)
        TimonCalendarManager.registerCalendarStore(TimonSPCalendarStore, app)
    }

    private fun event(id: String, title: String) = EventRecord().apply {
        eventId = id
        this.title = title
        startTime = 1_000_000L
        endTime = 4_600_000L
    }

    @Test
    fun anInsertedEventIsWrittenToTheCalendarAndReadBack() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR)

        TimonCalendarManager.insertOrUpdate(app, event("e1", "周会"), callback)
        TimonCalendarManager.insertOrUpdate(app, event("e1", "周会 (改)"), callback)

        assertEquals(listOf(true to ResultCode.Success, true to ResultCode.Success), results)
        assertEquals(1, provider.events.size)
        assertEquals(1L, provider.events[0].getAsLong(CalendarContract.Events.CALENDAR_ID))
        assertEquals("周会 (改)", TimonCalendarManager.readEventByEventId("e1")?.title)
        assertEquals(listOf("e1"), TimonCalendarManager.readEventByContainsTitle("周会").map { it.eventId })

        TimonCalendarManager.deleteEvent(app, "e1", callback)
        assertEquals(true to ResultCode.Success, results.last())
        assertTrue(provider.events.isEmpty())
    }

    @Test
    fun withoutWritePermissionTheInvokerIsAskedAndADenialIsReported() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR)
        var asked = 0
        TimonCalendarManager.registerRequestPermissionInvoker { handler ->
            asked++
            handler.onPermissionDenied()
        }

        TimonCalendarManager.insertOrUpdate(app, event("e2", "生日"), callback)

        assertEquals(1, asked)
        assertEquals(listOf(false to ResultCode.NoPermission), results)
        assertTrue(provider.events.isEmpty())
    }

    @Test
    fun aGrantThroughTheInvokerGoesOnWithTheInsert() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR)
        TimonCalendarManager.registerRequestPermissionInvoker { handler ->
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR)
            handler.onPermissionGranted(arrayOf(Manifest.permission.WRITE_CALENDAR))
        }

        TimonCalendarManager.insertOrUpdate(app, event("e3", "复诊"), callback)

        assertEquals(listOf(true to ResultCode.Success), results)
        assertEquals(1, provider.events.size)
    }
}
