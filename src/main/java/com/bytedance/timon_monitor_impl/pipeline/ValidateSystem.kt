/*
 * Checks, after a pipeline API call, whether the running-process entry this app sees for itself
 * matches the entry fetched again through getRunningAppProcesses, and reports a major issue when
 * they differ. postInvoke does nothing unless privacy is agreed, the call's id is 101303 and the
 * remote "runningprocessreport" flag is on. It then takes its own pid's entry from ProcessUtil's
 * list and from a second query, compares their fields, and on any difference schedules a delayed
 * report and logs an error. Entity components are read under the entity's read lock, and the
 * companion flag needError is shared by all instances.
 */
package com.bytedance.timon_monitor_impl.pipeline

import android.app.ActivityManager
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiTraceInfo
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timon_monitor_impl.fuse.RunningProcessFuseSystem
import com.bytedance.timonbase.TMLogger
import com.bytedance.timonbase.cache.TMCacheTaskManager
import com.bytedance.timonbase.config.TMConfigService
import com.bytedance.timonbase.report.TMDataCollector
import com.bytedance.timonbase.utils.ProcessUtil
import org.json.JSONObject
import ri.PrivacyGate
import ri.ProcessProvider
import kotlin.concurrent.withLock

 /**
   *@description  校验pipeline行为是否合理
 */
@ComponentDeps(required = [ApiTraceInfo::class])
class ValidateSystem:TimonSystem {
    companion object{
        const val NAME = "ValidateSystem"

        /**
         * When true, postInvoke renames its own entry from ProcessUtil to "Timon_TEST" before
         * comparing, so the names differ and the report path runs.
         */
        var needError = false

        /**
         * With PrivacyGate enabled it goes through the hooked call and may return null. Otherwise
         * it returns a list holding only ProcessProvider's current entry, which is empty if
         * current() is null.
         */
        fun getRunningAppProcesses(activityManager: ActivityManager): List<ActivityManager.RunningAppProcessInfo>? {
                if (PrivacyGate.enabled()) {
                    return hookedGetRunningAppProcesses(activityManager)
                }
                val list = arrayListOf<ActivityManager.RunningAppProcessInfo>()
                ProcessProvider.instance.current()?.let {
                    list.add(it)
                }
                return list
        }

        private fun hookedGetRunningAppProcesses(activityManager: ActivityManager): List<ActivityManager.RunningAppProcessInfo>? {
            // preInvoke gets the same id postInvoke filters on, plus the owner class, method name
            // and descriptor. If it intercepts, its return value, possibly null, replaces the real
            // runningAppProcesses call.
            val result = HeliosApiHook().preInvoke(
                101303,
                "android/app/ActivityManager",
                "getRunningAppProcesses",
                activityManager,
                arrayOf(),
                "java.util.List",
                ExtraInfo(
                    false,
                    "()Ljava/util/List;"
                )
            )
            return if (result.isIntercept) {
                result.getReturnValue() as List<ActivityManager.RunningAppProcessInfo>?
            } else {
                activityManager.runningAppProcesses
            }
        }


        /**
         * Joins the compared fields into one line for the report, and joins pkgList with a
         * full-width bar. A null entry yields an empty string.
         */
        fun getString(info: ActivityManager.RunningAppProcessInfo?):String{
            if (info == null) return ""
            return "processName:"+info.processName+",pkgList:"+info.pkgList.joinToString("｜")+",importance:"+info.importance+",importanceReasonCode:"+info.importanceReasonCode+",pid:"+
                    info.pid+",uid:"+info.uid+",lru:"+info.lru+",lastTrimLevel:"+info.lastTrimLevel
        }
    }


     override fun name(): String  = NAME

     /**
      * Always lets the call proceed, because all checking happens after the call.
      */
     override fun preInvoke(entity: TimonEntity): Boolean {
         return true;
     }

     /**
      * Returns true on every path, so the only effects are the report and the log.
      */
     override fun postInvoke(entity: TimonEntity): Boolean {

       if(!RunningProcessFuseSystem.isAgreedPrivacy){
           return true;
       }
       var id= 0;
       entity.lock.readLock().withLock {
         id = (entity.components[ApiCallInfo::class] as ApiCallInfo).id;
       }
       if(id != 101303){
           return true;
       }
        // If the config or its "enable" key is missing, enable is false and the check is skipped.
        val config = TMConfigService.getConfigJson("timon_config","runningprocessreport");
       val enable = config?.get("enable")?.asBoolean ?:false;
       if(!enable){
           return true;
       }
       val list = ProcessUtil.handleRunningAppProcessInfoUse().second;
       val myPid = android.os.Process.myPid();
//      寻找自己的process
       val myProcess = list.firstOrNull { it.pid == myPid };

       var activityManager:ActivityManager? = null;
       entity.lock.readLock().withLock {
                  // thisOrClass is the receiver of the intercepted call, and the !! below relies
                  // on this cast having set it.
                  activityManager = (entity.components[ApiCallInfo::class] as ApiCallInfo).thisOrClass as ActivityManager
       }
       if(needError&&myProcess != null){
           myProcess.processName = "Timon_TEST"
       }
       val runningProcesses = getRunningAppProcesses(activityManager!!)
       // Without a result or an entry for this pid there is nothing to compare, so the method
       // returns.
       if (runningProcesses == null) { return true }
       val processes = runningProcesses.firstOrNull { it.pid == myPid }
       if (processes == null) { return true }

//       比对是否ok
       if(processes.processName != myProcess?.processName ||(myProcess != null&&myProcess.pkgList != null&&!myProcess.pkgList.contentEquals(processes.pkgList))||
           myProcess?.importance != processes.importance||myProcess?.importanceReasonCode != processes.importanceReasonCode
           ||myProcess?.uid != processes.uid ||myProcess?.lru != processes.lru ||myProcess?.lastTrimLevel != processes.lastTrimLevel
       ){
                  // Any differing field triggers this. If myProcess is null, importance compares
                  // null with an Int and is always unequal, so a missing entry always reports.
                  // pkgList is only compared when myProcess has one.
                  TMCacheTaskManager.delayReport {
                      val metricInfo = JSONObject();
                      val cacheInfo = JSONObject();
                      metricInfo.put("api_id",id.toString());
                      metricInfo.put("issue_type","replace_error");
                      metricInfo.put("replaceProcess", getString(myProcess))
                      metricInfo.put("originProcess", getString(processes))
                      TMDataCollector.reportMonitorEvent("timon_major_issue", metricInfo, null, cacheInfo)
                  }
           // The log happens at once, while the JSON report above runs later through delayReport.
           TMLogger.e("ProcessUtil", "runningappprocesses出现替换错误")
       }
       return true;
     }

}
