/*
 * Stands in for the running-app-processes API before the user has agreed to the privacy policy,
 * and reports related uses as major issues. preInvoke handles only id
 * GET_RUNNING_APP_PROCESSES_ID: when ProcessUtil says it handled the call, it stores ProcessUtil's
 * list as an ApiCallResult and returns false. postInvoke only reports, for the two ids in
 * GET_RUNNING_APP_PROCESSES_FIELDS and for id 10000003, and always returns true. Both methods do
 * nothing unless consent is missing and TMEnv.enableRunningProcessDowngrade is on. Reports are
 * queued through TMCacheTaskManager.delayReport rather than sent right away.
 */
package com.bytedance.timon_monitor_impl.fuse

import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon_monitor_impl.pipeline.ValidateSystem
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TMLogger
import com.bytedance.timonbase.cache.TMCacheTaskManager
import com.bytedance.timonbase.report.TMDataCollector
import com.bytedance.timonbase.scene.ScenesDetector
import com.bytedance.timonbase.utils.ProcessUtil
import org.json.JSONObject
import kotlin.concurrent.read

class RunningProcessFuseSystem : TimonSystem {
    companion object {
        const val GET_RUNNING_APP_PROCESSES_ID = 101303
        val GET_RUNNING_APP_PROCESSES_FIELDS = mapOf(
            0x989681 to "importanceReasonComponent",
            0x989682 to "importanceReasonPid"
        )
        const val GET_RUNNING_APP_PROCESSES_CONFIG_KEY = "runningprocessreport"
        private const val NAME = "ClarkeTechSystem"
        
        /**
         * Consent counts as given only when a referee is registered and says so; with no referee
         * this is always false, so the fuse stays active.
         */
        val isAgreedPrivacy: Boolean get() {
            return if(ScenesDetector.getAgreedPrivacyReferee() == null) {
                false
            } else {
                ScenesDetector.isAgreedPrivacy()
            }
        }
    }
    override fun name(): String {
        return NAME
    }

    override fun preInvoke(entity: TimonEntity): Boolean {
        if(isAgreedPrivacy) {
            return true
        }
        // The cast assumes every entity carries an ApiCallInfo and throws if none is present.
        val info = entity.lock.read {entity.components[ApiCallInfo::class] as ApiCallInfo}
        val id = info.id
        if (id != GET_RUNNING_APP_PROCESSES_ID) {
            return true;
        }
        if(!TMEnv.enableRunningProcessDowngrade) {
            return true
        }
        // handle says whether a substitute was produced; result is the list placed in the
        // ApiCallResult below.
        val (handle, result) = ProcessUtil.handleRunningAppProcessInfoUse()
        if (handle) {
            // A substitute produced while no consent referee is registered is reported as a
            // leakage error, since consent could not be checked.
            if(ScenesDetector.getAgreedPrivacyReferee() == null) {
                // The Throwable is built here, not inside the delayed task, so its stack trace
                // shows the caller of preInvoke rather than the thread that later runs the report.
                val exception = Throwable("未注册隐私政策同意状态自动替换")

                TMCacheTaskManager.delayReport {
                    val eventDataJSON = JSONObject()
                    val paramsJSON = JSONObject()
                    eventDataJSON.put("api_id", id.toString())
                    eventDataJSON.put("issue_type", "leakage_error")
                    eventDataJSON.put("stack_trace", exception.stackTrace.joinToString("\n"))

                    // Only the first substituted entry is described, and only when the list is
                    // non-empty.
                    if(result.isNotEmpty()) {
                        eventDataJSON.put("replaceProcess", ValidateSystem.getString(result[0]))
                    }

                    TMDataCollector.reportMonitorEvent("timon_major_issue", eventDataJSON, null, paramsJSON)
                }
                TMLogger.e(
                    "ProcessUtils",
                    ("未注册隐私政策同意状态自动替换")
                )
            }
            entity.assignComponent(ApiCallResult(true, result))
            return false
        }
        return true
    }

    override fun postInvoke(entity: TimonEntity): Boolean {
        // The info is read before the consent check, so a missing ApiCallInfo throws even after
        // consent is given.
        val info = entity.lock.read {entity.components[ApiCallInfo::class] as ApiCallInfo}
        val id = info.id
        if (isAgreedPrivacy) {
            return true
        }
        if(!TMEnv.enableRunningProcessDowngrade) {
            return true
        }
        // post埋点
        if (GET_RUNNING_APP_PROCESSES_FIELDS.keys.contains(id)) {
            val exception = Throwable("在隐私弹窗前不可使用")
            TMCacheTaskManager.delayReport {
                val eventDataJSON = JSONObject()
                val paramsJSON = JSONObject()
                eventDataJSON.put("api_id", id.toString())
                eventDataJSON.put(
                    "issue_type",
                    GET_RUNNING_APP_PROCESSES_FIELDS.get(id) + "在隐私弹窗前不可使用"
                )
                eventDataJSON.put("stack_trace", exception.stackTrace.joinToString("\n"))
                TMDataCollector.reportMonitorEvent("timon_major_issue", eventDataJSON, null, paramsJSON)
            }
            TMLogger.e(
                "ProcessUtils",
                (GET_RUNNING_APP_PROCESSES_FIELDS.get(id) + "在隐私弹窗前不可使用")
            )
        }

        // This id is reported on its own path, even when it is not in
        // GET_RUNNING_APP_PROCESSES_FIELDS, and is not written to TMLogger.
        if (id == 10000003) {
            val exception = Throwable("importance 隐私弹窗前使用")
            TMCacheTaskManager.delayReport {
                val data_json = JSONObject()
                val params = JSONObject()
                data_json.put("api_id", id.toString())
                data_json.put("issue_type", "importance 隐私弹窗前使用")
                var stackStr = exception.getStackTrace()
                data_json.put("stack_trace", stackStr.joinToString("\n"))
                // is_main is added only when TMEnv.application is set.
                TMEnv.application?.let {
                    data_json.put("is_main", ProcessUtil.isMainProcess(it))
                }

                TMDataCollector.reportMonitorEvent(
                    "timon_major_issue",
                    data_json,
                    null,
                    params
                )
            }
        }
        return true

    }
}
