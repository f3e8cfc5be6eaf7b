/*
 * Batches action times into SharedPreferences and dynamic resources into the database. Each update
 * call puts its value in a concurrent map. If the matching AtomicBoolean flag was false, the call
 * sets it and starts one background flush; calls made while a flush is pending only add to the
 * map. A flush waits until the map size stops changing between sleeps, drains the map, writes the
 * batch, then clears the flag and starts again if entries arrived in the meantime.
 */
package com.bytedance.imc.resource.utils

import com.bytedance.imc.resource.db.IMCResourceDataBaseHelper
import com.bytedance.imc.resource.model.DynamicResource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object UpdateCacheUtils {
    private val dynamicResourceUpdateFlag = AtomicBoolean(false)
    private val actionTimeUpdateFlag = AtomicBoolean(false)

    private val updateDynamicResourceMap: ConcurrentHashMap<String, DynamicResource> by lazy {
        ConcurrentHashMap()
    }
    private val updateDynamicActionTime: ConcurrentHashMap<String, Int> by lazy {
        ConcurrentHashMap()
    }

    private fun saveActionTime() {
        postInBackgroundThread {
            // 等待者300毫秒，尽可能批量更新
            var lastTime = 0
            // Example: with 2 entries, the first pass sees 0 != 2, stores 2 and sleeps. If the
            // size is still 2, the loop ends. Overwriting an existing key does not change the
            // size, so it does not extend the wait.
            while (lastTime != updateDynamicActionTime.size) {
                lastTime = updateDynamicActionTime.size
                Thread.sleep(300)
            }
            LogUtils.logD("saveActionTime: $updateDynamicActionTime")
            val update = HashMap<String, Int>()
            update.putAll(updateDynamicActionTime)
            // The two-argument remove deletes only when the value is unchanged, so a newer time
            // written after the copy stays for the next flush.
            update.forEach { (k, v) -> updateDynamicActionTime.remove(k, v) }
            SharePreferencesHelper.saveInts(update)
            // The flag is cleared before the recheck, so an update that skipped starting a flush
            // while the flag was set is picked up here. compareAndSet lets only one caller start
            // the next flush.
            actionTimeUpdateFlag.set(false)
            if (updateDynamicActionTime.isNotEmpty() && actionTimeUpdateFlag.compareAndSet(false, true)) {
                saveActionTime()
            }
        }
    }

    private fun saveDynamicResource() {
        postInBackgroundThread {
            // 等待者500毫秒，尽可能批量更新
            var lastTime = 0
            while (lastTime != updateDynamicResourceMap.size) {
                lastTime = updateDynamicResourceMap.size
                Thread.sleep(500)
            }
            LogUtils.logD("saveDynamicResource: $updateDynamicResourceMap")
            val update = HashMap<String, DynamicResource>()
            // remove hands back the current value, so each key is taken once. A resource put after
            // its key is removed waits for the next round.
            updateDynamicResourceMap.keys.forEach { k -> updateDynamicResourceMap.remove(k)?.let { update[k] = it } }
            IMCResourceDataBaseHelper.replaceDBDynamicResource(update.values)
            dynamicResourceUpdateFlag.set(false)
            if (updateDynamicResourceMap.isNotEmpty() && dynamicResourceUpdateFlag.compareAndSet(false, true)) {
                saveDynamicResource()
            }
        }
    }

    fun updateActionTime(assetId: String, actionTime: Int) {
        // Two calls for the same id before a flush keep only the later time.
        updateDynamicActionTime[assetId] = actionTime
        if (actionTimeUpdateFlag.compareAndSet(false, true)) {
            saveActionTime()
        }
    }

    fun updateDynamicResource(dynamicResource: DynamicResource) {
        updateDynamicResourceMap[dynamicResource.resourceId] = dynamicResource
        if (dynamicResourceUpdateFlag.compareAndSet(false, true)) {
            saveDynamicResource()
        }
    }
}
