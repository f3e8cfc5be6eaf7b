/*
 * Counts user events per asset and marks a resource as changed once that count reaches the
 * resource's `adjustNum`. Each handler acts only when the resource's `adjustType` matches its
 * event (click, close or show) and the resource is not yet marked changed, so after marking,
 * further events for that resource are ignored. Counts and flags live in `DynamicUtils`.
 */
package com.bytedance.imc.resource.impl.event

import com.bytedance.imc.resource.model.AdjustType
import com.bytedance.imc.resource.utils.DynamicUtils
import com.bytedance.imc.resource.utils.LogUtils

class ResourceAction private constructor() {

    companion object {
        internal fun build(): ResourceAction {
            return ResourceAction()
        }
    }

    /**
     * 操作资源
     */
    fun onResourceClick(resourceId: String, assetId: String) {
        val resource = DynamicUtils.getDynamicResource(resourceId)
        // A null resource makes the comparison false, so an unknown resource id does nothing.
        if (resource?.adjustType == AdjustType.ClickAdjust && !DynamicUtils.hasChange(resourceId)) {
            // The count is keyed by `assetId` alone, while the threshold comes from the resource.
            // Example: with `adjustNum` 3 and a stored count of 2, this gives 3, which is saved
            // and marks the resource changed.
            val assetActionTime = DynamicUtils.getAssetActionTime(assetId) + 1
            DynamicUtils.updatedMemoryActionTime(assetId, assetActionTime)
            if (assetActionTime >= resource.adjustNum) {
                DynamicUtils.setDynamicResourceChanged(resourceId)
            }
            LogUtils.logD("$resourceId" + "号资源位" + "$assetId" + "号素材点击")
        }
    }

    /**
     * 操作资源
     */
    fun onResourceHide(resourceId: String, assetId: String) {
        val resource = DynamicUtils.getDynamicResource(resourceId)
        // Same rule as clicks, applied to close events when the resource uses `CloseAdjust`.
        if (resource?.adjustType == AdjustType.CloseAdjust && !DynamicUtils.hasChange(resourceId)) {
            val assetActionTime = DynamicUtils.getAssetActionTime(assetId) + 1
            DynamicUtils.updatedMemoryActionTime(assetId, assetActionTime)
            if (assetActionTime >= resource.adjustNum) {
                DynamicUtils.setDynamicResourceChanged(resourceId)
            }
            LogUtils.logD("$resourceId" + "号资源位" + "$assetId" + "号素材关闭")
        }
    }

    /**
     * 操作资源
     */
    fun onResourceShowSuccess(resourceId: String, assetId: String) {
        val resource = DynamicUtils.getDynamicResource(resourceId)
        // Same rule again, counting successful shows when the resource uses `ShowAdjust`.
        if (resource?.adjustType == AdjustType.ShowAdjust && !DynamicUtils.hasChange(resourceId)) {
            val assetActionTime = DynamicUtils.getAssetActionTime(assetId) + 1
            DynamicUtils.updatedMemoryActionTime(assetId, assetActionTime)
            if (assetActionTime >= resource.adjustNum) {
                DynamicUtils.setDynamicResourceChanged(resourceId)
            }
            LogUtils.logD("$resourceId" + "号资源位" + "$assetId" + "号素材曝光")
        }
    }
}
