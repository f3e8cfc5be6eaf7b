/*
 * Converts server JSON into Asset and Resource models and reads the code and msg fields of a
 * response. Each resource entry first clears its change flag in DynamicUtils. It then becomes a
 * plain, dynamic or banner-dynamic resource, depending on its flags and display type.
 */
package com.bytedance.imc.resource.utils

import com.bytedance.imc.resource.model.Asset
import com.bytedance.imc.resource.model.BannerDynamicResource
import com.bytedance.imc.resource.model.DynamicResource
import com.bytedance.imc.resource.model.Resource
import com.bytedance.imc.resource.model.value2AdjustType
import com.bytedance.imc.resource.model.value2DisplayType
import org.json.JSONArray
import org.json.JSONObject

const val BANNER_TYPE = 1

fun JSONObject.errMessage(): String = optString("msg")

fun JSONObject.errCode(): Int = optInt("code")

/**
 * optInt yields 0 for a missing or non-numeric code, so such a response also counts as successful.
 */
fun JSONObject.isSuccessful(): Boolean = optInt("code") == 0

fun json2Asset(dataObject: JSONObject): Asset {
    val asset = Asset()
    val keys = dataObject.keys()
    val map = HashMap<String, Any>()

    while (keys.hasNext()) {
        val next = keys.next()
        when (next) {
            "id" -> asset.assetId = dataObject.optString(next)
            "url" -> asset.navigateUrl = dataObject.optString(next)
            "name" -> asset.assetName = dataObject.optString(next)
            "slogan" -> asset.slogan = dataObject.optString(next)
            "image" -> asset.imageUrl = dataObject.optString(next)
            else -> {
                // Unrecognised keys go to customMap with their raw values, including nested
                // objects and arrays.
                val obj = dataObject.opt(next)
                if (obj != null) {
                    map[next] = obj
                }
            }
        }
    }

    asset.customMap = map
    return asset
}


fun json2ResourceList(resourceObject: JSONObject): List<Resource> {
    val list = mutableListOf<Resource>()
    val iterator = resourceObject.keys()
    while (iterator.hasNext()) {

        val resourceId = iterator.next()
        // The flag is reset before the value is checked, so even a key whose value is not an
        // object is marked unchanged.
        DynamicUtils.setDynamicResourceChanged(resourceId, 0)

        val resourceJson = resourceObject.optJSONObject(resourceId)
        resourceJson ?: continue

        val isDynamic = resourceJson.optBoolean("is_dynamic")
        val isTest = resourceJson.optBoolean("is_test")
        // A missing asset list is replaced by an empty array, so setAssets always receives a
        // non-null array.
        val assets = resourceJson.optJSONArray("asset_list") ?: JSONArray()
        val displayType = resourceJson.optInt("display_type")

        // Test resources are built as plain ones even when dynamic. For example,
        // {"is_dynamic":true,"is_test":true} gives a Resource, while
        // {"is_dynamic":true,"display_type":1} gives a BannerDynamicResource.
        if (!isDynamic || isTest) {
            val resource = Resource()
            resource.resourceId = resourceId
            resource.isDynamic = isDynamic
            resource.displayType = value2DisplayType(displayType)
            resource.setAssets(assets)
            list.add(resource)
        } else {
            // A missing dynamic_type or dynamic_cnt reads as 0.
            val adjustType = value2AdjustType(resourceJson.optInt("dynamic_type"))
            val adjustCnt = resourceJson.optInt("dynamic_cnt")

            if (displayType == BANNER_TYPE) {
                val resource = BannerDynamicResource()
                resource.resourceId = resourceId
                resource.isDynamic = isDynamic
                resource.displayType = value2DisplayType(displayType)
                resource.setAdjustDetail(adjustType, adjustCnt)
                resource.setAssets(assets)
                list.add(resource)
            } else {
                val resource = DynamicResource()
                resource.resourceId = resourceId
                resource.isDynamic = isDynamic
                resource.displayType = value2DisplayType(displayType)
                resource.setAdjustDetail(adjustType, adjustCnt)
                resource.setAssets(assets)
                list.add(resource)
            }

        }

    }

    return list
}
