package com.bytedance.helios.api.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.concurrent.CopyOnWriteArrayList

/** The api control table: the ApiInfo used when none names an api, and the ApiInfos. */
@Keep
data class ApiConfig(
    @SerializedName("default_api_info")
    val defaultApiInfo: ApiInfo = ApiInfo(),
    @SerializedName("api_info_list")
    val apiInfoList: List<ApiInfo> = CopyOnWriteArrayList()
)
