/*
 * Binds a node that cannot be expanded to an editable view supplied by the caller, such as an
 * inline or text-field editor. The holder is the view's edit and node listener. It forwards delete
 * and update actions to the adapter and checks typed keys against the node's siblings. Focus is
 * read from the child fields, because the composite item view does not report focus itself.
 */
package com.bytedance.ies.jsoneditor.internal.viewholder

import android.content.Context
import com.bytedance.ies.jsoneditor.JsonAdapter
import com.bytedance.ies.jsoneditor.internal.dragging.EditListener
import com.bytedance.ies.jsoneditor.internal.model.JsonNode
import com.bytedance.ies.jsoneditor.internal.dragging.NodeBindListener
import com.bytedance.ies.jsoneditor.internal.treeview.TreeNode
import com.bytedance.ies.jsoneditor.internal.ui.JsonEditTextView
import com.bytedance.ies.jsoneditor.internal.ui.JsonEditableView
import com.bytedance.ies.jsoneditor.internal.ui.JsonInlineEditView
import com.bytedance.ies.jsoneditor.ui.NodeActionType
import com.google.gson.JsonElement

/**
 * Although the holder is generic in T, it passes JsonEditableView to its base, so getItemView
 * returns that type rather than T.
 */
class JsonUnexpandableViewHolder<T : JsonEditableView>(
    private val context: Context,
    view: T,
    jsonAdapter: JsonAdapter
) : JsonViewHolder<JsonEditableView>(view, jsonAdapter),
    NodeBindListener,
    EditListener {
    init {
        getItemView().apply {
            setEditListener(this@JsonUnexpandableViewHolder)
            setListener(this@JsonUnexpandableViewHolder)
        }
    }

    override fun bindNode(node: JsonNode, indent: Int) {
        getItemView().apply {
            setIndent(indent)
            bind(node)
        }
    }

    override fun onNodeAction(node: JsonNode, type: NodeActionType) {
        // ADD_SIBLING and every other action type fall through and do nothing here.
        when (type) {
            NodeActionType.DELETE -> jsonAdapter.removeNode(node)
            NodeActionType.UPDATE -> jsonAdapter.updateNode(node as TreeNode<JsonElement?>)
            else -> Unit
        }
    }

    override fun isKeyUnique(key: String): Boolean {
        val node = jsonNode
        val parent = node.parent ?: return true
        // A key clashes only with another sibling's key. The parent's children list must be
        // non-null here, because the !! assertion throws otherwise.
        return parent.children!!.map { it as JsonNode }
            .filter { it != node && it.key == key }.isEmpty()
    }

    companion object {}

    override fun hasFocus(): Boolean {
        // 组合的View在itemview itemview.isFocused为false
        val itemView = getItemView()
        // The key field is checked first, before the type-specific value editor.
        if (itemView.keyView.isFocused) {
            return true
        }
        return when (itemView) {
            is JsonInlineEditView -> {
                val edit = itemView as JsonInlineEditView
                edit.inlineEditText.isFocused
            }

            is JsonEditTextView -> {
                val edit = itemView as JsonEditTextView
                edit.editText.isFocused
            }

            else -> {
                // A view of any other JsonEditableView type reports focus only when its key field
                // has it.
                false
            }
        }
    }
}
