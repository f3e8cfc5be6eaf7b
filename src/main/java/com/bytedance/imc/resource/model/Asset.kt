package com.bytedance.imc.resource.model

/** One creative of a resource slot; keys other than the known five go to customMap. */
class Asset {
    var resourceId: String? = null
    var assetId: String? = null
    var navigateUrl: String? = null
    var assetName: String? = null
    var slogan: String? = null
    var imageUrl: String? = null
    var customMap: Map<String, Any> = emptyMap()
}
