package com.bytedance.helios.tools.skyeye.model

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.widget.Toast
import com.bytedance.helios.api.consumer.EventHandler
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.common.thread.MainExecutor
import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.helios.sdk.utils.PreferenceUtils
import com.bytedance.helios.tools.config.getToastSwitchers
import com.bytedance.helios.tools.skyeye.util.SkyEyeUtils
import com.bytedance.mpaas.app.AppContextHolder
import com.google.gson.Gson

/**
 * The tool's local log: LocalLog rows in a small SQLite database (newest [MAX_LOGS] only), for the
 * call list and the detail screen. [LocalLogRecorder] fills it from the monitor's events.
 */
class LocalLogStore private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "helios_skyeye_logs.db", null, 1) {

    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE logs (id INTEGER PRIMARY KEY AUTOINCREMENT, called_time INTEGER, data TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores the log and gives it its id. */
    @Synchronized
    fun add(log: LocalLog) {
        val values = ContentValues()
        values.put("called_time", log.calledTime)
        values.put("data", gson.toJson(log.copy(controlExtra = null, frequencyExtra = null,
            anchorExtra = null, closureExtra = null, customAnchorCase = null)))
        val db = writableDatabase
        log.id = db.insert("logs", null, values).toInt()
        db.delete("logs", "id <= ?", arrayOf((log.id - MAX_LOGS).toString()))
    }

    /** All logs, newest first. */
    @Synchronized
    fun getAll(): List<LocalLog> = query(null, null)

    @Synchronized
    fun get(id: Int): LocalLog? = query("id = ?", arrayOf(id.toString())).firstOrNull()

    private fun query(selection: String?, args: Array<String>?): List<LocalLog> {
        val logs = ArrayList<LocalLog>()
        readableDatabase.query("logs", arrayOf("id", "data"), selection, args, null, null, "id DESC")
            .use { cursor ->
                while (cursor.moveToNext()) {
                    val log = gson.fromJson(cursor.getString(1), LocalLog::class.java)
                    log.id = cursor.getInt(0)
                    logs.add(log)
                }
            }
        return logs
    }

    companion object {
        const val MAX_LOGS = 2000

        @Volatile
        private var instance: LocalLogStore? = null

        /** The store of the application that the context belongs to. */
        @JvmStatic
        fun get(context: Context): LocalLogStore = synchronized(this) {
            val app = context.applicationContext
            instance?.takeIf { it.context === app } ?: LocalLogStore(app).also { instance = it }
        }

        /** LocalLog's action type of an event (see LocalLog.actionTypeName). */
        private fun actionTypeOf(event: PrivacyEvent): Int = when {
            "CustomAnchor" in event.warningTypes -> 8
            event.eventType.contains("AppOps", true) -> 7
            event.eventType.contains("AutoStart", true) -> 6
            else -> 0
        }

        @JvmStatic
        fun toLocalLog(event: PrivacyEvent): LocalLog {
            val top = ActivityTracer.getTopActivity()
            return LocalLog(
                eventId = event.eventId.toString(),
                method = listOfNotNull(event.className, event.memberName).joinToString("."),
                permissionType = event.eventSubType ?: event.resourceId ?: "",
                callStackStr = event.eventCallStackStr,
                pageStack = top?.javaClass?.name ?: "",
                triggerScene = if (ActivityTracer.isAppForeground()) "foreground" else "background",
                currentPage = top?.javaClass?.name ?: "",
                calledTime = event.startedTime,
                startedExtraInfo = event.startedExtraInfo.toString(),
                eventType = event.eventType,
                isReflection = event.isReflection,
                threadName = event.eventThreadName,
                actionType = actionTypeOf(event),
                permissionResult = event.permissionResult,
                warningTypes = event.warningTypes.joinToString(","),
                controlExtra = event.controlExtra
            )
        }
    }
}

/**
 * The event handler that the tool hands to the monitor: keeps every event it sees in the app's
 * LocalLogStore, and shows a toast for an event whose kind has its toast switch on.
 */
object LocalLogRecorder : EventHandler {
    override fun stage(): Int = 100

    override fun handleEvent(event: PrivacyEvent) {
        val context = AppContextHolder.getContext() ?: return
        val log = LocalLogStore.toLocalLog(event)
        LocalLogStore.get(context).add(log)
        val type = log.actionTypeName
        val default = getToastSwitchers()[type] ?: false
        if (PreferenceUtils.getBoolean(SkyEyeUtils.toSwitchKey(type), default)) {
            MainExecutor.getHandler().post {
                Toast.makeText(context, "$type: ${log.method}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
