/*
 * Builds the value that an intercepted API call returns in place of running. handleInterceptResult
 * decides from the return type and the ReturnConfig whether to intercept, then takes the value
 * from the config's JSON defaultValue, typed by typeInfo or by returnType, or failing that from
 * defaultResult through Helios's degrade helpers.
 */
package com.bytedance.timon_monitor_impl.basicpipline

import com.bytedance.helios.api.config.ReturnConfig
import com.bytedance.helios.api.config.TypeInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.helios.sdk.rule.degrade.ParameterizedTypeImpl
import com.bytedance.helios.sdk.rule.degrade.getDefaultResultByReturnType
import com.bytedance.helios.sdk.rule.degrade.getResultByReturnType
import com.bytedance.helios.sdk.utils.GsonUtils
import com.bytedance.timonbase.TMLogger
import java.lang.reflect.Type

internal object InterceptUtil {
    private const val TAG = "Helios-Intercept-Api"

    /**
     * Rebuilds a generic type from class names recursively, e.g. a raw List with one String
     * argument; Class.forName throws for an unknown name.
     */
    private fun getParameterizedType(info: TypeInfo): Type {
        return ParameterizedTypeImpl(
            Class.forName(info.rawTypeName),
            info.ownerTypeName?.let { Class.forName(it) },
            info.argumentTypeNames?.map { getParameterizedType(it) }?.toTypedArray() ?: emptyArray()
        )
    }

    private fun getResultByTypeInfo(defaultValue: String, typeInfo: TypeInfo): Any? {
        // The literal type name "null" yields a null result without parsing.
        if (typeInfo.rawTypeName == "null") {
            return null
        }
        return GsonUtils.fromJson(defaultValue, getParameterizedType(typeInfo))
    }

    /**
     * 获取拦截结果
     */
    fun handleInterceptResult(
        id: Int,
        config: ReturnConfig?,
        returnType: String?,
    ): ApiCallResult {
        // The first flag of ApiCallResult is false on every path that declines to intercept.
        if (returnType.isNullOrBlank()) {
            TMLogger.i(TAG, "handleInterceptResult id=$id returnType is null")
            return ApiCallResult(false, null)
        }
        // These two ids are declined before any value is built, whatever the config says.
        if (id == 102600 || id == 102601) {
            TMLogger.i(TAG, "handleInterceptResult id=$id ignore because replace parameter")
            return ApiCallResult(false, null)
        }
        // A void method is intercepted with no value.
        if (returnType == "void") {
            return ApiCallResult(true, null)
        }

        val defaultResult = config?.defaultResult
        val defaultValue = config?.defaultValue
        val typeInfo = config?.typeInfo
        // A blank or missing defaultValue, including one from a null config, falls through to the
        // defaultResult path.
        if (!defaultValue.isNullOrBlank()) {
            try {
                val result = if (typeInfo != null) {
                    TMLogger.i(
                        TAG,
                        "handleInterceptResult id=$id defaultValue=$defaultValue typeInfo=$typeInfo"
                    )
                    getResultByTypeInfo(defaultValue, typeInfo)
                } else {
                    TMLogger.i(
                        TAG,
                        "handleInterceptResult id=$id defaultValue=$defaultValue returnType=$returnType"
                    )
                    getResultByReturnType(defaultValue, returnType)
                }
                TMLogger.i(
                    TAG,
                    "handleInterceptResult id=$id config result=$result"
                )
                return ApiCallResult(true, result)
            } catch (e: Exception) {
                TMLogger.e(TAG, "handleInterceptResult failed: ${e.message}")
                return ApiCallResult(false, null)
            }
        }

        // defaultResult may be null here; the helper's output is returned as intercepted even when
        // it is null.
        val result: Any? =
            getDefaultResultByReturnType(defaultResult, returnType)
        TMLogger.i(
            TAG,
            "handleInterceptResult id=$id} defaultResult=$defaultResult returnType=$returnType default result=$result"
        )
        return ApiCallResult(true, result)
    }
}
