package com.bytedance.privtest.sensitive_api.hardwareInfo

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Pair

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

import java.lang.reflect.Method

class HardwareInfoUpperO(private val context: Context): SensitiveAPIModule(context) {


    /**
     * Obtained once, when the module is built; the cast throws if the service is unavailable.
     */
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    // Reads the serial through the Helios hook, which may supply the result itself
    private fun serialOf(): String? {
        a_2.a(101200)
        val pair: Pair<*, *> = a_2.a(Build::class.java, arrayOf(), 101200, "java.lang.String", false, null)
        // A true first element means the platform serial is never read, and the second element,
        // which may be null, is returned.
        if (pair.first as Boolean) {
            return pair.second as String?
        }
        val serial = Build.getSerial()
        a_2.a(serial, Build::class.java, arrayOf(), 101200,
            "com_bytedance_privtest_sensitive_api_hardwareInfo_HardwareInfoUpperO_android_os_Build_getSerial()Ljava/lang/String;")
        return serial
    }

    // Reads the IMEI through the Helios hook, which may supply the result itself
    private fun imeiOf(manager: TelephonyManager): String? {
        a_2.a(101601)
        val pair: Pair<*, *> = a_2.a(manager, arrayOf(), 101601, "java.lang.String", false, null)
        if (pair.first as Boolean) {
            return pair.second as String?
        }
        // On the real path the TelephonyManager getter runs here, and the same value is both
        // handed to a_2.a and returned.
        val imei = manager.imei
        a_2.a(imei, manager, arrayOf(), 101601,
            "com_bytedance_privtest_sensitive_api_hardwareInfo_HardwareInfoUpperO_android_telephony_TelephonyManager_getImei(Landroid/telephony/TelephonyManager;)Ljava/lang/String;")
        return imei
    }

    // Reads the line 1 number through the Helios hook, which may supply the result itself
    private fun line1NumberOf(manager: TelephonyManager): String? {
        a_2.a(102000)
        val pair: Pair<*, *> = a_2.a(manager, arrayOf(), 102000, "java.lang.String", false, null)
        if (pair.first as Boolean) {
            return pair.second as String?
        }
        val line1Number = manager.line1Number
        a_2.a(line1Number, manager, arrayOf(), 102000,
            "com_bytedance_privtest_sensitive_api_hardwareInfo_HardwareInfoUpperO_android_telephony_TelephonyManager_getLine1Number(Landroid/telephony/TelephonyManager;)Ljava/lang/String;")
        return line1Number
    }

    // Reads the MEID through the Helios hook, which may supply the result itself
    private fun meidOf(manager: TelephonyManager): String? {
        a_2.a(101602)
        val pair: Pair<*, *> = a_2.a(manager, arrayOf(), 101602, "java.lang.String", false, null)
        if (pair.first as Boolean) {
            return pair.second as String?
        }
        val meid = manager.meid
        a_2.a(meid, manager, arrayOf(), 101602,
            "com_bytedance_privtest_sensitive_api_hardwareInfo_HardwareInfoUpperO_android_telephony_TelephonyManager_getMeid(Landroid/telephony/TelephonyManager;)Ljava/lang/String;")
        return meid
    }

    // Invokes a reflected method through the Helios hook, which may supply the result itself
    private fun invokeReflected(method: Method, obj: Any?, args: Array<Any?>): Any? {
        a_2.a(110000)
        // The method, receiver and argument array go to the pre-call before the invocation, so a
        // pre-call result replaces the reflective call entirely.
        val pair: Pair<*, *> = a_2.a(method, arrayOf(obj, args), 110000, "java.lang.Object", true,
            "com_bytedance_privtest_sensitive_api_hardwareInfo_HardwareInfoUpperO_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
        if (pair.first as Boolean) {
            return pair.second
        }
        // An empty args array becomes a no-argument call, and a null receiver lets this invoke
        // static methods such as Build.getSerial.
        val result = method.invoke(obj, *args)
        a_2.a(result, method, arrayOf(obj, args),
            "com_bytedance_privtest_sensitive_api_hardwareInfo_HardwareInfoUpperO_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
        return result
    }

    @SensitiveAPIAnnotation(moduleVal = "android.os.Build", methodVal = "getSerial", apiID = 101200, invokType = 1)
    @RequiresApi(Build.VERSION_CODES.O)
    fun getSerial(isReflection: Boolean = false): String? {
        // On API 30 and above this returns a fixed message string instead of an identifier, and
        // neither branch runs; callers cannot tell the message from a real value by type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return "Only system app can get it, upper target api 30"
        }

        return if (!isReflection) {
            serialOf()
        } else {
            // getSerial is static, so reflection invokes it with a null receiver; the nullable
            // cast lets a null serial pass through.
            invokeReflected(Build::class.java.getMethod("getSerial"), null, arrayOf()) as String?
        }
    }

    @SensitiveAPIAnnotation(moduleVal = "android.telephony.TelephonyManager", methodVal = "imei", apiID = 101601, invokType = 1)
    @RequiresApi(Build.VERSION_CODES.O)
    fun getIMEI(isReflection: Boolean = false): String? {
        // The same API 30 cutoff as getSerial applies: the message string comes back and no
        // TelephonyManager call is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return "Only system app can get it, upper target api 30"
        }
        return if (!isReflection) {
            imeiOf(telephonyManager)
        } else {
            invokeReflected(TelephonyManager::class.java.getMethod("getImei"), telephonyManager, arrayOf()) as String?
        }
    }

    @SuppressLint("HardwareIds")
    @RequiresApi(Build.VERSION_CODES.O)
    @SensitiveAPIAnnotation(moduleVal = "android.telephony.TelephonyManager", methodVal = "line1Number", apiID = 102000, invokType = 1)
    fun getLine1Number(isReflection: Boolean = false): String? {
        // Only the direct path runs the permission check, and there context must be an
        // AppCompatActivity or the cast throws.
        if (!isReflection) {
            Utils.checkPermission(context as AppCompatActivity, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS))
        }
        // There is no API-level cutoff here, unlike the other getters, so the platform call is
        // attempted on every supported version.
        return if (!isReflection) {
            line1NumberOf(telephonyManager)
        } else {
            invokeReflected(TelephonyManager::class.java.getMethod("getLine1Number"), telephonyManager, arrayOf()) as String?
        }
    }

    @SensitiveAPIAnnotation(
        moduleVal = "android.telephony.TelephonyManager", methodVal = "meid", apiID = 101602, invokType = 1
    )
    @RequiresApi(Build.VERSION_CODES.O)
    fun getMEID(isReflection: Boolean = false): String? {
        // The same API 30 cutoff applies. Below it, the MEID is read through meidOf, or through
        // reflection on getMeid with telephonyManager as the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return "Only system app can get it, upper target api 30"
        }

        return if (!isReflection) {
            meidOf(telephonyManager)
        } else {
            invokeReflected(TelephonyManager::class.java.getMethod("getMeid"), telephonyManager, arrayOf()) as String?
        }
    }
}
