package com.bytedance.mpaas.bdtracker

import Q2.a_2
import Q2.g_2
import android.text.TextUtils
import appcontext.AppContextHolder
import com.bytedance.mpaas.applog.IBdtrackerService
import listener.DataListener
import listenermanager.DataListenerManager
import org.json.JSONObject
import u3.O_2

/**
 * Implements IBdtrackerService by forwarding to a_2. Getters turn a null result into an empty
 * string, so callers never receive null.
 */
class BdtrackerService : IBdtrackerService {
    init {
        // Registered once per instance during construction. The callbacks read dataListenerMgr
        // only when they are invoked, not when they are registered.
        a_2.a(object : g_2 {
            override fun a(
                category: String?,
                label: String?,
                value: String?
            ) {
                // Forwards only when both category and label are non-empty. Exceptions thrown by
                // listeners are caught and discarded here.
                if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(label)) {
                    try {
                        dataListenerMgr.notifyListeners {
                            it.onReceive(category, label)
                            false
                        }
                    } catch (e: Exception) {}
                }
            }

            // Events delivered through this callback are ignored.
            override fun c(isApi: Boolean, eventJson: JSONObject?) {}
            override fun b(
                isAb: Boolean,
                eventName: String?, category: String?, tag: String?, label: String?, extra: String?, value: String?
            ) {
                // Forwards category and label as given, including null or empty values. Exceptions
                // from listeners are not caught here.
                dataListenerMgr.notifyListeners {
                    it.onReceive(category, label)
                    false
                }
            }
        })
    }

    /**
     * Empty until setSessionKey is called. It is held only in memory.
     */
    private var mSessionKey: String = ""
    /**
     * Initialised after the init block runs, so the registered callbacks must not fire before
     * construction finishes.
     */
    var dataListenerMgr = DataListenerManager()

    override fun getInstallId(): String {
        return a_2.f() ?: ""
    }

    override fun getUserId(): String {
        return a_2.i() ?: ""
    }

    override fun getDeviceId(): String {
        return a_2.e() ?: ""
    }

    override fun getClientUdid(): String {
        return a_2.d() ?: ""
    }

    override fun onEvent(
        category: String, tag: String, label: String?, value: Long,
        extValue: Long, extValue2: JSONObject?
    ) {
        a_2.n(category, tag, label, value, extValue, extValue2)
    }

    override fun onEventV3(eventName: String, params: JSONObject?) {
        a_2.o(eventName, params)
    }

    override fun addCommonParams(url: String, isApi: Boolean): String {
        // Always uses level O_2.L1. Use putCommonParamsWithLevel to pick a level.
        return a_2.b(AppContextHolder.getAppContext(), url, isApi, O_2.L1)
    }

    override fun putCommonParams(params: MutableMap<String, String>, isApi: Boolean) {
        a_2.r(AppContextHolder.getAppContext(), params, isApi, O_2.L1)
    }

    override fun putCommonParamsWithLevel(
        params: MutableMap<String, String>,
        isApi: Boolean,
        level: Int
    ) {
        // Only levels 0 and 1 are handled. Any other level leaves params unchanged.
        when (level) {
            0 -> a_2.r(AppContextHolder.getAppContext(), params, isApi, O_2.L0)
            1 -> a_2.r(AppContextHolder.getAppContext(), params, isApi, O_2.L1)
        }
    }

    override fun setUserId(mUserId: Long) {
        a_2.u(mUserId)
    }

    override fun onActivityResume(activityName: String, resumeFromBackground: Int) {
        a_2.m(activityName, resumeFromBackground)
    }

    override fun onActivityPaused() {
        a_2.l()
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
     * Always null. No session id is tracked here, only the session key.
     */
    override fun getSessionId(): String? {
        return null
    }

    override fun setSessionKey(sessionKey: String) {
        mSessionKey = sessionKey
    }
}
