package com.bytedance.ies.jsoneditor.internal.dragging

/**
 * Checks a key typed for a node against the keys beside it.
 */
interface EditListener {
    fun isKeyUnique(key: String): Boolean
}
