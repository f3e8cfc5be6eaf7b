/*
 * Turns an Intent's extras into a readable map or string by reading Bundle internals through
 * reflection. parseIntentAsString is the entry point. parseIntent pulls the raw extras Bundle out
 * of the Intent, and parseBundle forces that Bundle to unparcel, reads its backing map and copies
 * each entry, recursing into nested Bundles. The unparcel Method is looked up once, when the
 * object is first used, and every call shares it. If that lookup failed, entries are read without
 * unparceling first. The cutMediaPayload flag is passed down unchanged through every level of
 * nesting.
 */
package com.bytedance.privtrust.base_component.common

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.util.Pair
import androidx.annotation.RequiresApi
import com.bytedance.helios.sdk.a_2
import java.lang.reflect.Method
import java.util.Arrays

@SuppressLint("DiscouragedPrivateApi")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
object IntentParser {

    /**
     * Stays null when the lookup in init fails, which turns unParcel into a no-op.
     */
    private var unParcelMethod: Method? = null
    private val EMPTY_MAP = mapOf<String, Any>()

    init {
        try {
            unParcelMethod =
                BaseBundle::class.java.getDeclaredMethod("unparcel")?.apply {
                    isAccessible = true
                } ?: throw NullPointerException()
        } catch (e: Exception) {
            Log.e("IntentParser", "init failed: ${e.message}")
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private fun parseIntent(
        intent: Intent,
        cutMediaPayload: Boolean
    ): Map<String, Any?> {
        // Reads the mExtras field directly. When an Intent has no extras the field is null, so the
        // cast to Bundle throws and the catch returns EMPTY_MAP, which parseIntentAsString prints
        // as bundle={}.
        return try {
            val extras: Any? =
                Intent::class.java.getDeclaredField("mExtras")
                    .apply { isAccessible = true }.get(intent)
            parseBundle(extras as Bundle, cutMediaPayload)
        } catch (e: Exception) {
            EMPTY_MAP
        }
    }

    private fun unParcel(bundle: Bundle) {
        // Unparceling has to happen before parseBundle reads mMap, since a Bundle still holding
        // parcel data may not have its entries in that map yet.
        unParcelMethod?.invokeMethod(bundle)
    }

    // Reflective call routed through the Helios hook, which may supply the result itself
    private fun Method.invokeMethod(obj: Any, vararg args: Any): Any? {
        a_2.a(110000)
        val pair: Pair<*, *> = a_2.a(
            this,
            arrayOf<Any>(obj, args),
            110000,
            "java.lang.Object",
            true,
            "com_bytedance_privtrust_base_component_common_IntentParser_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
        )
        // A true first element makes the pair's second element the result, and the real invoke is
        // skipped; the cast throws if first is not a Boolean.
        if (pair.first as Boolean) {
            return pair.second
        }
        val result = invoke(obj, *args)
        // Otherwise the real result is handed back together with the same method, target and
        // argument array before it is returned.
        a_2.a(
            result,
            this,
            arrayOf<Any>(obj, args),
            "com_bytedance_privtrust_base_component_common_IntentParser_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"
        )
        return result
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun parseBundle(
        bundle: Bundle,
        cutMediaPayload: Boolean
    ): Map<String, Any?> {
        // mMap is declared on the superclass, BaseBundle. getDeclaredField throws when the field
        // is absent, and parseBundle does not catch that, so only calls made through parseIntent
        // fall back to an empty map.
        val mapField =
            Bundle::class.java.superclass?.getDeclaredField("mMap") ?: return mapOf()
        mapField.isAccessible = true
        unParcel(bundle)
        // A null or non-ArrayMap value leaves result empty.
        val mapValue = mapField.get(bundle) as? ArrayMap<Any, Any?>
        val result = ArrayMap<String, Any?>()
        mapValue?.entries?.forEach { entry ->
            val key = entry.key
            // With cutMediaPayload, every leaf value becomes "*", whether array or not; only
            // nested Bundles keep their structure. For example {a=1, b=[1, 2]} gives {a=*, b=*},
            // and with the flag false it stays {a=1, b=[1, 2]}, with the array rendered by
            // Arrays.toString.
            when (val value = entry.value) {
                is Bundle -> {
                    result[key.toString()] = parseBundle(value, cutMediaPayload)
                }
                is Array<*> -> {
                    result[key.toString()] = if (cutMediaPayload) {
                        "*"
                    } else {
                        Arrays.toString(value)
                    }
                }
                is IntArray -> {
                    result[key.toString()] = if (cutMediaPayload) {
                        "*"
                    } else {
                        Arrays.toString(value)
                    }
                }
                is FloatArray -> {
                    result[key.toString()] = if (cutMediaPayload) {
                        "*"
                    } else {
                        Arrays.toString(value)
                    }
                }
                is DoubleArray -> {
                    result[key.toString()] = if (cutMediaPayload) {
                        "*"
                    } else {
                        Arrays.toString(value)
                    }
                }
                is CharArray -> {
                    result[key.toString()] = if (cutMediaPayload) {
                        "*"
                    } else {
                        Arrays.toString(value)
                    }
                }
                is ByteArray -> {
                    result[key.toString()] = if (cutMediaPayload) {
                        "*"
                    } else {
                        Arrays.toString(value)
                    }
                }
                else -> result[key.toString()] = if (cutMediaPayload) "*" else value
            }
        }
        return result
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    fun parseIntentAsString(
        intent: Intent,
        cutMediaPayload: Boolean
    ): String {
        val data: Uri? = intent.data
        val type: String? = intent.type
        val bundle = parseIntent(intent, cutMediaPayload)
        val builder: StringBuilder = StringBuilder("Intent: {")
        if (data != null) {
            builder.append("data=").append(data).append(",")
        }
        // data and type are each appended with a trailing comma only when present, so an Intent
        // with type text/plain and no extras yields Intent: {type=text/plain,bundle={}}.
        if (type != null && type.isNotEmpty()) {
            builder.append("type=").append(type).append(",")
        }
        builder.append("bundle=").append(bundle.toString())
        return builder.append("}").toString()
    }
}
