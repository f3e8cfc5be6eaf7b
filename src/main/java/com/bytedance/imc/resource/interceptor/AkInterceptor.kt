/*
 * Adds an "Auth" header to each outgoing request and then passes it down the chain. For a POST
 * whose body has exactly this JSON content type, the body's top-level keys are joined into
 * key=value pairs separated by "&". Any other request gives an empty string. That string is signed
 * by AuthUtils.sign with the configured access and secret keys, and the result is added to the
 * request's existing headers.
 */
package com.bytedance.imc.resource.interceptor

import okio.Buffer
import com.bytedance.imc.resource.impl.IMCResourceManager
import com.bytedance.imc.resource.utils.AuthUtils
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Response
import com.bytedance.retrofit2.intercept.Interceptor
import okhttp3.MediaType
import org.json.JSONObject

class AkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val builder = StringBuilder()
        // POST请求取出request body中的参数
        if ("POST" == request.method) {
            val requestBody = request.requestBody
            // The content type must equal this parsed value; a body declared with another type or
            // charset is not read and is signed as an empty string.
            if (requestBody?.contentType() ==
                    MediaType.parse("application/json; charset=utf-8")
            ) {
                val buffer = Buffer()
                request.requestBody.writeTo(buffer)
                val data = buffer.readByteArray()
                val json = String(data, Charsets.UTF_8)
                builder.append(json)
            }
        }

        val innerBuilder = StringBuilder()
        if (builder.isNotEmpty()) {
            // A body that is not a JSON object makes this constructor throw, so the request fails
            // before it is sent. Example: {"a":1,"b":"x"} gives pairs a=1 and b=x. The key order
            // follows the JSONObject iterator, and optString renders nested values as JSON text.
            val jsonObject = JSONObject(builder.toString())
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val list = keys.next()
                innerBuilder.append("$list=${jsonObject.optString(list)}")
                if (keys.hasNext()) {
                    innerBuilder.append("&")
                }
            }
        }

        val config = IMCResourceManager.config
        val auth = AuthUtils.sign(
            config?.accessKey ?: "****",
            config?.secretKey ?: "****",
            innerBuilder.toString(),
        )

        val newBuilder = request.newBuilder()
        val headers = ArrayList<Header>(request.headers)
        // The header is appended, so an Auth header that is already present is kept alongside the
        // new one.
        headers.add(Header("Auth", auth))
        return chain.proceed(newBuilder.headers(headers).build())
    }
}
