package com.bytedance.timon.permission.storage.callback

/**
 * 系统媒体访问结果打包后返回的接口
 * [resultCode] 错误码
 * [message] 一般错误信息，
 * [data] 例如拍照时返回的是一个 Intent
 */
interface TimonMediaCallback<T : Any> {
    /**
     * message defaults to null. In the shown callers, only the ArgumentError paths pass one.
     */
    fun invoke(resultCode: Int, data: T?, message: String? = null)
}
