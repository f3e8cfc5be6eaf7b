/*
 * Builds the rule-check inputs for a sensitive API call from the entity's ApiCallInfo, and after
 * the call a TraceInfo for reporting. preInvoke assigns a RuleValidateParams marked GUARD_FUSE.
 * postInvoke reuses that component when present, or builds one, switches it to GUARD, and adds a
 * TraceInfo whose throwable records the current stack. Data types come from the API's configured
 * list. For two permission-request APIs, types mapped from the requested permission names are
 * added. A permission type is looked up by content provider authority for two Uri-taking APIs.
 */
package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.timon_monitor_api.pipeline.RuleValidateParams
import com.bytedance.timon_monitor_api.pipeline.TraceInfo

import android.net.Uri

import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.sdk.detector.ContentProviderAction
import com.bytedance.helios.sdk.utils.SensitiveAPIUtils
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem

import kotlin.concurrent.read

/**
 * ApiCallInfo must already be on the entity, because every method here reads it with a
 * non-nullable cast that throws if it is absent.
 */
@ComponentDeps(required = [ApiCallInfo::class])
class RuleParamsBuilderSystem : TimonSystem {

    companion object {
        const val NAME = "RuleParamsBuilder"
    }

    override fun name(): String {
        return NAME
    }


    /**
     * Reads ApiCallInfo under the entity's read lock and maps it to RuleValidateParams. The pre
     * and post variants differ only in onNewEngineError: GUARD_FUSE before the call and GUARD
     * after. background and hasPermission are always false here, and a null permission type
     * becomes an empty string.
     */
    private fun generateSimpleFactor(entity: TimonEntity,isPreInvoke:Boolean): RuleValidateParams {

        val factor: ApiCallInfo = entity.lock.read {
            entity.components[ApiCallInfo::class] as ApiCallInfo
        }

        return RuleValidateParams(
            onNewEngineError = if (isPreInvoke) RuleEngineHardCodeSystem.GUARD_FUSE else RuleEngineHardCodeSystem.GUARD,
            apiId = factor.id,
            permissionType = getPermissionType(factor)?:"",
            dataTypes = getDataTypes(factor),
            background = false,
            hasPermission = false,
            returnValue = factor.returnType
        )
    }

    /**
     * Always returns true; when the same entity reaches postInvoke, the params assigned here are
     * found and reused there instead of being rebuilt.
     */
    override fun preInvoke(entity: TimonEntity): Boolean {
        entity.assignComponent(generateSimpleFactor(entity,true))
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        // The copy keeps any fields set earlier by the pre pass or other systems but forces
        // onNewEngineError to GUARD, so a GUARD_FUSE left by preInvoke does not carry into the
        // post pass. The TraceInfo throwable is created here, so its stack is the calling thread's
        // at post time, recorded together with that thread's name.
        entity.run {
            //获取ApiCallInfo组件
            val factor = lock.read { components[ApiCallInfo::class] as ApiCallInfo }

            //获取规则参数组件
            val ruleParams = lock.read { components[RuleValidateParams::class] as? RuleValidateParams }
                ?: generateSimpleFactor(entity,false)

            //赋予流水线组件
            this.assignComponent(ruleParams.copy(onNewEngineError = RuleEngineHardCodeSystem.GUARD))


            // For className "android/telephony/TelephonyManager" and memberName "getDeviceId" this
            // gives "TelephonyManager_getDeviceId_Detected". A className without '/' makes
            // lastIndexOf return -1, so the whole name is kept. A null className leaves an empty
            // detection name.
            var detectionName: String? = null
            val className = factor.className
            if (className != null) {
                detectionName =
                    className.substring(className.lastIndexOf('/') + 1, className.length) +
                        "_" + factor.memberName + "_Detected"
            }

            //赋予T流水线组件
            assignComponent(
                TraceInfo(
                    Throwable("SensitiveApiException"),
                    "PnS-${ruleParams.pnsTag}",
                    Thread.currentThread().name,
                    detectionName = detectionName ?: ""
                )
            )
        }
        return true
    }

