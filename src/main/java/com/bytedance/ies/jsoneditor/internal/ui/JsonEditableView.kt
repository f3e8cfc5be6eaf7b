package com.bytedance.ies.jsoneditor.internal.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.ies.jsoneditor.internal.dragging.DragStateResettable
import com.bytedance.ies.jsoneditor.internal.dragging.EditListener
import com.bytedance.ies.jsoneditor.internal.dragging.NodeBindListener
import com.bytedance.ies.jsoneditor.internal.model.JsonNode
import com.bytedance.ies.jsoneditor.ui.JsonItemView
import com.bytedance.ies.jsoneditor.ui.NodeActionType
import com.bytedance.writer_assistant_flutter.R
import com.google.gson.JsonElement

/**
 * Row of a leaf value (null, boolean, number or string): indent, key, the value view that the
 * subclass puts into the value slot, a delete button and a drag handle. In edit mode the key (of
 * an object member) and the value can be changed in place; they are written into the node as
 * they are typed.
 */
abstract class JsonEditableView(context: Context) : LinearLayout(context),
    JsonItemView<JsonEditableView>, View.OnClickListener, View.OnTouchListener {

    protected lateinit var node: JsonNode
    private var listener: NodeBindListener? = null
    private var editListener: EditListener? = null
    private var touchCallback: DragStateResettable? = null
    private var editable = false
    /** True while bind fills the fields, so the watchers do not write back. */
    protected var binding = false
    /** Value fields watched by [watchText]; bind clears their errors. */
    private val watchedEdits = mutableListOf<EditText>()

    val keyView: AppCompatEditText

    init {
        inflate(context, R.layout.jsoneditor_leaf_view, this)
        layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        keyView = findViewById(R.id.editTextLeafKey)
        keyView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = onKeyTyped(s.toString())
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<AppCompatImageView>(R.id.buttonLeafDelete).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.buttonLeafDrag).setOnTouchListener(this)
    }

    /** Puts the subclass's value view into the row. */
    protected fun setValueView(view: View) {
        findViewById<FrameLayout>(R.id.leafValue).addView(view)
    }

    protected abstract fun bindValue(value: JsonElement)

    protected abstract fun setValueEditable(editable: Boolean)

    /** Writes a value typed by the user into the node. */
    protected fun updateValue(value: JsonElement) {
        if (!binding) node.value = value
    }

    /** Calls [parse] on every edit of [edit]; a null result marks the text as invalid. */
    protected fun watchText(edit: EditText, parse: (String) -> JsonElement?) {
        watchedEdits.add(edit)
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (binding) return
                val value = parse(s.toString())
                if (value == null) {
                    edit.error = "Invalid value"
                } else {
                    edit.error = null
                    updateValue(value)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun onKeyTyped(key: String) {
        if (binding || node.key == null) return
        when {
            key.isEmpty() -> keyView.error = "Key can not be empty"
            editListener?.isKeyUnique(key) == false -> keyView.error = "Duplicate key"
            else -> {
                keyView.error = null
                node.key = key
            }
        }
    }

    fun setEditListener(editListener: EditListener?) {
        this.editListener = editListener
    }

    override fun setListener(listener: NodeBindListener?) {
        this.listener = listener
    }

    override fun setTouchCallback(listener: DragStateResettable) {
        this.touchCallback = listener
    }

    override fun bind(node: JsonNode) {
        this.node = node
        binding = true
        keyView.setText(node.key ?: node.label)
        keyView.error = null
        watchedEdits.forEach { it.error = null }
        bindValue(node.value)
        binding = false
        setEditable(editable)
    }

    override fun setIndent(indent: Int) {
        findViewById<Space>(R.id.leafSpacer).layoutParams.width =
            (resources.displayMetrics.scaledDensity * indent * 16f).toInt()
        findViewById<Space>(R.id.leafSpacer).requestLayout()
    }

    override fun setEditable(editable: Boolean) {
        this.editable = editable
        if (!::node.isInitialized) return
        keyView.isEnabled = editable && node.key != null
        val buttons = if (editable) View.VISIBLE else View.GONE
        findViewById<AppCompatImageView>(R.id.buttonLeafDelete).visibility = buttons
        findViewById<AppCompatImageView>(R.id.buttonLeafDrag).visibility = buttons
        setValueEditable(editable)
    }

    override fun refreshIndex() {
        if (node.key == null && node.parent != null) {
            binding = true
            keyView.setText(node.label)
            binding = false
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.buttonLeafDelete) {
            listener?.onNodeAction(node, NodeActionType.DELETE)
            detach(node)
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            touchCallback?.startDrag()
        }
        return false
    }
}
