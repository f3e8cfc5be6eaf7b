/*
 * Supplies common fields for crash reports. getCommonParams copies six app identity values from
 * the AppInfoProvider into an insertion-ordered map. The other getters look up the tracker, plugin
 * or patch service on every call and return null, or 0 for the user ID, when the service is
 * absent.
 */
package com.ss.android.init.tasks

import android.text.TextUtils
import com.bytedance.crash.ICommonParams
import com.bytedance.mpaas.app.AppInfoProvider
import com.bytedance.mpaas.applog.IBdtrackerService
import com.bytedance.mpaas.frankie.IFrankieService
import com.bytedance.mpaas.morpheus.IMorpheusService
import com.bytedance.news.common.service.manager.ServiceManager

class NpthCommonParams(private val config: AppInfoProvider) : ICommonParams {

    override fun getCommonParams(): MutableMap<String, Any> {
        // LinkedHashMap keeps the keys in the order they are added: aid, channel, release_build,
        // app_version, version_code, update_version_code.
        val map: MutableMap<String, Any> = LinkedHashMap()
        val aid = config.getAid()
        map["aid"] = aid
        val channel = config.getChannel()
        map["channel"] = channel
        val buildVersion = config.getBuildVersion()
        map["release_build"] = buildVersion
        val versionName = config.getVersionName()
        map["app_version"] = versionName
        val versionCode = config.getVersionCode()
        map["version_code"] = versionCode
        val versionId = config.getUpdateVersionCode()
        map["update_version_code"] = versionId
        return map
    }

    override fun getDeviceId(): String? {
        val service = ServiceManager.getService(IBdtrackerService::class.java)
        if (service != null) {
            return service.getDeviceId()
        }
        return null
    }

    /**
     * Returns 0 when the tracker is absent, when the user ID is null or empty, or when it does not
     * parse as a long: "123" gives 123, while "abc" gives 0.
     */
    override fun getUserId(): Long {
        val service = ServiceManager.getService(IBdtrackerService::class.java)
        if (service != null) {
            val userId = service.getUserId()
            if (!TextUtils.isEmpty(userId)) {
                try {
                    // TextUtils.isEmpty returns true for null, so userId cannot be null at this
                    // point.
                    return java.lang.Long.parseLong(userId!!)
                } catch (e: NumberFormatException) {
                }

            }
        }
        return 0
    }

    override fun getSessionId(): String? {
        val service = ServiceManager.getService(IBdtrackerService::class.java)
        if (service != null) {
            return service.getSessionId()
        }
        return null
    }

    override fun getPluginInfo(): Map<String, Int>? {
        val service = ServiceManager.getService(IMorpheusService::class.java)
        if (service != null) {
            return service.getPluginInfoMap()
        }
        return null
    }

    override fun getPatchInfo(): MutableList<String>? {
        val service = ServiceManager.getService(IFrankieService::class.java)
        if (service != null) {
            return service.getPatchInfo()
        }
        return null
    }

}
