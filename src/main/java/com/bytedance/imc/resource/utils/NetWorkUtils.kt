/*
 * Sends a resource lookup as a JSON POST to one of two hosts, chosen on each call by the manager's
 * environment flag. Each host has its own lazily built service client with the same interceptor. A
 * host is read from config only when its client is first built, so a later config change does not
 * reach a client that already exists. The request method packs device id, uid, ids and an extra
 * object into the body and enqueues the call, handing the result to the caller's callback.
 */
package com.bytedance.imc.resource.utils

import com.bytedance.retrofit2.ResponseCallback
import com.bytedance.retrofit2.client.ServiceClientBuilder
import com.bytedance.imc.resource.impl.IMCResourceManager
import com.bytedance.imc.resource.interceptor.AkInterceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

internal object NetWorkUtils {
    private val boeClient: IMCResourceService by lazy {
        val boeHost = IMCResourceManager.config?.boeHost ?: "https://test-service.example"
        ServiceClientBuilder.build(
            boeHost,
            arrayListOf(AkInterceptor()),
            null,
            null
        ).create(IMCResourceService::class.java)
    }

    private val ttClient: IMCResourceService by lazy {

        val host = IMCResourceManager.config?.host ?: "https://service.example"
        ServiceClientBuilder.build(
            host,
            arrayListOf(AkInterceptor()),
            null,
            null
        ).create(IMCResourceService::class.java)
    }

    private val client: IMCResourceService
        get() {
            // Read on every access, so flipping the flag between calls switches clients without
            // rebuilding either.
            return if (IMCResourceManager.isBoe) {
                boeClient
            } else {
                ttClient
            }
        }

    internal fun requestResourceFromResourceId(
        resourceIds: String,
        extraMaps: Map<String, String>,
        callback: ResponseCallback<String>
    ) {
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val jsonObj = JSONObject()
        jsonObj.put("did", IMCResourceManager.config?.deviceId.orEmpty())
        jsonObj.put("uid", getUid())
        // The ids go out as one string exactly as the caller passed them.
        jsonObj.put("id_list", resourceIds)
        // The extra object is added as its serialized text, so it reaches the server as a string
        // value. Version and platform are put after the caller's map, so they replace any
        // same-named caller keys.
        jsonObj.put("extra", JSONObject().apply {
            extraMaps.forEach { (t, u) ->
                put(t, u)
            }
            put("version", getPackageVersionCode())
            put("device_platform", getDevicePlatform())
        }.toString())
        val body = RequestBody.create(
            mediaType, jsonObj.toString()
        )
        client.onRequestResourceFromResourceId(body).enqueue(callback)
    }
}
