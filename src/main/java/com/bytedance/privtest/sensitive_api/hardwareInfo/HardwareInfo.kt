/*
 * Reads device and SIM identifiers from Build, Settings and TelephonyManager, with each method
 * returning the value either by a direct call or by Java reflection when useReflect is true. The
 * TelephonyManager is fetched once at construction and shared by the telephony methods. The voice
 * mail read returns null unless READ_PHONE_STATE is granted. On API 30 and above, the subscriber,
 * device and SIM serial reads return a fixed message string instead of the identifier. Settings
 * values come through the context's ContentResolver.
 */
package com.bytedance.privtest.sensitive_api.hardwareInfo

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

/**
 * testcase for hardware info:
 * 1. Hardware info like device_id
 * 2. SIM card info like subscriber id
 * 3. Specific device info like serial or android id
 * */
class HardwareInfo(private val context: Context) : SensitiveAPIModule(context) {
    /**
     * TELEPHONY_SERVICE is the Context constant, reached here through AppCompatActivity. The
     * non-null cast throws at construction if getSystemService returns null.
     */
    private val telephonyManager =
        context.getSystemService(AppCompatActivity.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * get serial field
     * */
    @SensitiveAPIAnnotation(
        apiID = 102002,
        invokType = 1,
        methodVal = "SERIAL",
        moduleVal = "android.os.Build"
    )
    fun getSerialField(useReflect: Boolean = false): Any {
        // The reflective branch passes null to get because SERIAL is a static field, then casts
        // the result to String.
        return if (!useReflect) Build.SERIAL else Build::class.java.getField("SERIAL").get(
            null
        ) as String
    }

    /**
     * get secure android id
     * */
    @SensitiveAPIAnnotation(
        apiID = 102004,
        invokType = 1,
        methodVal = "getSecureAndroidId",
        moduleVal = "android.provider.Settings.Secure"
    )
    fun getSecureAndroidId(useReflect: Boolean = false): Any? {
        return if (!useReflect) Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        else {
            val clazz = Settings.Secure::class.java
            clazz.getMethod(
                "getString",
                ContentResolver::class.java,
                String::class.java
            ).invoke(null, context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }

    /**
     * get system android Id
     * */
    @SensitiveAPIAnnotation(
        apiID = 102003,
        invokType = 1,
        methodVal = "getSystemAndroidId",
        moduleVal = "android.provider.Settings.System"
    )
    fun getSystemAndroidId(useReflect: Boolean = false): Any? {
        // Queries the System settings table using the ANDROID_ID key name from Settings.Secure,
        // whereas getSecureAndroidId reads the Secure table with that key.
        return if (!useReflect) Settings.System.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        else {
            val clazz = Settings.System::class.java
            clazz.getMethod(
                "getString",
                ContentResolver::class.java,
                String::class.java
            ).invoke(null, context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }

    /**
     * get voice mail number return null if no perm declared
    * */
    @SensitiveAPIAnnotation(
        apiID = 102001,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "voiceMailNumber"
    )
    fun getVoiceMailNumber(useReflect: Boolean = false): String? {
        // Requires an AppCompatActivity context. Without READ_PHONE_STATE this returns null before
        // touching TelephonyManager.
        if (!Utils.checkPermission(context as AppCompatActivity, arrayOf(Manifest.permission.READ_PHONE_STATE))) {
            return null
        }
        return if (!useReflect) telephonyManager.voiceMailNumber
        else {
            val clazz = TelephonyManager::class.java
            // Casting to String? lets a null voice mail number pass through without an exception.
            clazz.getMethod("getVoiceMailNumber").invoke(telephonyManager) as String?
        }
    }

    /**
     * get subscriber Id
     * */
    @SuppressLint("HardwareIds", "MissingPermission")
    @SensitiveAPIAnnotation(
        apiID = 101900,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "subscriberId"
    )
    fun getSubscriberId(useReflect: Boolean = false): String? {
        // only system apps can read it from api 30 on
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // This is a plain message, not an identifier, so callers can't tell the two apart by
            // null or by type.
            return "Only system app can get it, upper target api 30"
        }
        // Below API 30 nothing here checks READ_PHONE_STATE, and the lint suppression hides that.
        // A denied permission therefore shows up as the platform's SecurityException, which is
        // wrapped in InvocationTargetException on the reflective branch.
        return if (!useReflect) telephonyManager.subscriberId
        else {
            val clazz = TelephonyManager::class.java
            clazz.getMethod("getSubscriberId").invoke(telephonyManager) as String?
        }
    }

    /**
     * get device id
     * */
    @SensitiveAPIAnnotation(
        apiID = 101600,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "deviceId"
    )
    @SuppressLint("HardwareIds")
    fun getDID(useReflect: Boolean = false): String? {
        // Applies the same API 30 gate and message as getSubscriberId, checked before any
        // telephony call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return "Only system app can get it, upper target api 30"
        }
        return if (!useReflect) telephonyManager.deviceId
        else {
            val clazz = TelephonyManager::class.java
            // getMethod finds the public no-argument getter. The invoke result may be null and is
            // cast to String?.
            clazz.getMethod("getDeviceId").invoke(telephonyManager) as String?
        }
    }

    /**
     * get sim serial number
     * */
    @SensitiveAPIAnnotation(
        apiID = 101400,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "simSerialNumber"
    )
    @SuppressLint("HardwareIds")
    fun getSIMSerialNumber(useReflect: Boolean = false): String? {
        // Gated like the other telephony identifiers: from API 30 the fixed message is returned,
        // and below it no permission is checked.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return "Only system app can get it, upper target api 30"
        }
        return if (!useReflect) telephonyManager.simSerialNumber
        else {
            val clazz = TelephonyManager::class.java
            clazz.getMethod("getSimSerialNumber").invoke(telephonyManager) as String?
        }
    }
}
