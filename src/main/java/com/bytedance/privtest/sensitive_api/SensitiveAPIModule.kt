/*
 * Collects this runtime class's methods that carry a SensitiveAPIAnnotation with a methodVal, and
 * splits their annotations by whether apiID is -1. It also lets callers find a method by its
 * methodVal. The constructor stores the context, collects the methods, fills both lists from them
 * and registers a callback that hands each received value to notifyObservers. hookedCall surrounds
 * a call with calls to a_2, and requestPermission asks for permissions through the stored context.
 */
package com.bytedance.privtest.sensitive_api

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.bytedance.privtrust.base_component.base.TestModuleBase
import com.bytedance.helios.sdk.a_2
import com.bytedance.privtrust.base_component.common.NpthMonitorKt.registerCallback
import java.lang.reflect.Method

open class SensitiveAPIModule(context: Context) : TestModuleBase() {

    /**
     * Filled in the order of javaClass.declaredMethods, which has no guaranteed order.
     * methodNameList stays index-aligned with this list.
     */
    var methodList: MutableList<Method> = java.util.ArrayList()
    var methodNameList: MutableList<String> = java.util.ArrayList()
    // heilos已防护列表
    var heliosCoveredAPIList: MutableList<SensitiveAPIAnnotation>?
    // heilos未防护列表
    var heliosNotCoveredAPIList: MutableList<SensitiveAPIAnnotation>?

    init{
        // Both annotation lists are built from methodList, so getMethods must run first.
        // methodList is already set here because property initializers run before this init block
        // in declaration order.
        mContext = context
        // 收集被"SensitiveAPIAnnotation"标注的方法，存入list
        getMethods()
        // 收集已防护列表
        heliosCoveredAPIList = getCoveredAPIAnnotaion()
        // 收集未防护列表
        heliosNotCoveredAPIList = getNotCoveredAPIAnnotation()

        // 注册回调
        registerCallback {
            val datas: java.util.HashMap<String, Any?> = java.util.HashMap()
            // Each callback value is stored under one fixed key in a new map for every call.
            datas["SensitiveAPICallBack"] = it
            notifyObservers(datas) // 通知监听者
        }
    }

    /**
     * 获取到所有已防护（有apiId）的敏感API方法的注解
     */
    private fun getCoveredAPIAnnotaion(): MutableList<SensitiveAPIAnnotation> {
        return getMethodAnnotation(true)
    }

    /**
     * 获取到所有未防护（没有apiId）的敏感API方法的注解
     */
    private fun getNotCoveredAPIAnnotation(): MutableList<SensitiveAPIAnnotation> {
        return getMethodAnnotation(false)
    }

    /**
     * 工具方法：根据方法是否有id标签进行区分
     * 易误解参数：heliosCovered=true的方法就有apiId,heliosCovered=false的方法就没有apiId
     */
    private fun getMethodAnnotation(heliosCovered: Boolean): MutableList<SensitiveAPIAnnotation> {
        val res: MutableList<SensitiveAPIAnnotation> = java.util.ArrayList()

        // For example, a method with apiID -1 lands only in the not-covered list, and one with
        // apiID 5 lands only in the covered list. The annotation is non-null because getMethods
        // keeps only annotated methods.
        for (method in methodList) {
            // 获取方法上的SensitiveAPIAnnotation注解
            val annotation = method.getAnnotation(SensitiveAPIAnnotation::class.java)

            // 【情况一】heliosCovered == true,但apiId == -1，即标记为已防护，但实际未防护
            if (heliosCovered && annotation.apiID == -1) continue
            // 【情况二】heliosCovered == false,但apiId != -1，即标记为未防护，但实际已防护
            if(!heliosCovered && annotation.apiID != -1) continue

            res.add(annotation)  // 添加的是注解，不是方法
        }
        return res
    }

    /**
     * 收集被"SensitiveAPIAnnotation"标注的方法,存入methodList
     */
    private fun getMethods() {
        // 获取到该类的所有方法
        val methodThis: Array<Method> = javaClass.declaredMethods

        // declaredMethods covers only the runtime class's own methods, so annotated methods
        // inherited from a superclass are not collected.
        methodThis.asIterable().forEach {
            val annotation = it.getAnnotation(SensitiveAPIAnnotation::class.java)
            if (annotation !== null && annotation.methodVal !== null) {
                methodList.add(it)
                methodNameList.add(annotation.methodVal!!)

            }
        }
    }

    /**
     * 根据methodVal查找敏感API方法
     */
    fun getMethodByName(methodName: String): Method? {
        for (method in methodList) {
            val annotation = method.getAnnotation(SensitiveAPIAnnotation::class.java)
            // Returns the first match in methodList order, or null when no methodVal equals the
            // name.
            if (annotation.methodVal == methodName) {
                return method
            }
        }
        return null
    }

    /**
     * Runs a platform call the way the woven call sites do: enter, pre (which may answer instead
     * of the platform), the call, post. The pre step gets the call-site signature.
     */
    protected fun <T> hookedCall(id: Int, receiver: Any?, args: Array<Any?>, returnType: String, signature: String, call: () -> T): T {
        a_2.a(id)
        val pair = a_2.a(receiver, args, id, returnType, false, signature)
        // When pair.first is true, pair.second is returned as T, and both the call and the later
        // a_2 step are skipped.
        if (pair.first as Boolean) {
            @Suppress("UNCHECKED_CAST")
            return pair.second as T
        }
        val result = call()
        a_2.a(result, receiver, args, id, signature)
        return result
    }

    /**
     * 申请敏感API权限
     */
    fun requestPermission(permissionArray: Array<String>) { // 申请
        // mContext must be an AppCompatActivity, or the cast throws. The results arrive with
        // request code 1.
        ActivityCompat.requestPermissions(
            mContext as AppCompatActivity,
            permissionArray,
            1
        )
    }

}
