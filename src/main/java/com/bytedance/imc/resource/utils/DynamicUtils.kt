/*
 * Keeps in-memory caches of dynamic resources, asset action times and per-resource change flags,
 * backed by the database and SharedPreferences. initDynamic should run first: it either clears
 * stored data when the last change was not today, or loads the database in the background, and
 * sets isInit when done. Updates write to memory first and pass changes to UpdateCacheUtils to be
 * saved.
 */
package com.bytedance.imc.resource.utils

import com.bytedance.imc.resource.db.IMCResourceDataBaseHelper
import com.bytedance.imc.resource.model.DynamicResource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object DynamicUtils {

    private val isChangeDynamicResourceMap: ConcurrentHashMap<String, Int> by lazy {
        ConcurrentHashMap<String, Int>()
    }

    private val isInit: AtomicBoolean = AtomicBoolean(false)

    private val currentDynamicResourceMap: ConcurrentHashMap<String, DynamicResource> by lazy {
        ConcurrentHashMap<String, DynamicResource>()
    }

    private val currentActionTimeMap: ConcurrentHashMap<String, Int> by lazy {
        ConcurrentHashMap<String, Int>()
    }

    internal fun getDynamicResource(resourceId: String): DynamicResource? {
        val fromMap = currentDynamicResourceMap[resourceId]
        if (fromMap != null) {
            return fromMap
        }
        // After initialisation a memory miss returns null directly; the database is searched only
        // while isInit is still false.
        if (isInit.get()) {
            return null
        }

        return IMCResourceDataBaseHelper.searchDynamicResource(resourceId)


    }

    fun getAssetActionTime(assetId: String?): Int {
        if (assetId == null) {
            return 0
        }
        val timeFromMap = currentActionTimeMap[assetId]
        if (timeFromMap != null) {
            return timeFromMap
        }

        // A missing preference reads as 0 and is cached, so later calls for this asset skip
        // SharedPreferences.
        val timeFromDB = SharePreferencesHelper.getInt(assetId, 0)
        currentActionTimeMap[assetId] = timeFromDB
        return timeFromDB

    }


    internal fun updateMemoryDynamicResource(
        dynamicResource: DynamicResource,
        needUpdateDB: Boolean = true
    ) {

        currentDynamicResourceMap[dynamicResource.resourceId] = dynamicResource
        if (needUpdateDB) {
            UpdateCacheUtils.updateDynamicResource(dynamicResource)
        }

    }

    internal fun updatedMemoryActionTime(assetId: String, actionTime: Int) {
        val previousTime = currentActionTimeMap[assetId]

        // Saving only a new or different value avoids repeated writes of the same time.
        if (previousTime == null || actionTime != previousTime) {
            currentActionTimeMap[assetId] = actionTime
            UpdateCacheUtils.updateActionTime(assetId, actionTime)
        }
    }

    internal fun setDynamicResourceChanged(resourceId: String, isChanged: Int = 1) {
        isChangeDynamicResourceMap[resourceId] = isChanged
    }

    internal fun initDynamic() {
        // On a new day stored data is wiped synchronously. Otherwise loading runs on a background
        // thread, and isInit stays false until it ends.
        if (!DateUtils.lastChangeIsToday()) {
            SharePreferencesHelper.sharedPreferencesClean()
            IMCResourceDataBaseHelper.dataBaseClean()
            isInit.set(true)
        } else {
            postInBackgroundThread {
                IMCResourceDataBaseHelper.getDBDynamicResource()
                isInit.set(true)
            }
        }

        DateUtils.updateLastChangeTime()
    }

    /**
     * Only 1 counts as changed; json2ResourceList resets the flag to 0 for each parsed resource.
     */
    internal fun hasChange(resourceId: String): Boolean {
        return isChangeDynamicResourceMap[resourceId] != null && isChangeDynamicResourceMap[resourceId] == 1
    }

}
