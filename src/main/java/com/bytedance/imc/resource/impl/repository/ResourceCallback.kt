package com.bytedance.imc.resource.impl.repository

import com.bytedance.imc.resource.model.Resource

/** Result of a resource request, delivered on the main thread. */
interface ResourceCallback {
    fun onFailed(errorCode: Int, errorMsg: String)

    fun onSucceed(resources: List<Resource>)
}
