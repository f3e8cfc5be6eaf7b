package com.bytedance.ies.jsoneditor.internal.dragging

import com.bytedance.ies.jsoneditor.internal.model.JsonNode
import com.bytedance.ies.jsoneditor.ui.NodeActionType

/**
 * Receives a row's change of a node, so the adapter can update its rows.
 */
interface NodeBindListener {
    fun onNodeAction(node: JsonNode, type: NodeActionType)
}
