/*
 * Base model for a resource. initAssets turns each entry of a JSON array into an Asset tagged with
 * this resourceId, and setAssets, which subclasses override, fills assetList that way. resourceId
 * must be set before either call.
 */
package com.bytedance.imc.resource.model

import com.bytedance.imc.resource.utils.json2Asset
import org.json.JSONArray

open class Resource {
    var isDynamic: Boolean = false

    lateinit var resourceId: String

    lateinit var assetList: List<Asset>

    lateinit var displayType: DisplayType

    fun initAssets(assetArray: JSONArray) {
        val assets = ArrayList<Asset>()
        val range = assetArray.length()
        for (id in 0 until range) {
            // optJSONObject returns null for entries that are not JSON objects; that null is
            // passed straight to json2Asset.
            val json = assetArray.optJSONObject(id)
            val asset = json2Asset(json)
            asset.resourceId = resourceId
            assets.add(asset)
        }

        assetList = assets
    }

    internal open fun setAssets(assetArray: JSONArray) {
        initAssets(assetArray)
    }
}
