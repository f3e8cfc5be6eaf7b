/*
 * Exposes telephony, subscription and cell-location queries as methods that each run either
 * through a typed companion wrapper or through Java reflection, chosen by the isReflection flag.
 * Each companion wrapper, and the shared reflectMethodInvoke helper, first calls a_2.a. When the
 * returned pair's first element is true, it returns the pair's second element without calling the
 * platform API. Otherwise it calls the API, passes the result to a_2.a and returns that result.
 * Many public methods first check permissionNeeded through Utils.checkPermission and return null
 * when it fails. getCellLocation caches its result in mCellLocation, which the GSM and CDMA
 * getters read, so it has to run before them for those getters to see a real cell rather than a
 * default-constructed location.
 */
package com.bytedance.privtest.sensitive_api.telephonyInfo

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.ParcelUuid
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.CellIdentityLte
import android.telephony.CellInfo
import android.telephony.CellInfoLte
import android.telephony.CellLocation
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import android.util.Log
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

import java.lang.reflect.Method
import java.util.UUID

/**
 * Where a public method has a companion wrapper, its SensitiveAPIAnnotation apiID matches the id
 * that wrapper passes to a_2.a. For example, getCDMABaseStationID is tagged 100901 and
 * cdmaCellLocationGetBaseStationId also uses 100901. getNetworkType (102013) and getEsn (102017)
 * have no wrapper, so their ids appear only in the annotation.
 */
class BaseStationInfo: SensitiveAPIModule {
    /**
     * Receiver for the cell location, all-cell-info, subscription id, software version, network
     * type and listen calls, in both the direct and the reflective paths.
     */
    private val telephonyManager: TelephonyManager
    /**
     * Written only by the reflection path of getTac. It holds the CellIdentityLte of the first LTE
     * entry, which is then passed straight to the reflective getTac call.
     */
    private var identity: CellIdentityLte? = null
    /**
     * Cache filled only by getCellLocation, and only with a non-null result.
     * getGSMCellLocationHandler and getCDMACellLocationHandler read it, so its runtime subtype
     * decides whether the GSM or the CDMA getters see real data.
     */
    private var mCellLocation: CellLocation? = null
    /**
     * Besides acting as the Toast context, it is cast to AppCompatActivity before every
     * Utils.checkPermission call. Passing any other Context therefore makes those methods throw
     * ClassCastException.
     */
    private val context: Context
    /**
     * Backs every SubscriptionManager query in the class, whether it is reached through a
     * companion wrapper or through reflection.
     */
    @field:RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private val subscriptionManager: SubscriptionManager
    /**
     * Used only by getLine1Number, which asks it for the number of a fixed PhoneAccountHandle.
     */
    @field:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private val telecomManager: TelecomManager
    /**
     * The listener whose two callbacks getOnCellInfoChanged and getOnCellLocationChanged invoke
     * directly. listen() registers a separate local listener, not this one.
     */
    val phoneStateListener: PhoneStateListener

