package com.bytedance.timonbase.apicache

/** One call of a cached API: what identifies its result. */
data class ApiArgs(
    val id: Int,
    val className: String?,
    val methodName: String?,
    val target: Any?,
    val args: Array<out Any?>?,
    val desc: String?
) {
    override fun equals(other: Any?): Boolean = other is ApiArgs && toStoreKey() == other.toStoreKey()

    override fun hashCode(): Int = toStoreKey().hashCode()
}

/** The cache key of a call: the API and its arguments (the receiver does not count). */
fun ApiArgs.toStoreKey(): String = "$id|$className|$methodName|${args?.contentDeepToString() ?: ""}"
