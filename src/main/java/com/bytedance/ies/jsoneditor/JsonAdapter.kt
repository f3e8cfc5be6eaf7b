package com.bytedance.ies.jsoneditor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.ies.jsoneditor.internal.model.JsonNode
import com.bytedance.ies.jsoneditor.internal.treeview.NodeAdapter
import com.bytedance.ies.jsoneditor.internal.treeview.TreeNode
import com.bytedance.ies.jsoneditor.internal.ui.JsonBooleanView
import com.bytedance.ies.jsoneditor.internal.ui.JsonNullView
import com.bytedance.ies.jsoneditor.internal.ui.JsonNumberView
import com.bytedance.ies.jsoneditor.internal.ui.JsonStringView
import com.bytedance.ies.jsoneditor.internal.viewholder.JsonExpandableViewHolder
import com.bytedance.ies.jsoneditor.internal.viewholder.JsonUnexpandableViewHolder
import com.bytedance.ies.jsoneditor.internal.viewholder.JsonViewHolder
import com.bytedance.ies.jsoneditor.ui.JsonItemView
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * @see NodeAdapter
 * @see JsonViewHolder
 *
 * @constructor Create an empty adapter without any data.
 */
open class JsonAdapter : NodeAdapter<JsonElement>(JsonNode(null, JsonNull.INSTANCE)) {

    /**
     * Whether the JSON element view can be edited.
     */
    var editable = false
        set(value) {
            field = value
            // Rebinds every row so each item view gets the new flag in onBindViewHolder.
            notifyDataSetChanged()
        }

    /**
     * Whether rows may be edited at all; edit mode takes effect only while this is set.
     */
    var editEnabled = false

    final override fun removeNode(node: TreeNode<JsonElement>) {
        // Position is read before super removes the node from the list.
        val removedFrom = indexOfNode(node)
        super.removeNode(node)
        if (node.parent?.value?.isJsonArray == true) {
            // Array elements after the removed one change their index, so rebind them.
            val siblings = node.parent!!.children!!
            val removedCount = siblings.size - siblings.indexOf(node) - 1
            notifyItemRangeChanged(removedFrom, removedCount)
        }
    }

    /**
     * Add a [JsonElement] to [rootSource] as the only data source.
     *
     * @see rootSource
     * @param value The JSON element to be displayed.
     */
    fun addElement(value: JsonElement) {
        // Replaces any earlier root, so only this element is shown.
        setRootSource(JsonNode(null, value))
    }

    final override fun moveNode(from: Int, to: Int): Boolean {
        // A move onto the same position counts as success and changes nothing.
        if (from == to) return true
        // Must be read before super.moveNode; after the move, position from holds another node.
        val nodeFrom = getNodeAt(from)
        val hasParentArray = nodeFrom.parent!!.value.isJsonArray
        if (!super.moveNode(from, to)) return false
        if (!hasParentArray) return true

        // Array elements between the two positions change their index, so refresh their views.
        val range = if (from < to) (from..to) else (to..from)
        // Inclusive range, e.g. from 5 to 2 refreshes rows 2 to 5. Off-screen rows have no view
        // here and are skipped.
        for (i in range) {
            (recyclerView?.layoutManager?.findViewByPosition(i) as? JsonItemView<*>)?.refresh()
        }
        return true
    }

    /**
     * Get the JSON data source.
     *
     * @return The JSON data source.
     */
    fun getJson(): JsonElement {
        // Move focus back to the list before reading the data.
        recyclerView?.requestFocus()
        // The constructor and addElement both set a JsonNode root, which this cast depends on.
        return (rootSource as JsonNode).json
    }

    override fun getItemViewType(position: Int): Int {
        val type = when (val element = getNodeAt(position).value) {
            is JsonNull -> JsonType.Null
            is JsonPrimitive -> when {
                element.isBoolean -> JsonType.Boolean
                element.isNumber -> JsonType.Number
                element.isString -> JsonType.String
                else -> TODO()
            }
            is JsonArray -> JsonType.Array
            is JsonObject -> JsonType.Object
            else -> TODO()
        }
        // onCreateViewHolder turns this back into JsonType with values()[viewType].
        return type.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as JsonViewHolder<*>
        val node = getNodeAt(position) as JsonNode
        val editable = editable && editEnabled
        viewHolder.jsonNode = node
        viewHolder.bindNode(node, getDepth(position))
        viewHolder.getItemView().setEditable(editable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type = JsonType.values()[viewType]
        val viewHolder = when (type) {
            // Arrays and objects get an expandable holder; every other type gets a leaf view.
            JsonType.Array, JsonType.Object -> {
                JsonExpandableViewHolder(
                    parent.context,
                    this
                )
            }
            else -> {
                val context = parent.context
                val itemView = when (type) {
                    JsonType.Null -> JsonNullView(context)
                    JsonType.Boolean -> JsonBooleanView(context)
                    JsonType.Number -> JsonNumberView(context)
                    JsonType.String -> JsonStringView(context)
                    else -> throw IllegalArgumentException("type must be JsonPrimitive!")
                }
                JsonUnexpandableViewHolder(
                    context,
                    itemView,
                    this
                )
            }
        }
        return viewHolder
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        // Move focus back to the list when a focused holder is detached.
        if (holder is JsonViewHolder<*> && holder.hasFocus()) {
            recyclerView?.requestFocus()
        }
    }
}
