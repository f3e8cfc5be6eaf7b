package com.bytedance.ies.jsoneditor.internal.dragging

/**
 * A row that can be picked up for dragging and put back.
 */
interface DragStateResettable {
    fun startDrag()
    fun clearDrag()
}
