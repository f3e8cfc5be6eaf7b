/*
 * Base holder for JSON rows. It hands itself to the item view as the touch callback and turns
 * dragging on or off by changing the row's background and elevation. Subclasses supply node
 * binding and the focus check.
 */
package com.bytedance.ies.jsoneditor.internal.viewholder

import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.ies.jsoneditor.JsonAdapter
import com.bytedance.ies.jsoneditor.internal.dragging.DragStateResettable
import com.bytedance.ies.jsoneditor.internal.model.JsonNode
import com.bytedance.ies.jsoneditor.ui.JsonItemView
import com.bytedance.ies.jsoneditor.ui.JsonRecyclerView

abstract class JsonViewHolder<T>(itemview: T, val jsonAdapter: JsonAdapter) :
    RecyclerView.ViewHolder(itemview),
    DragStateResettable where T : View, T : JsonItemView<T> {
    /**
     * Must be assigned before subclasses read it, for example in isKeyUnique. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var jsonNode: JsonNode

    init {
        itemview.setTouchCallback(this)
    }

    override fun clearDrag() {
        itemView.setBackgroundColor(Color.TRANSPARENT)
        // translationZ exists only from API 21, so older devices just have the background reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemView.translationZ = 0f
        }
    }

    abstract fun bindNode(node: JsonNode, indent: Int)
    abstract fun hasFocus(): Boolean

    override fun startDrag() {
        // Without a JsonRecyclerView nothing is changed, so no highlight is left for clearDrag to
        // undo.
        val jsonRecyclerView = jsonAdapter.recyclerView as? JsonRecyclerView ?: return
        itemView.setBackgroundColor(Color.WHITE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemView.translationZ = 10f
        }
        jsonRecyclerView.itemTouchHelper.startDrag(this)
    }

    fun getItemView() = itemView as T
}
