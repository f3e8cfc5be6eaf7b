package com.bytedance.ies.jsoneditor.ui

/**
 * A row view whose node has children that can be shown or hidden.
 */
interface Expandable<T> : JsonItemView<T> {
    fun setExpanded(expanded: Boolean)
}
