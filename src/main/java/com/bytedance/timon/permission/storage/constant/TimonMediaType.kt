package com.bytedance.timon.permission.storage.constant

enum class TimonMediaType { IMAGE, VIDEO, AUDIO }
