package com.bytedance.ies.jsoneditor.internal.model

import com.bytedance.ies.jsoneditor.internal.treeview.TreeNode
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * One JSON value in the editor tree. Objects and arrays hold their members as child nodes (an
 * object member keeps its key); [json] rebuilds the element from the tree, so edits, inserts,
 * removals and moves of child nodes show in it.
 */
class JsonNode(parent: JsonNode?, value: JsonElement, var key: String? = null) :
    TreeNode<JsonElement>(parent, value) {

    private var element: JsonElement = value

    init {
        children = buildChildren(value)
    }

    /**
     * A container reads back as the JSON rebuilt from its children. Setting a value replaces the
     * children with the new value's members.
     */
    override var value: JsonElement
        get() = if (children != null) json else element
        set(value) {
            element = value
            children = buildChildren(value)
        }

    /** The parent node; the views name it treeNode. */
    val treeNode: JsonNode?
        get() = parent as JsonNode?

    /** The text shown for a node without a key: its index in an array, otherwise "root". */
    val label: String
        get() {
            val p = parent ?: return "root"
            return if (p.children != null && (p as JsonNode).element.isJsonArray) {
                p.children!!.indexOf(this).toString()
            } else {
                key ?: ""
            }
        }

    val json: JsonElement
        get() = when (element) {
            is JsonObject -> JsonObject().also { obj ->
                children!!.forEach { obj.add((it as JsonNode).key, it.json) }
            }
            is JsonArray -> JsonArray().also { arr ->
                children!!.forEach { arr.add((it as JsonNode).json) }
            }
            else -> element
        }

    /** The root cannot be moved or deleted. */
    fun isFixed(): Boolean = parent == null

    private fun buildChildren(value: JsonElement): MutableList<TreeNode<JsonElement>>? = when (value) {
        is JsonObject -> value.entrySet().mapTo(mutableListOf()) { JsonNode(this, it.value, it.key) }
        is JsonArray -> value.mapTo(mutableListOf()) { JsonNode(this, it) }
        else -> null
    }
}
