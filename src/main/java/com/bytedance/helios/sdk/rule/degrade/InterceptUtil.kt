package com.bytedance.helios.sdk.rule.degrade

import com.bytedance.helios.api.config.ReturnConfig
import com.bytedance.helios.api.config.TypeInfo
import com.bytedance.helios.api.consumer.Logger
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.utils.GsonUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Sets what a blocked call hands back, from the rule's ReturnConfig and the call's return type:
 * `controlExtra.interceptResult = (true, value)`.
 */
object InterceptUtil {
    private const val TAG = "Helios-Intercept-Api"

    @JvmStatic
    fun handleInterceptResult(event: PrivacyEvent, config: ReturnConfig?) {
        val returnType = event.controlExtra.returnType
        val value: Any? = try {
            val defaultValue = config?.defaultValue
            when {
                returnType == null || returnType == "void" -> null
                !defaultValue.isNullOrBlank() -> {
                    val typeInfo = config.typeInfo
                    if (typeInfo != null) resultByTypeInfo(defaultValue, typeInfo)
                    else getResultByReturnType(defaultValue, returnType)
                }
                else -> getDefaultResultByReturnType(config?.defaultResult, returnType)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "handleInterceptResult id=${event.eventId} failed: ${e.message}")
            getDefaultResultByReturnType(null, returnType ?: "void")
        }
        Logger.i(TAG, "handleInterceptResult id=${event.eventId} returnType=$returnType result=$value")
        event.controlExtra.interceptResult = Pair(true, value)
    }

    private fun parameterizedType(info: TypeInfo): Type = ParameterizedTypeImpl(
        Class.forName(info.rawTypeName),
        info.ownerTypeName?.let { Class.forName(it) },
        info.argumentTypeNames?.map { parameterizedType(it) }?.toTypedArray() ?: emptyArray()
    )

    private fun resultByTypeInfo(value: String, typeInfo: TypeInfo): Any? =
        if (typeInfo.rawTypeName == "null") null else GsonUtils.gson.fromJson(value, parameterizedType(typeInfo))
}

/** A generic type built from names, e.g. List<String>, for reading a configured value. */
class ParameterizedTypeImpl(
    private val raw: Class<*>,
    private val owner: Class<*>?,
    private val arguments: Array<Type>
) : ParameterizedType {
    override fun getRawType(): Type = raw
    override fun getOwnerType(): Type? = owner
    override fun getActualTypeArguments(): Array<Type> = arguments
}

private val PRIMITIVES: Map<String, Class<*>> = mapOf(
    "boolean" to java.lang.Boolean::class.java, "int" to java.lang.Integer::class.java,
    "long" to java.lang.Long::class.java, "float" to java.lang.Float::class.java,
    "double" to java.lang.Double::class.java, "short" to java.lang.Short::class.java,
    "byte" to java.lang.Byte::class.java, "char" to java.lang.Character::class.java,
    "java.lang.CharSequence" to String::class.java // an interface: gson builds a String for it
)

private fun classOf(returnType: String): Class<*> = PRIMITIVES[returnType] ?: Class.forName(returnType)

/** The configured JSON value read as the call's return type ("int", "java.lang.String", ...). */
fun getResultByReturnType(value: String, returnType: String): Any? =
    if (value == "null") null else GsonUtils.gson.fromJson(value, classOf(returnType))

/**
 * The configured default result converted to the return type, or the type's zero value: 0, false,
 * an empty String/List/Set/Map, null for other objects and void.
 */
fun getDefaultResultByReturnType(defaultResult: Any?, returnType: String): Any? {
    if (returnType == "void") return null
    if (defaultResult != null) {
        return GsonUtils.gson.fromJson(GsonUtils.gson.toJson(defaultResult), classOf(returnType))
    }
    return when (returnType) {
        "boolean" -> false
        "int" -> 0
        "long" -> 0L
        "float" -> 0f
        "double" -> 0.0
        "short" -> 0.toShort()
        "byte" -> 0.toByte()
        "char" -> 0.toChar()
        "java.lang.String" -> ""
        "java.util.List", "java.util.ArrayList", "java.util.Collection" -> ArrayList<Any?>()
        "java.util.Set" -> HashSet<Any?>()
        "java.util.Map" -> HashMap<Any?, Any?>()
        else -> null
    }
}
