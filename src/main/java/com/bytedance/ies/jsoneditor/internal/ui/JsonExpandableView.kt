/*
 * Draws one row of a tree editor for a JSON object or array node, inside a RecyclerView, and
 * reacts to its add, delete, edit and drag buttons. bind stores the node and builds the label, and
 * it must run before setEditable, refreshIndex, setExpanded, toggle or any button click, because
 * they all read that node. The expanded and editable flags together decide which buttons show,
 * through updateButtons. The add, edit and delete buttons open AlertDialogs whose OK handlers get
 * this view and can read the node and listener back through boundNode and nodeListener.
 */
package com.bytedance.ies.jsoneditor.internal.ui

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.ies.jsoneditor.internal.dragging.DragStateResettable
import com.bytedance.ies.jsoneditor.internal.dragging.EditListener
import com.bytedance.ies.jsoneditor.internal.model.JsonNode
import com.bytedance.ies.jsoneditor.internal.dragging.NodeBindListener
import com.bytedance.ies.jsoneditor.ui.Expandable
import com.bytedance.ies.jsoneditor.ui.ViewHierarchy
import com.bytedance.writer_assistant_flutter.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class JsonExpandableView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), Expandable<JsonExpandableView>, View.OnClickListener, View.OnTouchListener {

	/**
	 * Set only by bind; reading it earlier throws UninitializedPropertyAccessException.
	 */
	private lateinit var node: JsonNode
	private var expanded = false
	private var editable = false
	private var listener: NodeBindListener? = null
	private var editListener: EditListener? = null
	private var touchCallback: DragStateResettable? = null

	init {
		// Inflates the row layout into this view and wires the buttons; the label reads "object"
		// until bind replaces it.
		inflate(context, R.layout.json_expandable_view, this)
		layoutParams = RecyclerView.LayoutParams(
			RecyclerView.LayoutParams.WRAP_CONTENT,
			RecyclerView.LayoutParams.WRAP_CONTENT
		)

		setIndent(0)
		findViewById<AppCompatImageView>(R.id.buttonAdd).setOnClickListener(this)
		findViewById<AppCompatImageView>(R.id.buttonDelete).setOnClickListener(this)
		findViewById<AppCompatImageView>(R.id.buttonEdit).setOnClickListener(this)
		findViewById<AppCompatImageView>(R.id.buttonDrag).setOnTouchListener(this)
		findViewById<AppCompatTextView>(R.id.textViewKey).text = "object"
	}

	private fun updateButtons() {
		// When editable, the drag handle shows only for a collapsed node that has a parent;
		// otherwise it is INVISIBLE, keeping its space, and when not editable it is GONE.
		findViewById<AppCompatImageView>(R.id.buttonDrag).visibility =
			if (!editable) View.GONE
			else if (node.treeNode != null && !expanded) View.VISIBLE else View.INVISIBLE

		findViewById<AppCompatImageView>(R.id.buttonEdit).visibility =
			if (editable && !expanded) View.VISIBLE else View.GONE
	}

	private fun getParentView(): JsonExpandableView {
		// The as-cast throws if the hierarchy returns anything other than a JsonExpandableView.
		return ViewHierarchy.parentOf(this) as JsonExpandableView
	}

	override fun setTouchCallback(listener: DragStateResettable) {
		this.touchCallback = listener
	}

	override fun setListener(listener: NodeBindListener?) {
		this.listener = listener
	}

	/** The bound node, for the dialog listeners. */
	internal fun boundNode(): JsonNode = node

	internal fun nodeListener(): NodeBindListener? = listener

	fun setEditListener(editListener: EditListener?) {
		this.editListener = editListener
	}

	override fun bind(node: JsonNode) {
		// Only objects and arrays can be expanded, so any other value is rejected before the node
		// is stored.
		if (node.value !is JsonObject &&
			node.value !is JsonArray
			) {
			throw IllegalArgumentException("only JsonObject and JsonArray is expandable!")
		}
		this.node = node

		val ssb = SpannableStringBuilder()
		// add key or index
		if (node.key == null) {
			ssb.append(
				when {
					// A node without a key inside an array is labelled with its position among its
					// parent's children, for example 3; any other key-less node uses its label.
					// Both are drawn gray.
					node.treeNode?.value?.isJsonArray == true -> node.treeNode!!.children!!.indexOf(node).toString()
					else -> node.label
				},
				ForegroundColorSpan(0xFF808080.toInt()),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		} else {
			ssb.append(
				node.key!!,
				ForegroundColorSpan(Color.BLACK),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}

		// add elements size desc
		ssb.append(" ")
		// The count is the number of entries for an object or elements for an array, so an object
		// with two entries shows {2}.
		val desc = if (node.value is JsonObject) {
			"{" + (node.value as JsonObject).entrySet().size + "}"
		} else {
			"[" + (node.value as JsonArray).size() + "]"
		}

		ssb.append(desc)
		// The span covers only the count. For "name [5]", the builder is 8 long and desc is 3
		// long, so the span runs from 5 to 8.
		ssb.setSpan(
			ForegroundColorSpan(Color.BLACK),
			ssb.length - desc.length,
			ssb.length,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		)
		findViewById<AppCompatTextView>(R.id.textViewKey).text = ssb
	}

	override fun setExpanded(expanded: Boolean) {
		this.expanded = expanded

		findViewById<TriangleView>(R.id.triangleView).setState(
			if (expanded) 2 else 1,
			false
		)

		updateButtons()
	}

	fun isExpanded(): Boolean {
		return expanded
	}

	override fun setIndent(indent: Int) {
		// The vertical and right padding of 2dp goes on the view from getParentView; at density
		// 2.0 that is 4 px.
		val displayMetrics = getParentView().context.resources.displayMetrics
		// 2dp padding top/right/bottom
		getParentView().setPadding(
			0,
			(displayMetrics.density * 2f).toInt(),
			(displayMetrics.density * 2f).toInt(),
			(displayMetrics.density * 2f).toInt()
		)

		// 16sp per indent level
		findViewById<Space>(R.id.spacer).layoutParams.width =
			(displayMetrics.scaledDensity * indent * 16f).toInt()
		// The spacer is 16sp wide per indent level, so indent 3 at scaledDensity 2.0 gives 96 px,
		// cut to an Int.
		findViewById<Space>(R.id.spacer).requestLayout()
	}

	fun toggle() {
		expanded = !expanded
		// Same state values as setExpanded, but true is passed as the second argument where
		// setExpanded passes false.
		findViewById<TriangleView>(R.id.triangleView).setState(
			if (expanded) 2 else 1,
			true
		)

		updateButtons()
	}

	override fun setEditable(editable: Boolean) {
		this.editable = editable

		if (editable) {
			findViewById<AppCompatImageView>(R.id.buttonAdd).visibility = View.VISIBLE
			// A node with no treeNode (no parent) gets no delete button, while the add button
			// shows whenever the view is editable.
			findViewById<AppCompatImageView>(R.id.buttonDelete).visibility =
				if (node.treeNode != null) View.VISIBLE else View.GONE
		} else {
			findViewById<AppCompatImageView>(R.id.buttonAdd).visibility = View.GONE
			findViewById<AppCompatImageView>(R.id.buttonDelete).visibility = View.GONE
		}

		updateButtons()
	}

	override fun refreshIndex() {
		// Only children of arrays are relabelled; the new text is just the index, without the size
		// suffix that bind writes.
		if (!node.treeNode!!.value.isJsonArray) return

		val ssb = SpannableStringBuilder()
		ssb.append(
			node.treeNode!!.children!!.indexOf(node).toString(),
			ForegroundColorSpan(0xFF808080.toInt()),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		)
		findViewById<AppCompatTextView>(R.id.textViewKey).text = ssb
	}

	override fun onClick(v: View?) {
		when {
			// toggle expand/collapse
			v == findViewById<TriangleView>(R.id.triangleView) ||
			v == findViewById<AppCompatTextView>(R.id.textViewKey) -> toggle()

			// add key/value
			v == findViewById<AppCompatImageView>(R.id.buttonAdd) -> {
				val builder = AlertDialog.Builder(context)
				val editDialogView = JsonEditDialogView(builder.context)
				// the new child's key must not be one of this node's children's
				editDialogView.setKeyValidator { key -> node.children!!.none { (it as JsonNode).key == key } }
				if (node.value.isJsonArray) {
					// Array children take no key, so the key inputs are hidden; for objects the
					// key field starts empty.
					editDialogView.hideKeyViews(2)
				} else {
					editDialogView.setKey("")
				}
				builder.setTitle(node.key ?: node.label)
				builder.setView(editDialogView)
				builder.setNegativeButton("Cancel", null)
				builder.setPositiveButton("OK", AddNodeListener(editDialogView, this))
				builder.show()
			}

			// delete key/value
			v == findViewById<AppCompatImageView>(R.id.buttonDelete) -> {
				val builder = AlertDialog.Builder(context)
				builder.setTitle("Delete Node")
				// The prompt repeats the row's current label, count included.
				builder.setMessage("Do you want to delete ${findViewById<AppCompatTextView>(R.id.textViewKey).text}?")
				builder.setNegativeButton("No", null)
				builder.setPositiveButton("Yes", DeleteNodeListener(this))
				builder.show()
			}

			// edit key/value
			v == findViewById<AppCompatImageView>(R.id.buttonEdit) -> {
				val builder = AlertDialog.Builder(context)
				val editDialogView = JsonEditDialogView(builder.context)
				// For editing, the edit listener checks the key instead of the sibling-uniqueness
				// lambda used when adding.
				editDialogView.setKeyValidator(editListener)
				editDialogView.setKey(node.key)
				editDialogView.setJsonValue(node.value)
				builder.setTitle(node.key ?: node.label)
				builder.setView(editDialogView)
				builder.setNegativeButton("Cancel", null)
				builder.setPositiveButton("OK", EditNodeListener(editDialogView, this))
				builder.show()
			}
		}
	}

	override fun onTouch(v: View?, event: MotionEvent?): Boolean {
		// Pressing the drag handle asks the callback to start a drag. Returning false leaves the
		// event unconsumed.
		if (event?.action == MotionEvent.ACTION_DOWN) {
			touchCallback?.startDrag()
		}
		return false
	}
}
