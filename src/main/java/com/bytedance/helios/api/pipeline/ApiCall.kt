package com.bytedance.helios.api.pipeline

import com.bytedance.timon.pipeline.TimonComponent

/** The hooked call a pipeline run is about. `returnType` carries the call site's extra message. */
class ApiCallInfo(
    apiIdInner: Int,
    classNameInner: String?,
    methodNameInner: String?,
    targetInner: Any?,
    argsInner: Array<Any?>?,
    extraMessageInner: String?,
    isReflectionInner: Boolean
) : TimonComponent {
    val id: Int = apiIdInner
    val className: String? = classNameInner
    val memberName: String? = methodNameInner
    val thisOrClass: Any? = targetInner
    val parameters: Array<Any?>? = argsInner
    val returnType: String? = extraMessageInner
    val isReflect: Boolean = isReflectionInner

    override fun toString(): String = "ApiCallInfo(id=$id, $className.$memberName, isReflect=$isReflect)"
}

/** A pipeline's decision on a call (intercept and the value handed back), or the call's own result. */
class ApiCallResult(
    val intercept: Boolean,
    val result: Any?,
    val isOriginalCalled: Boolean = true
) : TimonComponent

/** The stack a report shows for the call. */
class ApiTraceInfo(val throwable: Throwable) : TimonComponent
