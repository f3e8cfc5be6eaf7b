/*
 * Tracks a bit mask for each service class recording how that service was launched, and persists
 * the masks in a key-value store. invoke, the ServiceHook callback, reacts to startService and the
 * bind methods and passes the component class name to a task on the main thread. That task merges
 * the flag into the reasons map, and a dump task posted 5 seconds later ORs the in-memory mask
 * into the stored one. Nothing is dumped until register() has run, and getStartReason reads only
 * the stored values.
 */
package com.bytedance.bdauditsdkbase.core.problemscan

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.bytedance.sysoptimizer.ReceiverRegisterCrashOptimizer
import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.utils.TMThreadUtils
import hook.ServiceHook
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicBoolean
import com.bytedance.common.utility.Logger

/**
 * As a singleton object, the receiver registered in register() and the hook callback share one
 * reasons map and one store.
 */
object ServiceReason : BroadcastReceiver(), ServiceHook.Callback {

    //预埋锚点
    const val REASON_NONE = 0

    //隐式拉活的action start
    var REASON_START = 1 shl 0

    //隐式拉活的action stop
    var REASON_STOP = 1 shl 1

    var CLEAR_ACTION = "com.bytedance.bdauditsdkbase.core.problemscan.SERVICE_REASON_CLEAR"

    private var storeName = "TIMON_PROCESS_KILLER_SERVICE_REASON"

    /**
     * Keyed by service class name. It is written only inside ReasonUpdateTask, which recordReason
     * posts through TMThreadUtils.main.
     */
    private val reasons = mutableMapOf<String, Int>()

    @JvmStatic
    fun registerReceiverSafely(
        application: Application,
        receiver: BroadcastReceiver,
        filter: IntentFilter
    ): Intent? {
        // If registration throws, the code falls back to ReceiverRegisterCrashOptimizer only when
        // fixedOpen() is true. Otherwise the original exception propagates to the caller.
        return try {
            application.registerReceiver(receiver, filter)
        } catch (e: Exception) {
            if (ReceiverRegisterCrashOptimizer.fixedOpen()) {
                ReceiverRegisterCrashOptimizer.registerReceiver(receiver, filter)
            } else {
                throw e
            }
        }
    }

    /**
     * This stays false until register() runs. Until then scheduleDump does nothing, so reasons
     * recorded early stay only in memory.
     */
    private val started = AtomicBoolean(false)

    /**
     * Created on first use, so TMEnv.application must already be set when a dump or read first
     * happens.
     */
    private val storeRepo by lazy {
        TimonFoundation.kvStore.getRepo(TMEnv.application, storeName, 1)
    }

    fun register() {
        TMEnv.application
            ?.let { registerReceiverSafely(it, this, IntentFilter(CLEAR_ACTION)) }
        // started is set before scheduleDump so that this call, with no name, actually posts a
        // dump of every entry collected so far.
        started.set(true)
        scheduleDump()
    }

    /**
     * Removes every persisted reason but leaves the in-memory map untouched, so later dumps can
     * write those entries back.
     */
    fun clear2() {
        storeRepo.clear()
    }

    override fun invoke(
        proxy: Any,
        method: Method,
        args: Array<Any?>
    ): Pair<Boolean, Any?> {
        // Every path returns false to null, whether or not a reason was recorded.
        when (method.name) {
            "startService" -> {
                // startService carries the Intent in args[1] and the bind methods carry it in
                // args[2]. A call with too few arguments, or an Intent with no component, is
                // ignored.
                if (args.size < 2) {
                    return false to null
                }
                val name =
                    (args[1] as Intent).component?.className
                        ?: return false to null
                Logger.d("Reason method:${method.name}  name:$name newReason:$REASON_START")
                recordReason(name, REASON_START)
            }
            "bindIsolatedService", "bindServiceInstance", "bindService" -> {
                if (args.size < 3) {
                    return false to null
                }
                val name =
                    (args[2] as Intent).component?.className
                        ?: return false to null
                Logger.d("Reason method:${method.name}  name:$name newReason:$REASON_START")
                recordReason(name, REASON_START)
            }
        }
        return false to null
    }

    private fun recordReason(name: String, newReason: Int) {
        Logger.d("Reason name:$name, newReason: $newReason")
        TMThreadUtils.main(
            ReasonUpdateTask(
                name,
                newReason
            )
        )
    }

    class ReasonUpdateTask(private val name: String, private val r: Int) : () -> Unit {

        override fun invoke() {
            // A service seen for the first time stores r. After that, r is merged only if none of
            // its bits are already set. With 1 stored and r = 1, 1 and 1 is 1, so nothing happens.
            // With 2 stored and r = 1, 2 and 1 is 0, so 3 is stored and a dump is scheduled.
            if (reasons[name] == null) {
                reasons[name] = r
                scheduleDump(name)
            } else {
                reasons[name]?.let { reason ->
                    if ((r and reason) <= 0) {
                        reasons[name] = reason or r
                        scheduleDump(name)
                    }
                }
            }
        }
    }

    /**
     * A null name dumps every entry, while a given name dumps only that entry, in each case 5000
     * ms later.
     */
    private fun scheduleDump(name: String? = null) {
        if (!started.get()) {
            return
        }
        TMThreadUtils.postDelay(5000, ReasonDumpTask(name))
    }

    class ReasonDumpTask(private val name: String?) : () -> Unit {

        override fun invoke() {
            if (name != null) {
                ServiceReason.reasons[name]?.let { newReason ->
                    var merged = newReason or ServiceReason.storeRepo.getInt(name, 0)
                    Logger.d("Reason  dump name:$name newReason: $merged")
                    ServiceReason.storeRepo.putInt(name, merged)
                }
            } else {
                ServiceReason.reasons.forEach { entry ->
                    var newReason = entry.value or ServiceReason.storeRepo.getInt(entry.key, 0)
                    Logger.d("Reason  dump name:${entry.key}, newReason: $newReason")
                    ServiceReason.storeRepo.putInt(entry.key, newReason)
                }
            }
        }
    }

    fun getStartReason(serviceName: String): Int {
        // This reads only the store, so a reason recorded within the last 5 seconds, or before
        // register(), may not appear yet. It returns REASON_NONE (0) when nothing is stored.
        val reason = storeRepo.getInt(serviceName, REASON_NONE)
        Logger.d("Reason getStartReason:$serviceName value:$reason")
        return reason
    }

    fun sendClearBroadcast() {
        TMEnv.application?.sendBroadcast(Intent(CLEAR_ACTION))
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A CLEAR_ACTION broadcast, such as the one sendClearBroadcast sends, schedules a dump of
        // all in-memory reasons.
        if (intent?.action == CLEAR_ACTION) {
            scheduleDump()
        }
    }
}
