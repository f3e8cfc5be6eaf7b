package com.bytedance.ies.jsoneditor.ui

/**
 * What a row asks its view holder to do with a node: redraw it, drop its row, or add its row.
 */
enum class NodeActionType {
    UPDATE, DELETE, ADD_SIBLING
}
