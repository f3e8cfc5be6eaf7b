package com.bytedance.ies.jsoneditor.ui

import com.bytedance.ies.jsoneditor.internal.dragging.DragStateResettable
import com.bytedance.ies.jsoneditor.internal.dragging.NodeBindListener
import com.bytedance.ies.jsoneditor.internal.model.JsonNode

/**
 * A row view of the JSON tree. T is the view's own type.
 */
interface JsonItemView<T> {
    fun bind(node: JsonNode)
    fun setIndent(indent: Int)
    fun setEditable(editable: Boolean)
    fun setListener(listener: NodeBindListener?)
    fun setTouchCallback(listener: DragStateResettable)
    fun refreshIndex()

    /** Redraws what depends on the row's place among its siblings. */
    fun refresh() = refreshIndex()
}
