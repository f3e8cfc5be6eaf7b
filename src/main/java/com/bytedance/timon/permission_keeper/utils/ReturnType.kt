package com.bytedance.timon.permission_keeper.utils

/** What a blocked API gives back instead of its result. */
enum class ReturnType { NULL, EMPTY_ARRAY, FALSE, SECURITY_EXCEPTION, NUMBER }
