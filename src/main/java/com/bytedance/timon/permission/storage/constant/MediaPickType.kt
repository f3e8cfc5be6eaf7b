package com.bytedance.timon.permission.storage.constant

/** What a pick or a query is for; [value] is the MIME type of the pick intent. */
enum class MediaPickType(val value: String) {
    TYPE_IMAGE("image/*"),
    TYPE_VIDEO("video/*"),
    TYPE_AUDIO("audio/*"),
    TYPE_IMAGE_AND_VIDEO("image/* video/*"),
    TYPE_ALL("*/*")
}
