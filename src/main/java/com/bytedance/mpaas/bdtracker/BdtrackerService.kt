/*
 * Adapts AppLog to the IBdtrackerService interface. The id getters forward to AppLog and turn a
 * null id into an empty string. Event, common-param and lifecycle calls forward to the matching
 * AppLog methods. On construction one data observer is registered with AppLog, and its id
 * callbacks fan out to the listeners held in dataListenerMgr, which registerDataListener and
 * unregisterDataListener fill. The session key lives only in this instance's memory.
 */
package com.bytedance.mpaas.bdtracker

import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import android.text.TextUtils
import com.bytedance.mpaas.app.AppContextHolder
import com.bytedance.mpaas.applog.IBdtrackerService
import com.bytedance.mpaas.applog.DataListener
import org.json.JSONObject

class BdtrackerService : IBdtrackerService {
    /** Created before the observer below is registered, so an early callback finds it. */
    var dataListenerMgr = DataListenerManager()

    init {
        AppLog.addDataObserver(object : IDataObserver {
            override fun onIdLoaded(
                category: String?,
                label: String?,
                value: String?
            ) {
                // Listeners are notified only when category and label are both non-empty, and any
                // exception a listener throws is swallowed here; the remote-id callback below does
                // neither.
                if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(label)) {
                    try {
                        dataListenerMgr.notifyListeners {
                            it.onReceive(category, label)
                            // Each listener gets only category and label; the value argument is
                            // not passed on.
                            false
                        }
                    } catch (e: Exception) {}
                }
            }

            // Remote config events are received but ignored.
            override fun onRemoteConfigGet(isApi: Boolean, eventJson: JSONObject?) {}
            override fun onRemoteIdGet(
                isAb: Boolean,
                eventName: String?, category: String?, tag: String?, label: String?, extra: String?, value: String?
            ) {
                // No empty check and no try/catch here, so an exception from a listener propagates
                // back into AppLog's callback.
                dataListenerMgr.notifyListeners {
                    it.onReceive(category, label)
                    false
                }
            }
        })
    }

    /**
     * Starts empty and changes only through setSessionKey; it is not persisted.
     */
    private var mSessionKey: String = ""

    override fun getInstallId(): String {
        return AppLog.getIid() ?: ""
    }

    override fun getUserId(): String {
        return AppLog.getUserId() ?: ""
    }

    override fun getDeviceId(): String {
        return AppLog.getDid() ?: ""
    }

    override fun getClientUdid(): String {
        return AppLog.getClientUdid() ?: ""
    }

    override fun onEvent(
        category: String, tag: String, label: String?, value: Long,
        extValue: Long, extValue2: JSONObject?
    ) {
        AppLog.onEvent(category, tag, label, value, extValue, extValue2)
    }

    override fun onEventV3(eventName: String, params: JSONObject?) {
        AppLog.onEventV3(eventName, params)
    }

    override fun addCommonParams(url: String, isApi: Boolean): String {
        // Always uses level AppLog.Level.L1. Use putCommonParamsWithLevel to pick a level.
        return AppLog.addNetCommonParams(AppContextHolder.getAppContext(), url, isApi, AppLog.Level.L1)
    }

    override fun putCommonParams(params: MutableMap<String, String>, isApi: Boolean) {
        AppLog.putCommonParams(AppContextHolder.getAppContext(), params, isApi, AppLog.Level.L1)
    }

    override fun putCommonParamsWithLevel(
        params: MutableMap<String, String>,
        isApi: Boolean,
        level: Int
    ) {
        // Only levels 0 and 1 map to AppLog levels; any other value makes no call, so params are
        // left as they were.
        when (level) {
            0 -> AppLog.putCommonParams(AppContextHolder.getAppContext(), params, isApi, AppLog.Level.L0)
            1 -> AppLog.putCommonParams(AppContextHolder.getAppContext(), params, isApi, AppLog.Level.L1)
        }
    }

    override fun setUserId(mUserId: Long) {
        AppLog.setUserId(mUserId)
    }

    override fun onActivityResume(activityName: String, resumeFromBackground: Int) {
        AppLog.onResume(activityName, resumeFromBackground)
    }

    override fun onActivityPaused() {
        AppLog.onPause()
    }

    override fun registerDataListener(listener: DataListener) {
        dataListenerMgr.register(listener)
    }

    override fun unregisterDataListener(listener: DataListener) {
        dataListenerMgr.unregister(listener)
    }

    override fun getSessionKey(): String {
        return mSessionKey
    }

    /**
     * Always returns null, whatever setSessionKey stored.
     */
    override fun getSessionId(): String? {
        return null
    }

    override fun setSessionKey(sessionKey: String) {
        mSessionKey = sessionKey
    }
}