    /**
     * The three getSystemService results are cast with non-null "as" casts. If any service name
     * resolves to null on the device, construction throws instead of leaving a null field.
     */
    constructor(context: Context) : super(context) {
        this.context = context
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
        // Neither override calls super. Each one runs the same a_2.a sequence as the companion
        // wrappers, using the id of its annotated trigger method: 100912 for cell info and 100911
        // for cell location.
        phoneStateListener = object : PhoneStateListener() {
            override fun onCellInfoChanged(cellInfo: List<CellInfo>?) {
                a_2.a(100912)
                // A true first element ends the callback early. Otherwise the final a_2.a call
                // receives the listener, the argument array and a JVM-style method descriptor
                // string.
                if (a_2.a(this, arrayOf<Any?>(cellInfo), 100912, "void", false, null).first as Boolean) {
                    return
                }
                a_2.a(this, arrayOf<Any?>(cellInfo), 100912, "onCellInfoChanged(Ljava/util/List;)V")
            }
            // Mirrors onCellInfoChanged with id 100911. It is reached with a null location from
            // getOnCellLocationChanged in both of that method's paths.
            override fun onCellLocationChanged(location: CellLocation?) {
                a_2.a(100911)
                if (a_2.a(this, arrayOf<Any?>(location), 100911, "void", false, null).first as Boolean) {
                    return
                }
                a_2.a(this, arrayOf<Any?>(location), 100911, "onCellLocationChanged(Landroid/telephony/CellLocation;)V")
            }
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100901,
        invokType = 1,
        moduleVal = "android.telephony.cdma.CdmaCellLocation",
        methodVal = "baseStationId"
    )
    /**
     * Reads the location from getCDMACellLocationHandler. If mCellLocation is a GsmCellLocation or
     * still null, the getter queries a fresh CdmaCellLocation() rather than the cached cell. The
     * direct path goes through the wrapper with id 100901. The reflective path calls
     * Utils.sleep(500), looks up getBaseStationId and casts the reflectMethodInvoke result to Int.
     */
    fun getCDMABaseStationID(isReflection : Boolean = false): Int? {
        val location = getCDMACellLocationHandler()
        if(!isReflection){
            return cdmaCellLocationGetBaseStationId(location)
        }else{
            Utils.sleep(500)
            val method = CdmaCellLocation::class.java.getMethod("getBaseStationId")
            return reflectMethodInvoke(method, location, arrayOf()) as Int
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100902,
        invokType = 1,
        moduleVal = "android.telephony.cdma.CdmaCellLocation",
        methodVal = "baseStationLatitude"
    )
    /**
     * Follows the same cache-or-default lookup as getCDMABaseStationID, but reads the base station
     * latitude under id 100902 on the direct path.
     */
    fun getCDMABaseStationLatitude(isReflection : Boolean = false): Int? {
        val location = getCDMACellLocationHandler()
        if(!isReflection){
            return cdmaCellLocationGetBaseStationLatitude(location)
        }else{
            Utils.sleep(500)
            val method = CdmaCellLocation::class.java.getMethod("getBaseStationLatitude")
            return reflectMethodInvoke(method, location, arrayOf()) as Int
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100903,
        invokType = 1,
        moduleVal = "android.telephony.cdma.CdmaCellLocation",
        methodVal = "baseStationLongitude"
    )
    /**
     * Same shape as the latitude getter, with id 100903. Because of the isReflection == false
     * test, only an explicit true selects the reflective branch, just as !isReflection does
     * elsewhere.
     */
    fun getCDMABaseStationLongitude(isReflection : Boolean = false): Int? {
        val location = getCDMACellLocationHandler()
        if(isReflection == false){
            return cdmaCellLocationGetBaseStationLongitude(location)
        }else{
            Utils.sleep(500)
            val method = CdmaCellLocation::class.java.getMethod("getBaseStationLongitude")
            return reflectMethodInvoke(method, location, arrayOf()) as Int
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100905,
        invokType = 1,
        moduleVal = "android.telephony.cdma.CdmaCellLocation",
        methodVal = "networkId"
    )
    /**
     * Reads the CDMA network id. Its apiID is 100905, while getCDMASystemID below uses 100904, so
     * the ids do not follow the order of the methods in the class.
     */
    fun getCDMANetworkID(isReflection : Boolean = false): Int? {
        val location = getCDMACellLocationHandler()
        if(!isReflection){
            return cdmaCellLocationGetNetworkId(location)
        }else{
            Utils.sleep(500)
            val method = CdmaCellLocation::class.java.getMethod("getNetworkId")
            return reflectMethodInvoke(method, location, arrayOf()) as Int
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100904,
        invokType = 1,
        moduleVal = "android.telephony.cdma.CdmaCellLocation",
        methodVal = "systemId"
    )
    /**
     * Reads the CDMA system id through cdmaCellLocationGetSystemId, or reflectively after the same
     * 500 sleep used by the other CDMA getters.
     */
    fun getCDMASystemID(isReflection : Boolean = false): Int? {
        val location = getCDMACellLocationHandler()
        if(!isReflection){
            return cdmaCellLocationGetSystemId(location)
        }else{
            Utils.sleep(500)
            val method = CdmaCellLocation::class.java.getMethod("getSystemId")
            return reflectMethodInvoke(method, location, arrayOf()) as Int

        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100900,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "cellLocation"
    )
    /**
     * The only writer of mCellLocation. A null result from the handler, caused by a missing
     * permission or by no location, returns null without clearing the cache. For example, if a
     * first call stores a GsmCellLocation and a second call gets null, getGSMCid still reads the
     * first cell.
     */
    fun getCellLocation(isReflection : Boolean = false): CellLocation? {
        val location = getCellLocationHandler(isReflection) ?: return null
        mCellLocation = location
        return location
    }

    @SuppressLint("MissingPermission")
    @SensitiveAPIAnnotation(
        apiID = 102015,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "getDeviceSoftwareVersion"
    )
    /**
     * Returns null without the permission. Otherwise it returns the device software version
     * string, either through the wrapper with id 102015 or through a reflective lookup on
     * TelephonyManager.
     */
    fun getDeviceSoftwareVersion(isReflection : Boolean = false):Any?{
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        if (!isReflection) { // 普通调用
            return telephonyManagerGetDeviceSoftwareVersion(telephonyManager)
        } else { // 反射调用
            val method = TelephonyManager::class.java.getMethod("getDeviceSoftwareVersion")
            return reflectMethodInvoke(method, telephonyManager, arrayOf())
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 102017,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "getEsn"
    )
    /**
     * Has no companion wrapper, so the direct path never touches TelephonyManager.
     */
    fun getEsn(isReflection : Boolean = false): Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded))
            return null
        // Fixed explanatory text returned as the direct-path result in place of an API value.
        val response = "系统API，不能直接调用，用反射的方式调用"
        if (!isReflection) { // 直接调用
            return response
        } else { // 反射调用
            // getMethod only finds public methods. If the runtime TelephonyManager exposes no
            // public getEsn, this throws NoSuchMethodException, and nothing here catches it.
            val method = TelephonyManager::class.java.getMethod("getEsn")
            return reflectMethodInvoke(method, telephonyManager, arrayOf())
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100906,
        invokType = 1,
        moduleVal = "android.telephony.gsm.GsmCellLocation",
        methodVal = "cid"
    )
    /**
     * Uses getGSMCellLocationHandler, so a cached CdmaCellLocation or an empty cache means the
     * cell id comes from a new GsmCellLocation(). The reflective branch sleeps via
     * Utils.sleep(500) before the lookup, like the CDMA getters.
     */
    fun getGSMCid(isReflection : Boolean = false): Int? {
        val location = getGSMCellLocationHandler()
        if(!isReflection){
            return gsmCellLocationGetCid(location)
        }else{
            Utils.sleep(500)
            val method = GsmCellLocation::class.java.getMethod("getCid")
            return reflectMethodInvoke(method, location, arrayOf()) as Int
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100907,
        invokType = 1,
        moduleVal = "android.telephony.gsm.GsmCellLocation",
        methodVal = "lac"
    )
    /**
     * Same flow as getGSMCid for the location area code, id 100907.
     */
    fun getGSMLac(isReflection : Boolean = false): Int? {
        val location = getGSMCellLocationHandler()
        if(!isReflection){
            return gsmCellLocationGetLac(location)
        }else{
            Utils.sleep(500)
            val method = GsmCellLocation::class.java.getMethod("getLac")
            return reflectMethodInvoke(method, location, arrayOf()) as Int
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100908,
        invokType = 1,
        moduleVal = "android.telephony.gsm.GsmCellLocation",
        methodVal = "psc"
    )
    /**
     * Same flow as getGSMCid for the primary scrambling code, id 100908.
     */
    fun getGSMPsc(isReflection : Boolean = false): Int? {
        val location = getGSMCellLocationHandler()
        if(!isReflection){
            return gsmCellLocationGetPsc(location)
        }else{
            Utils.sleep(500)
            val method = GsmCellLocation::class.java.getMethod("getPsc")
            return reflectMethodInvoke(method, location, arrayOf()) as Int
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @SensitiveAPIAnnotation(
        apiID = 102012,
        invokType = 1,
        moduleVal = "android.telecom.TelecomManager",
        methodVal = "getLine1Number"
    )
    /**
     * Builds a PhoneAccountHandle from a fixed ComponentName and a fixed id string, then asks
     * TelecomManager for that account's number. Both paths receive the same handle object, so they
     * query the same account.
     */
    fun getLine1Number(isReflection: Boolean = false): Any?{
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        val cmp = ComponentName("com.bytedance.privtrust", "BaseStationInfo")
        val phoneAccountHandle = PhoneAccountHandle(cmp, "123")
        if (!isReflection) { // 普通调用
            return telephonyManagerGetLine1Number(telecomManager, phoneAccountHandle)
        } else { // 反射调用
            val method = TelecomManager::class.java.getMethod("getLine1Number", PhoneAccountHandle::class.java)
            return reflectMethodInvoke(method, telecomManager, arrayOf(phoneAccountHandle))
        }
    }

    @SuppressLint("MissingPermission")
    @SensitiveAPIAnnotation(
        apiID = 102013,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "getNetworkType"
    )
    /**
     * Unlike the other permission-checked methods, neither branch goes through a companion wrapper
     * or reflectMethodInvoke. Both call TelephonyManager.getNetworkType directly, so a_2.a is not
     * called on either path.
     */
    fun getNetworkType(isReflection: Boolean = false): Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        if (!isReflection) { // 普通调用
            return telephonyManager.getNetworkType()
        } else { // 反射调用
            return  TelephonyManager::class.java.getMethod("getNetworkType").invoke(telephonyManager);
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SensitiveAPIAnnotation(
        apiID = 100912,
        invokType = 1,
        moduleVal = "android.telephony.PhoneStateListener",
        methodVal = "onCellInfoChanged"
    )
    /**
     * The direct path calls the listener's override with a null list and returns Unit. The
     * reflective path reaches the same override through PhoneStateListener's public method. Either
     * way, the a_2.a sequence inside the override runs with id 100912.
     */
    fun getOnCellInfoChanged(isReflection: Boolean = false): Any? {

        if(isReflection != true){ // 非反射调用
            phoneStateListener.onCellInfoChanged(null)
            return Unit
        }else{
            val method = PhoneStateListener::class.java.getMethod("onCellInfoChanged", List::class.java)
            // arrayOf<Any?>(null) is a one-element array holding null, not a null array.
            // Method.invoke therefore receives exactly one argument, matching the single List
            // parameter.
            return reflectMethodInvoke(method, phoneStateListener, arrayOf<Any?>(null))
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100911,
        invokType = 1,
        moduleVal = "android.telephony.PhoneStateListener",
        methodVal = "onCellLocationChanged"
    )
    /**
     * Same pattern as getOnCellInfoChanged for onCellLocationChanged. It passes a single null
     * CellLocation and returns Unit on the direct path.
     */
    fun getOnCellLocationChanged(isReflection : Boolean = false):Any?{
        if(isReflection != true){ // 非反射调用
            phoneStateListener.onCellLocationChanged(null)
            return Unit
        }else{
            val method = PhoneStateListener::class.java.getMethod("onCellLocationChanged", CellLocation::class.java)
            return reflectMethodInvoke(method, phoneStateListener, arrayOf<Any?>(null))
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @SuppressLint("MissingPermission")
    @SensitiveAPIAnnotation(
        apiID = 102009,
        invokType = 1,
        moduleVal = "android.telephony.SubscriptionManager",
        methodVal = "getOpportunisticSubscriptions"
    )
    /**
     * Return values differ by case: null when the permission is missing, Unit with a Toast on the
     * direct path below API 29, and otherwise the wrapper's list. The reflective path has no SDK
     * check, so it relies on getMethod finding the method.
     */
    fun getOpportunisticSubscriptions(isReflection: Boolean = false): Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }

        if(!isReflection){ // 普通调用
            // Build.VERSION_CODES.Q is API 29. On an API 28 device, a direct call shows the Toast
            // and returns Unit, while isReflection = true still goes through reflection.
            return if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                subscriptionManagerGetOpportunisticSubscriptions(subscriptionManager)
            }else{
                Toast.makeText(context, "Please use the system device with API 29 and above to trigger", Toast.LENGTH_SHORT).show()
                Unit
            }
        }else{ // 反射调用
            val method = SubscriptionManager::class.java.getMethod("getOpportunisticSubscriptions")
            return reflectMethodInvoke(method, subscriptionManager, arrayOf())
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @SuppressLint("MissingPermission")
    @SensitiveAPIAnnotation(
        apiID = 102010,
        invokType = 1,
        moduleVal = "android.telephony.SubscriptionManager",
        methodVal = "getSubscriptionsInGroup"
    )
    /**
     * Looks up subscriptions in one fixed group. The UUID is built from constant bits, so every
     * call queries the same group regardless of device state.
     */
    fun getSubscriptionsInGroup(isReflection : Boolean = false): Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }

        // ParcelUuid wraps the UUID because getSubscriptionsInGroup takes a ParcelUuid. The same
        // instance is passed on both paths.
        val uuid = UUID(1,2)
        val pUuid = ParcelUuid(uuid)
        if(!isReflection){ // 普通调用
            return if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                subscriptionManagerGetSubscriptionsInGroup(subscriptionManager, pUuid)
            }else{
                Toast.makeText(context, "Please use the system device with API 29 and above to trigger", Toast.LENGTH_SHORT).show()
                Unit
            }
        }else{ // 反射调用
            val method = SubscriptionManager::class.java.getMethod("getSubscriptionsInGroup", ParcelUuid::class.java)
            return reflectMethodInvoke(method, subscriptionManager, arrayOf(pUuid))
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 102014,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "getSubscriptionId"
    )
    /**
     * Gated on Build.VERSION_CODES.R (API 30) rather than Q. A direct call on API 29 therefore
     * shows the API 30 Toast and returns Unit.
     */
    fun getSubscriptionId(isReflection : Boolean = false) : Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }

        if(!isReflection){
            return if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
                telephonyManagerGetSubscriptionId(telephonyManager)
            }else{
                Toast.makeText(context, "Please use the system device with API 30 and above to trigger", Toast.LENGTH_SHORT).show()
                Unit
            }
        }else{
            val method = TelephonyManager::class.java.getMethod("getSubscriptionId")
            return reflectMethodInvoke(method, telephonyManager, arrayOf())
        }
    }

    /**
     * Both paths query subscription id 0, but they return different shapes, so callers cannot rely
     * on one result type.
     */
    @SensitiveAPIAnnotation(
        apiID = 102005,
        invokType = 1,
        moduleVal = "android.telephony.SubscriptionManager",
        methodVal = "getActiveSubscriptionInfo"
    )
    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    fun getActiveSubscriptionInfo(isReflection: Boolean = false) : Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }

        if(!isReflection){
            val subscriptionInfo =  subscriptionManagerGetActiveSubscriptionInfo(subscriptionManager, 0)
            // The direct path returns only the MCC, not the SubscriptionInfo. The result is null
            // if no active subscription exists for id 0.
            return  subscriptionInfo?.getMcc()
        }else{
            // The reflective path returns whatever getActiveSubscriptionInfo yields for id 0, the
            // full SubscriptionInfo or null, not just its MCC. The Int argument is boxed into the
            // array and unboxed by invoke for the primitive int parameter.
            val method = SubscriptionManager::class.java.getMethod("getActiveSubscriptionInfo", Int::class.java)
            return reflectMethodInvoke(method, subscriptionManager, arrayOf(0))
        }
    }

    /**
     * Returns the count from the wrapper with id 102006, boxed as Any?, or null when the
     * permission check fails.
     */
    @SensitiveAPIAnnotation(
        apiID = 102006,
        invokType = 1,
        moduleVal = "android.telephony.SubscriptionManager",
        methodVal = "getActiveSubscriptionInfoCount"
    )
    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    fun getActiveSubscriptionInfoCount(isReflection: Boolean = false) : Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        if(!isReflection){
            return subscriptionManagerGetActiveSubscriptionInfoCount(subscriptionManager)
        }else{
            val method = SubscriptionManager::class.java.getMethod("getActiveSubscriptionInfoCount")
            return reflectMethodInvoke(method, subscriptionManager, arrayOf())
        }
    }

    /**
     * Queries SIM slot index 1 on both paths. A device with a single slot yields whatever the
     * platform returns for an unused slot, typically null.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @SensitiveAPIAnnotation(
        apiID = 102007,
        invokType = 1,
        moduleVal = "android.telephony.SubscriptionManager",
        methodVal = "getActiveSubscriptionInfoForSimSlotIndex"
    )
    @SuppressLint("MissingPermission")
    fun getActiveSubscriptionInfoForSimSlotIndex(isReflection: Boolean = false) : Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }

        if(!isReflection){
            return subscriptionManagerGetActiveSubscriptionInfoForSimSlotIndex(subscriptionManager, 1)
        }else{
            val method = SubscriptionManager::class.java.getMethod("getActiveSubscriptionInfoForSimSlotIndex", Int::class.java)
            return reflectMethodInvoke(method, subscriptionManager, arrayOf(1))
        }
    }

    /**
     * Returns the active subscription list, or null when the permission check fails or the
     * platform returns none.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @SuppressLint("MissingPermission")
    @SensitiveAPIAnnotation(
        apiID = 102008,
        invokType = 1,
        moduleVal = "android.telephony.SubscriptionManager",
        methodVal = "getActiveSubscriptionInfoList"
    )
    fun getActiveSubscriptionInfoList(isReflection: Boolean = false) : Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }

        if(!isReflection){
            return subscriptionManagerGetActiveSubscriptionInfoList(subscriptionManager)
        }else{
            val method = SubscriptionManager::class.java.getMethod("getActiveSubscriptionInfoList")
            return reflectMethodInvoke(method, subscriptionManager, arrayOf())
        }
    }

    /**
     * Checks whether subscription id 0 is active. On the direct path this needs API 29 or above;
     * below that it shows a Toast and returns Unit.
     */
    @SensitiveAPIAnnotation(
        apiID = 102011,
        invokType = 1,
        moduleVal = "android.telephony.SubscriptionManager",
        methodVal = "isActiveSubscriptionId"
    )
    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    fun isActiveSubscriptionId(isReflection: Boolean = false): Any?{
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        if(!isReflection){
            return if(Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
                subscriptionManagerIsActiveSubscriptionId(subscriptionManager, 0)
            }else{
                Toast.makeText(context, "Please use the system device with API 29 and above to trigger", Toast.LENGTH_SHORT).show()
                Unit
            }
        }else{
            val method = SubscriptionManager::class.java.getMethod("isActiveSubscriptionId", Int::class.java)
            return reflectMethodInvoke(method, subscriptionManager, arrayOf(0))
        }
    }

    /**
     * Logs with TAG and returns null when the permission is missing. The reflective result is cast
     * to List<CellInfo>, so whatever object comes back must be a list.
     */
    @SensitiveAPIAnnotation(
        apiID = 100909,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "allCellInfo"
    )
    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getAllCellInfo(isReflection: Boolean = false): List<CellInfo>? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            Log.e(TAG, "Permission not granted.")
            return null
        }
        if(!isReflection){
            val list = telephonyManagerGetAllCellInfo(telephonyManager)
            return  list
        }else{
            val method = TelephonyManager::class.java.getMethod("getAllCellInfo")
            val list = reflectMethodInvoke(method, telephonyManager, arrayOf())
            return list as List<CellInfo>
        }
    }

    /**
     * The full cell list is fetched through the wrapper, under id 100909, before branching. Both
     * paths therefore trigger that a_2.a sequence in addition to their own id 102016.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SensitiveAPIAnnotation(
        apiID = 102016,
        invokType = 1,
        moduleVal = "android.telephony.CellIdentityLte",
        methodVal = "getTac"
    )
    @SuppressLint("MissingPermission")
    fun getTac(isReflection: Boolean = false): Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }

        val mInfo = telephonyManagerGetAllCellInfo(telephonyManager)
        if (!isReflection) { // 直接调用
            // A null list returns null. Only CellInfoLte entries are
            // read, each TAC is discarded, and Unit is returned regardless of how many matched.
            for (info in mInfo ?: return null) {
                if(info is CellInfoLte){
                    cellIdentityLteGetTac(info.cellIdentity)
                }
            }
            return Unit
        } else { // 反射调用
            val method = CellIdentityLte::class.java.getMethod("getTac")
            // Picks the first CellInfoLte in list order and returns null when the list is null or
            // has no LTE entry. For example, a list holding [GSM, LTE-a, LTE-b] makes identity the
            // cell identity of LTE-a.
            identity = mInfo?.filterIsInstance<CellInfoLte>()?.firstOrNull()?.cellIdentity ?: return null
            return reflectMethodInvoke(method, identity, arrayOf())
        }
    }

    @SensitiveAPIAnnotation(
        apiID = 100913,
        invokType = 1,
        moduleVal = "android.telephony.TelephonyManager",
        methodVal = "listen"
    )

    /**
     * Each call creates a new listener and registers it for LISTEN_CALL_STATE. That listener only
     * forwards to super, and repeated calls register one more listener each time.
     */
    fun listen(isReflection: Boolean = false) {
        val phoneStateListener = object : PhoneStateListener() {
            // The incomingNumber parameter is declared non-null String.
            override fun onCallStateChanged(state: Int, incomingNumber: String) {
                // 在电话状态发生变化时的回调方法，你可以在这里处理相应逻辑
                super.onCallStateChanged(state, incomingNumber)
            }
        }
        if(!isReflection){
            // The direct path goes through telephonyManagerListen (id 100913). The reflective path
            // passes the listener and the boxed flag to
            // TelephonyManager.listen(PhoneStateListener, int).
            telephonyManagerListen(telephonyManager, phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }else{
            val method = TelephonyManager::class.java.getMethod("listen", PhoneStateListener::class.java, Int::class.java)
            reflectMethodInvoke(method, telephonyManager, arrayOf(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE))
        }
    }

    /**
     * Shared by getCellLocation. It returns null on a missing permission. The reflective branch
     * sleeps via Utils.sleep(500) first and casts to CellLocation?, so a null reflective result
     * passes through as null.
     */
    @SuppressLint("MissingPermission")
    private fun getCellLocationHandler(isReflection: Boolean = false): CellLocation? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        if (!isReflection) { // 普通调用
            val location = telephonyManagerGetCellLocation(telephonyManager) ?: return null
            return location

        } else { // 反射调用
            Utils.sleep(500)
            val method = TelephonyManager::class.java.getMethod("getCellLocation")
            return reflectMethodInvoke(method, telephonyManager, arrayOf()) as CellLocation?
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private fun getSubscriptionInfoList(): List<SubscriptionInfo>? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
            val list = subscriptionManagerGetActiveSubscriptionInfoList(subscriptionManager)
            return list
    }

    /**
     * Never returns null. It falls back to a fresh GsmCellLocation when the cache is empty or
     * holds another subtype, so the GSM getters never throw on an empty cache.
     */
    private fun getGSMCellLocationHandler(): GsmCellLocation {
        val location = mCellLocation
        if(location is GsmCellLocation){
            return location
        }else{
            return GsmCellLocation()
        }
    }

    /**
     * CDMA counterpart of getGSMCellLocationHandler, falling back to a new CdmaCellLocation() in
     * the same cases.
     */
    private fun getCDMACellLocationHandler(): CdmaCellLocation {
        val location = mCellLocation
        if(location is CdmaCellLocation){
            return location
        }else{
            return CdmaCellLocation()
        }
    }

    companion object {
        /**
         * Used only by getAllCellInfo for its permission log line.
         */
        private val TAG = BaseStationInfo::class.java.simpleName

        // The helpers below report each sensitive call to Helios, which may supply the result instead.
        private fun subscriptionManagerGetOpportunisticSubscriptions(subscriptionManager: SubscriptionManager): List<SubscriptionInfo>? {
            // Each wrapper first calls a_2.a with the id alone. It then calls a_2.a with the
            // receiver, an array mirroring the parameters, the id, a return-type name, false and
            // null. A true pair.first returns pair.second cast to the declared type. Otherwise the
            // platform result is passed to a_2.a with a descriptor string and returned unchanged.
            a_2.a(102009)
            val pair = a_2.a(subscriptionManager, arrayOf<Any?>(), 102009, "java.util.List", false, null)
            if (pair.first as Boolean) {
                return pair.second as List<SubscriptionInfo>?
            }
            val localInvokeResult = subscriptionManager.getOpportunisticSubscriptions()
            a_2.a(localInvokeResult, subscriptionManager, arrayOf<Any?>(), 102009, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_SubscriptionManager_getOpportunisticSubscriptions(Landroid/telephony/SubscriptionManager;)Ljava/util/List;")
            return localInvokeResult
        }

        /**
         * The pUuid argument appears in both a_2.a argument arrays as well as in the platform
         * call, so every step of the sequence sees the same group.
         */
        private fun subscriptionManagerGetSubscriptionsInGroup(subscriptionManager: SubscriptionManager, pUuid: ParcelUuid): List<SubscriptionInfo>? {
            a_2.a(102010)
            val pair = a_2.a(subscriptionManager, arrayOf<Any?>(pUuid), 102010, "java.util.List", false, null)
            if (pair.first as Boolean) {
                return pair.second as List<SubscriptionInfo>?
            }
            val localInvokeResult = subscriptionManager.getSubscriptionsInGroup(pUuid)
            a_2.a(localInvokeResult, subscriptionManager, arrayOf<Any?>(pUuid), 102010, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_SubscriptionManager_getSubscriptionsInGroup(Landroid/telephony/SubscriptionManager;Landroid/os/ParcelUuid;)Ljava/util/List;")
            return localInvokeResult
        }

        /**
         * Declared return type "boolean". A true first element returns pair.second cast to a
         * non-null Boolean.
         */
        private fun subscriptionManagerIsActiveSubscriptionId(subscriptionManager: SubscriptionManager, subscription : Int): Boolean {
            a_2.a(102011)
            val pair = a_2.a(subscriptionManager, arrayOf<Any?>(subscription), 102011, "boolean", false, null)
            if (pair.first as Boolean) {
                return pair.second as Boolean
            }
            val localInvokeResult = subscriptionManager.isActiveSubscriptionId(subscription)
            a_2.a(localInvokeResult, subscriptionManager, arrayOf<Any?>(subscription), 102011, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_SubscriptionManager_isActiveSubscriptionId(Landroid/telephony/SubscriptionManager;I)Z")
            return localInvokeResult
        }

        /**
         * Shared by the direct path of getActiveSubscriptionInfoList.
         */
        private fun subscriptionManagerGetActiveSubscriptionInfoList(subscriptionManager: SubscriptionManager): List<SubscriptionInfo>? {
            a_2.a(102008)
            val pair = a_2.a(subscriptionManager, arrayOf<Any?>(), 102008, "java.util.List", false, null)
            if (pair.first as Boolean) {
                return pair.second as List<SubscriptionInfo>?
            }
            val localInvokeResult = subscriptionManager.getActiveSubscriptionInfoList()
            a_2.a(localInvokeResult, subscriptionManager, arrayOf<Any?>(), 102008, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_SubscriptionManager_getActiveSubscriptionInfoList(Landroid/telephony/SubscriptionManager;)Ljava/util/List;")
            return localInvokeResult
        }

        private fun subscriptionManagerGetActiveSubscriptionInfoForSimSlotIndex(
            subscriptionManager: SubscriptionManager,
            param: Int
        ): SubscriptionInfo? {
            // The slot index travels in both a_2.a argument arrays. A true first element returns
            // pair.second as a nullable SubscriptionInfo.
            a_2.a(102007)
            val pair = a_2.a(subscriptionManager, arrayOf<Any?>(param), 102007, "android.telephony.SubscriptionInfo", false, null)
            if (pair.first as Boolean) {
                return pair.second as SubscriptionInfo?
            }
            val localInvokeResult = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(param)
            a_2.a(localInvokeResult, subscriptionManager, arrayOf<Any?>(param), 102007, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_SubscriptionManager_getActiveSubscriptionInfoForSimSlotIndex(Landroid/telephony/SubscriptionManager;I)Landroid/telephony/SubscriptionInfo;")
            return localInvokeResult
        }

        /**
         * Returns a primitive Int, so a true first element returns pair.second cast to a non-null
         * Int.
         */
        private fun subscriptionManagerGetActiveSubscriptionInfoCount(subscriptionManager: SubscriptionManager): Int {
            a_2.a(102006)
            val pair = a_2.a(subscriptionManager, arrayOf<Any?>(), 102006, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = subscriptionManager.getActiveSubscriptionInfoCount()
            a_2.a(localInvokeResult, subscriptionManager, arrayOf<Any?>(), 102006, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_SubscriptionManager_getActiveSubscriptionInfoCount(Landroid/telephony/SubscriptionManager;)I")
            return localInvokeResult
        }

        /**
         * The caller reads only getMcc() from whichever SubscriptionInfo this returns, whether it
         * comes from pair.second or from the platform.
         */
        private fun subscriptionManagerGetActiveSubscriptionInfo(subscriptionManager: SubscriptionManager, param: Int): SubscriptionInfo? {
            a_2.a(102005)
            val pair = a_2.a(subscriptionManager, arrayOf<Any?>(param), 102005, "android.telephony.SubscriptionInfo", false, null)
            if (pair.first as Boolean) {
                return pair.second as SubscriptionInfo?
            }
            val localInvokeResult = subscriptionManager.getActiveSubscriptionInfo(param)
            a_2.a(localInvokeResult, subscriptionManager, arrayOf<Any?>(param), 102005, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_SubscriptionManager_getActiveSubscriptionInfo(Landroid/telephony/SubscriptionManager;I)Landroid/telephony/SubscriptionInfo;")
            return localInvokeResult
        }

        /**
         * Void variant. A true first element skips registration entirely, and the post-call a_2.a
         * receives null as the result because listen returns nothing.
         */
        private fun telephonyManagerListen(telephonyManager: TelephonyManager, phoneStateListener: PhoneStateListener, param: Int) {
            a_2.a(100913)
            if (a_2.a(telephonyManager, arrayOf<Any?>(phoneStateListener, param), 100913, "void", false, null).first as Boolean) {
                return
            }
            telephonyManager.listen(phoneStateListener, param)
            a_2.a(null, telephonyManager, arrayOf<Any?>(phoneStateListener, param), 100913, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_TelephonyManager_listen(Landroid/telephony/TelephonyManager;Landroid/telephony/PhoneStateListener;I)V")
        }

        /**
         * Called once per LTE entry by getTac, so a list with three LTE cells runs this whole
         * sequence three times.
         */
        private fun cellIdentityLteGetTac(cellIdentityLte: CellIdentityLte): Int{
            a_2.a(102016)
            val pair = a_2.a(cellIdentityLte, arrayOf<Any?>(), 102016, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = cellIdentityLte.getTac()
            a_2.a(localInvokeResult, cellIdentityLte, arrayOf<Any?>(), 102016, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_CellIdentityLte_getTac(Landroid/telephony/CellIdentityLte;)I")
            return localInvokeResult
        }

        /**
         * Shared by getAllCellInfo and by both branches of getTac.
         */
        private fun telephonyManagerGetAllCellInfo(telephonyManager: TelephonyManager): List<CellInfo>? {
            a_2.a(100909)
            val pair = a_2.a(telephonyManager, arrayOf<Any?>(), 100909, "java.util.List", false, null)
            if (pair.first as Boolean) {
                return pair.second as List<CellInfo>?
            }
            val localInvokeResult = telephonyManager.getAllCellInfo()
            a_2.a(localInvokeResult, telephonyManager, arrayOf<Any?>(), 100909, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_TelephonyManager_getAllCellInfo(Landroid/telephony/TelephonyManager;)Ljava/util/List;")
            return localInvokeResult
        }

        /**
         * Returns the subscription id as an Int. It is reached only when SDK_INT is at least R.
         */
        private fun telephonyManagerGetSubscriptionId(telephonyManager: TelephonyManager): Int {
            a_2.a(102014)
            val pair = a_2.a(telephonyManager, arrayOf<Any?>(), 102014, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = telephonyManager.getSubscriptionId()
            a_2.a(localInvokeResult, telephonyManager, arrayOf<Any?>(), 102014, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_TelephonyManager_getSubscriptionId(Landroid/telephony/TelephonyManager;)I")
            return localInvokeResult
        }

        /**
         * Nullable String result, taken from pair.second or from getDeviceSoftwareVersion.
         */
        private fun telephonyManagerGetDeviceSoftwareVersion(telephonyManager: TelephonyManager): String? {
            a_2.a(102015)
            val pair = a_2.a(telephonyManager, arrayOf<Any?>(), 102015, "java.lang.String", false, null)
            if (pair.first as Boolean) {
                return pair.second as String?
            }
            val localInvokeResult = telephonyManager.getDeviceSoftwareVersion()
            a_2.a(localInvokeResult, telephonyManager, arrayOf<Any?>(), 102015, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_TelephonyManager_getDeviceSoftwareVersion(Landroid/telephony/TelephonyManager;)Ljava/lang/String;")
            return localInvokeResult
        }

        /**
         * Despite its name, it receives the TelecomManager, not a TelephonyManager, and calls
         * TelecomManager.getLine1Number with the given handle.
         */
        private fun telephonyManagerGetLine1Number(telecomManager: TelecomManager, phoneAccountHandle: PhoneAccountHandle): String? {
            a_2.a(102012)
            val pair = a_2.a(telecomManager, arrayOf<Any?>(phoneAccountHandle), 102012, "java.lang.String", false, null)
            if (pair.first as Boolean) {
                return pair.second as String?
            }
            val localInvokeResult = telecomManager.getLine1Number(phoneAccountHandle)
            a_2.a(localInvokeResult, telecomManager, arrayOf<Any?>(phoneAccountHandle), 102012, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telecom_TelecomManager_getLine1Number(Landroid/telecom/TelecomManager;Landroid/telecom/PhoneAccountHandle;)Ljava/lang/String;")
            return localInvokeResult
        }

        /**
         * The location passed in is whatever getCDMACellLocationHandler produced, either the
         * cached cell or a default instance.
         */
        private fun cdmaCellLocationGetBaseStationId(location: CdmaCellLocation): Int {
            a_2.a(100901)
            val pair = a_2.a(location, arrayOf<Any?>(), 100901, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = location.getBaseStationId()
            a_2.a(localInvokeResult, location, arrayOf<Any?>(), 100901, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_cdma_CdmaCellLocation_getBaseStationId(Landroid/telephony/cdma/CdmaCellLocation;)I")
            return localInvokeResult
        }

        /**
         * Same sequence for the base station latitude under id 100902.
         */
        private fun cdmaCellLocationGetBaseStationLatitude(location: CdmaCellLocation): Int {
            a_2.a(100902)
            val pair = a_2.a(location, arrayOf<Any?>(), 100902, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = location.getBaseStationLatitude()
            a_2.a(localInvokeResult, location, arrayOf<Any?>(), 100902, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_cdma_CdmaCellLocation_getBaseStationLatitude(Landroid/telephony/cdma/CdmaCellLocation;)I")
            return localInvokeResult
        }

        /**
         * Same sequence for the base station longitude under id 100903.
         */
        private fun cdmaCellLocationGetBaseStationLongitude(location: CdmaCellLocation): Int{
            a_2.a(100903)
            val pair = a_2.a(location, arrayOf<Any?>(), 100903, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = location.getBaseStationLongitude()
            a_2.a(localInvokeResult, location, arrayOf<Any?>(), 100903, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_cdma_CdmaCellLocation_getBaseStationLongitude(Landroid/telephony/cdma/CdmaCellLocation;)I")
            return localInvokeResult
        }

        /**
         * Same sequence for the network id under id 100905.
         */
        private fun cdmaCellLocationGetNetworkId(location: CdmaCellLocation): Int {
            a_2.a(100905)
            val pair = a_2.a(location, arrayOf<Any?>(), 100905, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = location.getNetworkId()
            a_2.a(localInvokeResult, location, arrayOf<Any?>(), 100905, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_cdma_CdmaCellLocation_getNetworkId(Landroid/telephony/cdma/CdmaCellLocation;)I")
            return localInvokeResult
        }

        /**
         * Same sequence for the system id under id 100904.
         */
        private fun cdmaCellLocationGetSystemId(location: CdmaCellLocation): Int {
            a_2.a(100904)
            val pair = a_2.a(location, arrayOf<Any?>(), 100904, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = location.getSystemId()
            a_2.a(localInvokeResult, location, arrayOf<Any?>(), 100904, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_cdma_CdmaCellLocation_getSystemId(Landroid/telephony/cdma/CdmaCellLocation;)I")
            return localInvokeResult
        }

        /**
         * The location passed in is whatever getGSMCellLocationHandler produced, either the cached
         * cell or a default instance.
         */
        private fun gsmCellLocationGetCid(location: GsmCellLocation): Int {
            a_2.a(100906)
            val pair = a_2.a(location, arrayOf<Any?>(), 100906, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = location.getCid()
            a_2.a(localInvokeResult, location, arrayOf<Any?>(), 100906, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_gsm_GsmCellLocation_getCid(Landroid/telephony/gsm/GsmCellLocation;)I")
            return localInvokeResult
        }

        /**
         * Same sequence for the location area code under id 100907.
         */
        private fun gsmCellLocationGetLac(location: GsmCellLocation): Int {
            a_2.a(100907)
            val pair = a_2.a(location, arrayOf<Any?>(), 100907, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = location.getLac()
            a_2.a(localInvokeResult, location, arrayOf<Any?>(), 100907, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_gsm_GsmCellLocation_getLac(Landroid/telephony/gsm/GsmCellLocation;)I")
            return localInvokeResult
        }

        /**
         * Same sequence for the primary scrambling code under id 100908.
         */
        private fun gsmCellLocationGetPsc(location: GsmCellLocation): Int {
            a_2.a(100908)
            val pair = a_2.a(location, arrayOf<Any?>(), 100908, "int", false, null)
            if (pair.first as Boolean) {
                return pair.second as Int
            }
            val localInvokeResult = location.getPsc()
            a_2.a(localInvokeResult, location, arrayOf<Any?>(), 100908, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_gsm_GsmCellLocation_getPsc(Landroid/telephony/gsm/GsmCellLocation;)I")
            return localInvokeResult
        }

        /**
         * Its result is what getCellLocation stores into mCellLocation, so a pair.second returned
         * here ends up in the cache as well.
         */
        private fun telephonyManagerGetCellLocation(telephonyManager: TelephonyManager): CellLocation? {
            a_2.a(100900)
            val pair = a_2.a(telephonyManager, arrayOf<Any?>(), 100900, "android.telephony.CellLocation", false, null)
            if (pair.first as Boolean) {
                return pair.second as CellLocation?
            }
            val localInvokeResult = telephonyManager.getCellLocation()
            a_2.a(localInvokeResult, telephonyManager, arrayOf<Any?>(), 100900, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_android_telephony_TelephonyManager_getCellLocation(Landroid/telephony/TelephonyManager;)Landroid/telephony/CellLocation;")
            return localInvokeResult
        }

        /**
         * Every reflective path in the class funnels through here except getNetworkType. Unlike
         * the typed wrappers, it passes true and a descriptor string in its first two-part a_2.a
         * call, and its final a_2.a call carries no id.
         */
        private fun reflectMethodInvoke(method: Method, any: Any?, arrayOfAny: Array<Any?>?): Any? {
            a_2.a(110000)
            val pair = a_2.a(method, arrayOf<Any?>(any, arrayOfAny), 110000, "java.lang.Object", true, "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
            if (pair.first as Boolean) {
                return pair.second
            }
            // orEmpty() turns a null argument array into an empty one before spreading, so null
            // means a no-argument call. Exceptions thrown by the invoked method propagate out of
            // invoke, wrapped in InvocationTargetException.
            val localInvokeResult = method.invoke(any, *arrayOfAny.orEmpty())
            a_2.a(localInvokeResult, method, arrayOf<Any?>(any, arrayOfAny), "com_bytedance_privtest_sensitive_api_telephonyInfo_BaseStationInfo_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
            return localInvokeResult
        }
    }
}
