package com.bytedance.ies.jsoneditor

/**
 * Row types of the JSON tree. JsonAdapter uses the ordinal as the RecyclerView view type.
 */
enum class JsonType {
    Null, Boolean, Number, String, Array, Object
}
