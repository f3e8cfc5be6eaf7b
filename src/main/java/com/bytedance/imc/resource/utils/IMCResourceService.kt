package com.bytedance.imc.resource.utils

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.HttpPost
import okhttp3.RequestBody

/** The resource-slot API: one POST with the signed JSON body. */
internal interface IMCResourceService {
    @HttpPost("/api/resource/v1/list")
    fun onRequestResourceFromResourceId(@Body body: RequestBody): Call<String>
}
