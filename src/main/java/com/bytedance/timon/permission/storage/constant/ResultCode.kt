package com.bytedance.timon.permission.storage.constant

/**
 * Result codes of the media calls. RESULT_OK equals Activity.RESULT_OK, since raw activity
 * results (RESULT_CANCELED is 0) share the callback.
 */
enum class ResultCode(val value: Int) {
    RESULT_OK(-1),
    ArgumentError(-100),
    NoPermission(-101),
    DeniedPermission(-102),
    GrantDialog(-103),
    DeniedDialog(-104),
    CreateSaveUriError(-105),
    Unknown(-199)
}
