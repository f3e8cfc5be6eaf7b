package com.bytedance.ies.jsoneditor.internal.dragging

/**
 * Checks a key typed for a node against the keys beside it.
 */
fun interface EditListener {
    fun isKeyUnique(key: String): Boolean
}