    /**
     * Only ids 240004 and 240015 get a type. The key comes from the first parameter: a Uri gives
     * its authority, and any other non-null object gives its toString(). The result is null when
     * parameters are null or empty, or when FOCUS_CONTENT_PROVIDERS has no entry. A null authority
     * is looked up as "UnknownAuthority".
     */
    private fun getPermissionType(info: ApiCallInfo): String? {
        return when (info.id) {
            // APIs whose first parameter is a content provider Uri
            240004,
            240015 -> {
                val params = info.parameters ?: return null
                if (params.size < 1) return null
                val uri = params[0]
                val authority = if (uri is Uri) {
                    uri.authority
                } else {
                    uri?.toString()
                }
                val contentProviderConfig = ContentProviderAction.FOCUS_CONTENT_PROVIDERS[
                        authority ?: "UnknownAuthority"]
                contentProviderConfig?.permissionType
            }
            else -> {
                null
            }
        }

    }

    /**
     * The result is a fresh set, so duplicates between the config list and permission-derived
     * extras collapse; for example, READ_SMS plus SEND_SMS yields one "sms". An id with no config
     * still gets extras.
     */
    private fun getDataTypes(info: ApiCallInfo): Set<String> {
        val types: MutableSet<String> = mutableSetOf()
        SensitiveAPIUtils.getConfig(info.id)?.dataTypes?.let { types.addAll(it) }

        setExtrasIfPossible(info,types)

        return types
    }

    /**
     * Adds to the caller's set in place. For ids 102600 and 102601 the first parameter is cast to
     * Array<String>. Null or empty parameters add nothing, and permission names not listed below
     * are ignored.
     */
    private fun setExtrasIfPossible(info: ApiCallInfo, dataType: MutableSet<String>) {
        when (info.id) {
            // APIs whose first parameter is the array of requested permissions
            102600,
            102601 -> {
                if (info.parameters == null || info.parameters!!.isEmpty()) {
                    return
                }
                val permissions = info.parameters!![0] as Array<String>
                for (p in permissions) {
                    when (p) {
                        "android.permission.READ_SMS" -> dataType.add("sms")
                        "android.permission.READ_CALENDAR" -> dataType.add("calendar")
                        "android.permission.READ_CALL_LOG" -> dataType.add("call_log")
                        "android.permission.ACCESS_FINE_LOCATION" -> dataType.add("location")
                        "android.permission.BODY_SENSORS" -> dataType.add("motion")
                        "android.permission.BROADCAST_SMS" -> dataType.add("sms")
                        "android.permission.READ_PHONE_NUMBERS" -> {
                            // READ_PHONE_NUMBERS is the only permission here that maps to two data
                            // types.
                            dataType.add("network")
                            dataType.add("device")
                        }
                        "android.permission.RECEIVE_MMS" -> dataType.add("sms")
                        "android.permission.RECEIVE_SMS" -> dataType.add("sms")
                        "android.permission.BLUETOOTH_CONNECT" -> dataType.add("bluetooth")
                        "android.permission.BLUETOOTH" -> dataType.add("bluetooth")
                        "android.permission.BLUETOOTH_ADMIN" -> dataType.add("bluetooth")
                        "android.permission.READ_EXTERNAL_STORAGE" -> dataType.add("storage")
                        "android.permission.ACCESS_COARSE_LOCATION" -> dataType.add("location")
                        "android.permission.READ_PHONE_STATE" -> dataType.add("network")
                        "android.permission.SEND_SMS" -> dataType.add("sms")
                        "android.permission.WRITE_CONTACTS" -> dataType.add("contact")
                        "android.permission.BODY_SENSORS_BACKGROUND" -> dataType.add("motion")
                        "android.permission.CAMERA" -> dataType.add("video")
                        "android.permission.WRITE_CALENDAR" -> dataType.add("calendar")
                        "android.permission.WRITE_CALL_LOG" -> dataType.add("call_log")
                        "android.permission.BLUETOOTH_ADVERTISE" -> dataType.add("bluetooth")
                        "android.permission.GET_ACCOUNTS" -> dataType.add("account")
                        "android.permission.WRITE_EXTERNAL_STORAGE" -> dataType.add("storage")
                        "android.permission.RECORD_AUDIO" -> dataType.add("audio")
                        "android.permission.READ_CONTACTS" -> dataType.add("contact")
                        "android.permission.ACCESS_BACKGROUND_LOCATION" -> dataType.add("location")
                        "android.permission.BLUETOOTH_SCAN" -> dataType.add("bluetooth")
                        "android.permission.ACCESS_MEDIA_LOCATION" -> dataType.add("location")
                    }
                }
            }
            else -> {

            }
        }

    }
}
