package com.bytedance.timon.permission_keeper.utils

/** Whether an API needs all of its permissions or any one of them. */
enum class PermissionMode(val value: String) {
    ALL_OF("all_of"),
    ANY_OF("any_of")
}
