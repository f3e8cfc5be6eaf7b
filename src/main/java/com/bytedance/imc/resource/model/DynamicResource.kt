/*
 * Models a resource whose assets rotate under an adjust rule. resourceId and setAdjustDetail must
 * be set before setAssets. currentAssetIndexList holds the display order as indices into
 * assetIdList, the ids of the assets that have one. setAssets compares this resource with the copy
 * that DynamicUtils keeps in memory. If anything changed, it stores this resource in natural order
 * and resets the old copy's action counts. Otherwise it reuses the stored order, rotates the first
 * asset whose count reached adjustNum, and shows only the asset that is now first. Equality and
 * hash use resourceId alone.
 */
package com.bytedance.imc.resource.model

import com.bytedance.imc.resource.utils.DynamicUtils
import org.json.JSONArray

open class DynamicResource : Resource() {
    var adjustNum: Int = 0

    lateinit var adjustType: AdjustType

    lateinit var assetIdList: List<String>

    lateinit var currentAssetIndexList: MutableList<Int>

    /**
     * Walks the assets in display order and returns the position, not the asset index, of the
     * first one whose action count is at least adjustNum; returns -1 if none qualifies. Example:
     * order [2,0,1], counts id2=1 and id0=3, adjustNum 3 returns 1.
     */
    fun checkAdjust(): Int {
        val range = currentAssetIndexList.size
        var adjustIndex: Int
        var adjustTime: Int
        for (index in 0 until range) {
            adjustIndex = currentAssetIndexList[index]
            adjustTime = DynamicUtils.getAssetActionTime(assetIdList[adjustIndex])
            if (adjustTime >= adjustNum) {
                return index
            }
        }

        return -1
    }

    /**
     * Sets the action count of each id in this resource back to 0, so the next rotation needs
     * adjustNum fresh actions.
     */
    internal fun clearActionTime() {
        assetIdList.forEach {
            DynamicUtils.updatedMemoryActionTime(it, 0)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DynamicResource

        if (resourceId != other.resourceId) return false

        return true
    }

    override fun hashCode(): Int = resourceId.hashCode()

    fun initAssetIdList() {
        val assetIdArray = ArrayList<String>()
        assetList.forEach {
            val id = it.assetId
            if (id != null) {
                assetIdArray.add(id)
            }
        }
        assetIdList = assetIdArray
    }

    /**
     * Returns true when there is no stored copy, or when adjustType, adjustNum or the id list
     * differ. Order matters: ids [a,b] against stored [b,a] count as a change.
     */
    fun isNeedChange(memoryResource: DynamicResource?): Boolean {
        if (memoryResource == null) {
            return true
        }

        if (adjustType != memoryResource.adjustType ||
            adjustNum != memoryResource.adjustNum ||
            assetIdList.size != memoryResource.assetIdList.size
        ) {
            return true
        }

        var newId: String
        for (index in 0 until assetIdList.size) {
            newId = assetIdList[index]
            if (newId != memoryResource.assetIdList[index]) {
                return true
            }
        }

        return false
    }

    fun setAdjustDetail(adjustType: AdjustType, adjustNum: Int) {
        this.adjustType = adjustType
        this.adjustNum = adjustNum
    }

    override fun setAssets(assetArray: JSONArray) {
        initAssets(assetArray)
        initAssetIdList()

        val memoryResource = DynamicUtils.getDynamicResource(resourceId)

        // 与内存中的资源不一致则重置顺序
        if (isNeedChange(memoryResource)) {
            // Only the first asset is shown. An empty array stays empty.
            assetList = assetList.take(1)

            // A fresh natural order, 0..n-1, is stored. The counts of the old copy's ids are
            // reset, not the new ones.
            currentAssetIndexList = assetIdList.indices.toMutableList()
            DynamicUtils.updateMemoryDynamicResource(this)
            memoryResource?.clearActionTime()
        } else {
            if (memoryResource != null) {
                // Shares the stored list object, so the rotation below also updates the order held
                // in memory.
                currentAssetIndexList = memoryResource.currentAssetIndexList

                val adjustIndex = checkAdjust()
                if (adjustIndex != -1) {
                    val adjustRealIndex = currentAssetIndexList[adjustIndex]

                    // 从原位移除到最后
                    currentAssetIndexList.removeAt(adjustIndex)
                    // Example: order [2,0,1] with adjustIndex 1 becomes [2,1,0].
                    currentAssetIndexList.add(adjustRealIndex)

                    DynamicUtils.updateMemoryDynamicResource(this)
                    clearActionTime()
                }

                // The first index picks from the assets that have an id, matching the index space
                // of assetIdList. An empty order falls back to the first asset.
                assetList = currentAssetIndexList.firstOrNull()?.let {
                    listOf(assetList.filter { asset -> asset.assetId != null }[it])
                } ?: assetList.take(1)
            }
        }
    }
}
