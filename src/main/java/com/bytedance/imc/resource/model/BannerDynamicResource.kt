/*
 * Keeps every banner asset that has an id and orders the whole list by the rotation order stored
 * in memory through DynamicUtils. When the adjust settings or ids have changed, the natural order
 * is stored and assetList is not reordered. When nothing has changed, the stored order is reused
 * and the first asset that reached adjustNum is moved to the end. assetList is then rebuilt in
 * that order.
 */
package com.bytedance.imc.resource.model

import com.bytedance.imc.resource.utils.DynamicUtils
import org.json.JSONArray

class BannerDynamicResource : DynamicResource() {

    private fun getAdjustList() {
        val adjustList = ArrayList<Asset>()
        // Indices in currentAssetIndexList point into assetIdList, which skips assets without an
        // id. Example: assets [A(id1), B(no id), C(id2)] with order [1,0] become [C, A], and B is
        // dropped.
        val assetsWithId = assetList.filter { it.assetId != null }
        val range = currentAssetIndexList.size
        var adjustIndex: Int
        for (index in 0 until range) {
            adjustIndex = currentAssetIndexList[index]
            adjustList.add(assetsWithId[adjustIndex])
        }
        assetList = adjustList
    }

    override fun setAssets(assetArray: JSONArray) {
        initAssets(assetArray)
        initAssetIdList()

        val memoryResource = DynamicUtils.getDynamicResource(resourceId)
        if (isNeedChange(memoryResource)) {
            currentAssetIndexList = assetIdList.indices.toMutableList()
            DynamicUtils.updateMemoryDynamicResource(this)
            memoryResource?.clearActionTime()
        } else {
            // isNeedChange returns false only for a non-null memoryResource, so this cannot be
            // null. The list is the stored object itself, so the reordering below also changes the
            // stored order.
            currentAssetIndexList = memoryResource!!.currentAssetIndexList
            val adjustIndex = checkAdjust()
            if (adjustIndex != -1) {
                val adjustRealIndex = currentAssetIndexList[adjustIndex]
                currentAssetIndexList.removeAt(adjustIndex)
                currentAssetIndexList.add(adjustRealIndex)
                DynamicUtils.updateMemoryDynamicResource(this)
                clearActionTime()
            }

            getAdjustList()
        }
    }
}
