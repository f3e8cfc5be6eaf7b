package com.bytedance.timon.foundation

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.bytedance.timon.foundation.interfaces.IStore
import com.bytedance.timon.foundation.interfaces.IStoreRepo
import com.bytedance.timon.foundation.interfaces.UploadCallback

/**
 * The SDK's foundation services: key-value store, logger, report logger and exception monitor. A
 * host may replace each; the defaults use SharedPreferences and android.util.Log.
 */
object TimonFoundation {

    interface Logger {
        val isLoggerReady: Boolean
        fun d(tag: String, msg: String, tr: Throwable?)
        fun e(tag: String, msg: String, tr: Throwable?)
        fun i(tag: String, msg: String, tr: Throwable?)
        fun v(tag: String, msg: String, tr: Throwable?)
        fun w(tag: String, msg: String, tr: Throwable?)
        fun setDebugMode(debug: Boolean)
        fun upload(startTime: Long, endTime: Long, scene: String, callback: UploadCallback)
    }

    interface TimonLogger {
        fun report(id: Int, params: Map<String, String>, cert: String?)
    }

    interface ExceptionMonitor {
        fun monitorThrowable(throwable: Throwable, message: String, data: Map<String, String>)
        fun setDebugMode(debug: Boolean)
    }

    /** Mode 1 asks for a repository shared between processes. */
    @Suppress("DEPRECATION")
    var kvStore: IStore = IStore { context, name, mode ->
        SharedPreferencesRepo(context.getSharedPreferences(name, if (mode == 1) Context.MODE_MULTI_PROCESS else Context.MODE_PRIVATE))
    }

    var logger: Logger = object : Logger {
        @Volatile
        private var debug = false
        override val isLoggerReady: Boolean get() = true
        override fun d(tag: String, msg: String, tr: Throwable?) { Log.d(tag, msg, tr) }
        override fun e(tag: String, msg: String, tr: Throwable?) { Log.e(tag, msg, tr) }
        override fun i(tag: String, msg: String, tr: Throwable?) { Log.i(tag, msg, tr) }
        override fun v(tag: String, msg: String, tr: Throwable?) { Log.v(tag, msg, tr) }
        override fun w(tag: String, msg: String, tr: Throwable?) { Log.w(tag, msg, tr) }
        override fun setDebugMode(debug: Boolean) { this.debug = debug }
        /** Logs stay on the device: there is no log server. */
        override fun upload(startTime: Long, endTime: Long, scene: String, callback: UploadCallback) {
            callback.onUploadResult(false, "-1", "no log upload service")
        }
    }

    var timonLogger: TimonLogger = object : TimonLogger {
        override fun report(id: Int, params: Map<String, String>, cert: String?) {
            logger.i("TimonLogger", "report $id cert=$cert $params", null)
        }
    }

    var exceptionMonitor: ExceptionMonitor = object : ExceptionMonitor {
        override fun monitorThrowable(throwable: Throwable, message: String, data: Map<String, String>) {
            logger.e("TimonException", "$message $data", throwable)
        }
        override fun setDebugMode(debug: Boolean) {}
    }

    private class SharedPreferencesRepo(private val sp: SharedPreferences) : IStoreRepo {
        override fun getBoolean(key: String, defValue: Boolean) = sp.getBoolean(key, defValue)
        override fun getInt(key: String, defValue: Int) = sp.getInt(key, defValue)
        override fun getLong(key: String, defValue: Long) = sp.getLong(key, defValue)
        override fun getFloat(key: String, defValue: Float) = sp.getFloat(key, defValue)
        override fun getString(key: String, defValue: String?) = sp.getString(key, defValue)
        override fun getStringSet(key: String, defValue: Set<String>?) = sp.getStringSet(key, defValue)
        override fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
        override fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
        override fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
        override fun putFloat(key: String, value: Float) = sp.edit().putFloat(key, value).apply()
        override fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()
        override fun putStringSet(key: String, value: Set<String>?) = sp.edit().putStringSet(key, value).apply()
        override fun remove(key: String) = sp.edit().remove(key).apply()
        override fun contains(key: String) = sp.contains(key)
        override fun getAll(): Map<String, *> = sp.all
        override fun clear() = sp.edit().clear().apply()
    }
}
