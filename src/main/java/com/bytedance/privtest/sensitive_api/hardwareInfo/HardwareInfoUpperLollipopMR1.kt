/*
 * Collects SIM subscription data on API 22 and above: the active subscription list, then each
 * entry's ICCID or subscription id. getSubscriptionInfoList gates the list on READ_PHONE_STATE.
 * getICCID and getSubscriptionIdList walk that list in order and produce one output element per
 * subscription. Each private wrapper calls a_2.a with a numeric id, then makes a pre-call whose
 * Pair can supply the value itself; otherwise it makes the real platform call and passes the
 * result back to a_2.a before returning it. The isReflection flag chooses between direct property
 * reads and Java reflection.
 */
package com.bytedance.privtest.sensitive_api.hardwareInfo

import android.Manifest
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.util.Pair

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

import java.lang.reflect.Method

@RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class HardwareInfoUpperLollipopMR1(private val context: Context): SensitiveAPIModule(context) {


    /**
     * Resolved once, at construction; the `as` cast throws if getSystemService returns null.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager

    // Reads the ICCID through the Helios hook, which may supply the result itself
    private fun iccIdOf(info: SubscriptionInfo): String {
        a_2.a(101500)
        val pair: Pair<*, *> = a_2.a(info, arrayOf(), 101500, "java.lang.String", false, null)
        // When the first element is true, the second element is returned as the ICCID and
        // SubscriptionInfo is never queried; the non-null String cast rejects a null value.
        if (pair.first as Boolean) {
            return pair.second as String
        }
        val iccId = info.iccId
        // Reached only on the real read; the value handed over here is the same one returned.
        a_2.a(iccId, info, arrayOf(), 101500,
            "com_bytedance_privtest_sensitive_api_hardwareInfo_HardwareInfoUpperLollipopMR1_android_telephony_SubscriptionInfo_getIccId(Landroid/telephony/SubscriptionInfo;)Ljava/lang/String;")
        return iccId
    }

    // Reads the active subscriptions through the Helios hook, which may supply the result itself
    private fun activeSubscriptionInfoListOf(manager: SubscriptionManager): MutableList<SubscriptionInfo>? {
        a_2.a(102008)
        val pair: Pair<*, *> = a_2.a(manager, arrayOf(), 102008, "java.util.List", false, null)
        // A true first element replaces the platform list, and that list may be null.
        if (pair.first as Boolean) {
            @Suppress("UNCHECKED_CAST")
            return pair.second as MutableList<SubscriptionInfo>?
        }
        val activeSubscriptionInfoList = manager.activeSubscriptionInfoList
        a_2.a(activeSubscriptionInfoList, manager, arrayOf(), 102008,
            "com_bytedance_privtest_sensitive_api_hardwareInfo_HardwareInfoUpperLollipopMR1_android_telephony_SubscriptionManager_getActiveSubscriptionInfoList(Landroid/telephony/SubscriptionManager;)Ljava/util/List;")
        return activeSubscriptionInfoList
    }

    // Invokes a reflected method through the Helios hook, which may supply the result itself
    private fun invokeReflected(method: Method, obj: Any?, args: Array<Any?>): Any? {
        a_2.a(110000)
        val pair: Pair<*, *> = a_2.a(method, arrayOf(obj, args), 110000, "java.lang.Object", true,
            "com_bytedance_privtest_sensitive_api_hardwareInfo_HardwareInfoUpperLollipopMR1_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
        // Unlike the typed wrappers, this one passes the method, receiver and argument array, a
        // true flag and the signature string to the pre-call.
        if (pair.first as Boolean) {
            return pair.second
        }
        // The spread passes an empty args array as a no-argument call; an exception thrown by the
        // target reaches the caller wrapped in InvocationTargetException.
        val result = method.invoke(obj, *args)
        a_2.a(result, method, arrayOf(obj, args),
            "com_bytedance_privtest_sensitive_api_hardwareInfo_HardwareInfoUpperLollipopMR1_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
        return result
    }

    private fun getSubscriptionInfoList(): MutableList<SubscriptionInfo>? {
        // Precondition: context must be an AppCompatActivity or this cast throws; without the
        // permission the method returns null and never asks the platform.
        if(!Utils.checkPermission(context as AppCompatActivity, arrayOf(Manifest.permission.READ_PHONE_STATE))) {
            return null
        } else {
            return activeSubscriptionInfoListOf(subscriptionManager)
        }
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.telephony.SubscriptionInfo", methodVal = "iccId", apiID = 101500, invokType = 1
    )
    fun getICCID(isReflection: Boolean = false): List<String> {
        val result = mutableListOf<String>()
        // A null list, from a missing permission or from the platform, becomes an empty result
        // rather than an error.
        val subscriptionInfoList = getSubscriptionInfoList() ?: return emptyList()

        subscriptionInfoList.iterator().forEach {
            val iccId = if (!isReflection) {
                iccIdOf(it)
            } else {
                // Looks up the public getIccId getter and routes it through invokeReflected; the
                // non-null String cast fails if the call yields null.
                invokeReflected(SubscriptionInfo::class.java.getMethod("getIccId"), it, arrayOf()) as String
            }
            result.add(iccId)
        }
        return result
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.telephony.SubscriptionInfo", methodVal = "subscriptionIdList", apiID = -1, invokType = 1
    )
    fun getSubscriptionIdList(isReflection: Boolean = false): List<Int> {
        val result = mutableListOf<Int>()
        val subscriptionInfoList = getSubscriptionInfoList() ?: return emptyList()

        subscriptionInfoList.iterator().forEach {
            val subscriptionId = if (!isReflection) {
                it.subscriptionId
            } else {
                // Invokes the getter directly, not through invokeReflected; the Int cast unboxes
                // the returned Integer.
                SubscriptionInfo::class.java.getMethod("getSubscriptionId").invoke(it) as Int
            }
            result.add(subscriptionId)
        }
        return result
    }
}
