package com.bytedance.ies.jsoneditor.internal.ui

import android.content.DialogInterface
import android.widget.Toast
import com.bytedance.ies.jsoneditor.internal.model.JsonNode
import com.bytedance.ies.jsoneditor.ui.NodeActionType

/**
 * OK of the add dialog: appends a child built from the dialog to the row's node. A key that the
 * dialog marks invalid, or a value it cannot build, is refused and nothing changes.
 */
class AddNodeListener(
    private val dialogView: JsonEditDialogView,
    private val view: JsonExpandableView
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val key = dialogView.key
        val value = dialogView.buildJsonElement()
        if ((key != null && !dialogView.isKeyValid) || value == null) {
            refuse(dialogView)
            return
        }
        val parent = view.boundNode()
        val child = JsonNode(parent, value, key)
        parent.children!!.add(child)
        view.nodeListener()?.onNodeAction(child, NodeActionType.ADD_SIBLING)
    }
}

/**
 * OK of the edit dialog: gives the row's node the dialog's key (if it has one) and value. An
 * object or array that stays an object or array keeps its members.
 */
class EditNodeListener(
    private val dialogView: JsonEditDialogView,
    private val view: JsonExpandableView
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val node = view.boundNode()
        val value = dialogView.buildJsonElement()
        if ((node.key != null && !dialogView.isKeyValid) || value == null) {
            refuse(dialogView)
            return
        }
        if (node.key != null) node.key = dialogView.key
        val keepsMembers = value.isJsonObject && node.value.isJsonObject || value.isJsonArray && node.value.isJsonArray
        if (!keepsMembers) node.value = value
        view.nodeListener()?.onNodeAction(node, NodeActionType.UPDATE)
    }
}

/**
 * Yes of the delete question: drops the row, then the node from its parent.
 */
class DeleteNodeListener(private val view: JsonExpandableView) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val node = view.boundNode()
        view.nodeListener()?.onNodeAction(node, NodeActionType.DELETE)
        detach(node)
    }
}

/** Takes the node out of its parent's children for good. */
internal fun detach(node: JsonNode) {
    node.parent?.children?.remove(node)
    node.parent = null
}

private fun refuse(dialogView: JsonEditDialogView) {
    Toast.makeText(dialogView.context, "Invalid key or value", Toast.LENGTH_SHORT).show()
}
