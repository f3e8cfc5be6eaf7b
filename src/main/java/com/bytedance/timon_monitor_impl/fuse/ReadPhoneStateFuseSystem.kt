/*
 * Downgrades phone-state related calls when TMEnv.enableReadPhoneStateDowngrade is on. preInvoke
 * resolves the API id, taking the sensitive-API id before the call id, and then takes one of three
 * paths: it strips READ_PHONE_STATE from permission queries, intercepts ids in fuseApiList with an
 * empty result, or answers network-type queries from NetworkTypeProxy. NetworkTypeProxy is a
 * process-wide object. On first use it registers a data-connection listener and a cellular network
 * callback from a background handler thread. It keeps the latest network type in an atomic integer
 * that readers poll and that stays -1 until a callback sets it.
 */
package com.bytedance.timon_monitor_impl.fuse

import com.bytedance.timon_monitor_api.pipeline.SensitiveApiComponent
import com.bytedance.timon_monitor_api.pipeline.SystemNameComponent
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.TMLogger
import com.bytedance.timonbase.utils.TMThreadUtils
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.withLock

/**
 * fuseApiList holds the ids that are intercepted outright; the defaults apply when the caller
 * passes none.
 */
class ReadPhoneStateFuseSystem(
    private val context: Context?,
    private val fuseApiList: List<Int> = listOf(
        101600,
        101601,
        101400,
        101900,
        102008,
    )
) : TimonSystem {

    companion object {
        private const val NAME = "ReadPhoneStateFuse"
    }

    object NetworkTypeProxy {
        /**
         * Written by the listener and the network callback and read by getNetworkType, so it needs
         * no lock; -1 before any callback arrives.
         */
        private val mNetworkType = AtomicInteger(-1)

        /**
         * Set before prepare is posted, so prepare runs at most once per process, even if it
         * throws.
         */
        private val initialed = AtomicBoolean(false)

        private var mTelephonyManager: TelephonyManager? = null

        /**
         * Volatile because listenPhoneState writes it and the network callback reads it.
         */
        @Volatile
        private var mLastDefaultDataSubId = -1

        private var mListener: PhoneStateListener? = null

        private var TAG = "network_type_proxy"

        private var INVALID_NETWORK_TYPE = -1

        private val asyncHandler by lazy {
            Handler(TMThreadUtils.getHandlerThread().looper)
        }

        /**
         * Before calling TelephonyManager.listen, asks HeliosApiHook.preInvoke with the method's
         * descriptor and arguments; if the hook intercepts, nothing is registered or unregistered.
         */
        private fun listen(tm: TelephonyManager, listener: PhoneStateListener?, state: Int) {
            // HeliosApiHook 插件点
            val extraInfo = ExtraInfo(
                false,
                "(Landroid/telephony/PhoneStateListener;I)V"
            )

            val preResult = HeliosApiHook().preInvoke(
                100913,
                "android/telephony/TelephonyManager",
                "listen",
                tm,
                arrayOf<Any?>(listener, state),
                "void", extraInfo
            )

            if (preResult.isIntercept) {
                return
            }

            tm.listen(listener, state)
        }

        @SuppressLint("MissingPermission")
        @RequiresApi(Build.VERSION_CODES.N)
        fun listenPhoneState(subId: Int) {
            // If prepare has not set a manager this stays null, and only the subscription id and
            // the listener are updated below.
            mTelephonyManager = mTelephonyManager?.createForSubscriptionId(subId)
            mLastDefaultDataSubId = subId
            val listener = mListener
            // An existing listener is first detached with LISTEN_NONE and then registered again
            // below; on the first call a listener is created instead.
            if (listener != null) {
                mTelephonyManager?.let { tm ->
                    listen(tm, listener, PhoneStateListener.LISTEN_NONE)
                }
            } else {
                mListener = createPhoneStateListener()
            }
            mTelephonyManager?.let { tm ->
                listen(
                    tm, mListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                )
            }
        }

        private fun createPhoneStateListener() =
            object : PhoneStateListener() {
                override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
                    super.onDataConnectionStateChanged(state, networkType)
                    mNetworkType.set(networkType)
                }
            }

        @RequiresApi(Build.VERSION_CODES.N)
        private fun createNetworkCallback() =
            object : ConnectivityManager.NetworkCallback() {
                @RequiresApi(Build.VERSION_CODES.N)
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    TMLogger.d(TAG, "onAvailable: $network")

                    // Re-subscribe when the default data SIM changes
                    val curSubId = SubscriptionManager.getDefaultDataSubscriptionId()
                    // Re-listening happens only when the default data subscription differs from
                    // the one last listened to.
                    if (curSubId != mLastDefaultDataSubId) {
                        TMLogger.i(TAG, "onAvailable: defaultDataSub $mLastDefaultDataSubId-->$curSubId")
                        listenPhoneState(curSubId)
                    }
                }

                @RequiresApi(Build.VERSION_CODES.N)
                override fun onLost(network: Network) {
                    super.onLost(network)
                    TMLogger.d(TAG, "onLost: $network")
                    mNetworkType.set(INVALID_NETWORK_TYPE)
                }
            }

        @SuppressLint("MissingPermission")
        @RequiresApi(Build.VERSION_CODES.N)
        fun prepare(context: Context) {
            TMLogger.i(TAG, "initialize: ")
            // Resets the stored subscription id so that the listenPhoneState call below records
            // the current one.
            mLastDefaultDataSubId = -1
            mTelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            listenPhoneState(SubscriptionManager.getDefaultDataSubscriptionId())

            val manager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Only cellular networks with internet capability trigger callbacks, so non-cellular
            // network changes never reset the cached type.
            manager.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build(),
                createNetworkCallback()
            )
        }

        fun getNetworkType(): Int {
            return mNetworkType.get()
        }

        @RequiresApi(Build.VERSION_CODES.N)
        fun initialize(context: Context?) {
            // A null context leaves the flag unset, so a later call with a context can still start
            // registration; prepare runs on the handler thread and its exceptions are only logged.
            if (context != null && !initialed.getAndSet(true)) {
                asyncHandler.post {
                    try {
                        prepare(context)
                    } catch (e: Exception) {
                        TMLogger.e(TAG, "initialize: exception, fallback", e)
                    }
                }
            }
        }
    }

    override fun name(): String = NAME

    override fun postInvoke(entity: TimonEntity) = super.postInvoke(entity)

    override fun preInvoke(entity: TimonEntity): Boolean {
        // With the downgrade switch off, every call returns true unchanged.
        if (!TMEnv.enableReadPhoneStateDowngrade) {
            return true
        }

        val info = entity.lock.readLock().withLock {
            entity.components[ApiCallInfo::class] as ApiCallInfo
        }
        val sensitiveApi = entity.lock.readLock().withLock {
            entity.components[SensitiveApiComponent::class] as? SensitiveApiComponent
        }

        val apiId = sensitiveApi?.apiId ?: info.id

        // Permission queries: blank out READ_PHONE_STATE in the requested permissions
        if (apiId == 102600 ||
            apiId == 102601
        ) {
            // Only a String array as the first parameter is edited; any other parameter leaves the
            // call as it is.
            val param =
                info.parameters?.firstOrNull()
                        as? Array<String>
            // Matching entries are overwritten in place with empty strings, so the caller's own
            // array changes, and the system name is assigned for each match; the call still
            // returns true.
            param?.forEachIndexed { i, p ->
                if (p == "android.permission.READ_PHONE_STATE") {
                    param[i] = ""
                    entity.assignComponent(SystemNameComponent(NAME))
                }
            }
            return true
        }

        // Ids in the list receive ApiCallResult(true, null) and the system name, and then the
        // method returns false.
        if (fuseApiList.contains(apiId)) {
            val result = ApiCallResult(
                true,
                null
            )
            entity.assignComponent(result)
            entity.assignComponent(SystemNameComponent(NAME))
            return false
        }

        // Network type queries are answered from the proxy's cached value
        if (apiId == 102043 ||
            apiId == 102044
        ) {
            // initialize starts registration only on first use and does so asynchronously, so the
            // first queries receive -1 until a data-connection callback arrives.
            val networkType = NetworkTypeProxy
            networkType.initialize(context)
            entity.assignComponent(
                ApiCallResult(
                    true,
                    networkType.getNetworkType()
                )
            )
            entity.assignComponent(SystemNameComponent(NAME))
            return false
        }

        // Ids outside all three groups return true and add no component.
        return true
    }
}
