/*
 * Binds a JsonExpandableView to a JSON node and keeps the adapter's expanded flag in step with the
 * view. The holder is the view's click, node and edit listener. bindNode reads the flag from the
 * adapter by position, and a click toggles the view and writes the view's new flag back. Node
 * actions go to the adapter, and typed keys are checked against the node's siblings.
 */
package com.bytedance.ies.jsoneditor.internal.viewholder

import android.content.Context
import android.view.View
import com.bytedance.ies.jsoneditor.JsonAdapter
import com.bytedance.ies.jsoneditor.internal.dragging.EditListener
import com.bytedance.ies.jsoneditor.internal.model.JsonNode
import com.bytedance.ies.jsoneditor.internal.dragging.NodeBindListener
import com.bytedance.ies.jsoneditor.internal.treeview.TreeNode
import com.bytedance.ies.jsoneditor.internal.ui.JsonExpandableView
import com.bytedance.ies.jsoneditor.ui.NodeActionType
import com.google.gson.JsonElement

class JsonExpandableViewHolder(context: Context, jsonAdapter: JsonAdapter) :
    JsonViewHolder<JsonExpandableView>(JsonExpandableView(context), jsonAdapter),
    View.OnClickListener,
    NodeBindListener,
    EditListener {
    init {
        getItemView().let {
            it.setOnClickListener(this)
            it.setListener(this)
            it.setEditListener(this)
        }
    }

    override fun bindNode(node: JsonNode, indent: Int) {
        // The flag is looked up by the holder's current adapter position, so it belongs to the row
        // position rather than to the node object.
        val expanded = jsonAdapter.isExpanded(adapterPosition)
        getItemView().apply {
            setIndent(indent)
            bind(node)
            setExpanded(expanded)
        }
    }

    override fun onNodeAction(node: JsonNode, type: NodeActionType) {
        when (type) {
            // Only this holder handles ADD_SIBLING. The unchecked casts treat the node as a
            // TreeNode of JsonElement?, and other action types do nothing.
            NodeActionType.UPDATE -> jsonAdapter.updateNode(node as TreeNode<JsonElement?>)
            NodeActionType.DELETE -> jsonAdapter.removeNode(node)
            NodeActionType.ADD_SIBLING -> jsonAdapter.insertNode(node as TreeNode<JsonElement?>)
            else -> Unit
        }
    }

    /**
     * A key typed for the node must not be a sibling's. A node without a parent accepts any key.
     * The node itself is left out of the comparison.
     */
    override fun isKeyUnique(key: String): Boolean {
        val node = jsonNode
        val siblings = node.parent?.children ?: return true
        // Siblings are compared by equality, so the node itself is skipped. For example, with
        // siblings keyed a and b, typing "b" on the a node is rejected and typing "a" is accepted.
        return siblings.asSequence().map { it as JsonNode }
            .filter { it != node && it.key == key }.count() == 0
    }

    override fun hasFocus() = itemView.isFocused

    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        jsonAdapter.recyclerView?.requestFocus()
        getItemView().toggle()
        // The adapter's flag is copied from the view after the toggle, so a click cannot leave the
        // two disagreeing.
        jsonAdapter.setExpanded(adapterPosition, getItemView().isExpanded())
    }
}
