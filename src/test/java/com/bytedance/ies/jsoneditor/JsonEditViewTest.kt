package com.bytedance.ies.jsoneditor

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.ies.jsoneditor.internal.ui.JsonEditDialogView
import com.bytedance.ies.jsoneditor.internal.ui.JsonExpandableView
import com.bytedance.ies.jsoneditor.internal.util.JsonItemTouchHelperCallback
import com.bytedance.ies.jsoneditor.ui.JsonEditView
import com.bytedance.ies.jsoneditor.ui.JsonRecyclerView
import com.bytedance.writer_assistant_flutter.R
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class JsonEditViewTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val editView = JsonEditView(activity).also {
        activity.setContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
    private val recycler get() = editView.findCachedView(R.id.recyclerViewJson) as JsonRecyclerView
    private val adapter get() = recycler.adapter as JsonAdapter

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun row(position: Int): View = recycler.findViewHolderForAdapterPosition(position)!!.itemView

    private fun json() = recycler.json.toString()

    private fun findDialogView(view: View): JsonEditDialogView? {
        if (view is JsonEditDialogView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findDialogView(view.getChildAt(i))?.let { return it }
        return null
    }

    /** Clicks a row button that opens a node dialog, types the key, and presses OK. */
    private fun dialog(button: View, key: String?) {
        button.performClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        if (key != null) {
            val dialogView = findDialogView(dialog.window!!.decorView)!!
            dialogView.findViewById<EditText>(R.id.editTextKey).setText(key)
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun editsTheTreeAndShowsItAsText() {
        editView.setJson(JsonParser.parseString("""{"a":1,"list":[true,"x"]}"""))
        val text = editView.findCachedView(R.id.editTextJson) as EditText
        assertEquals("{\n  \"a\": 1,\n  \"list\": [\n    true,\n    \"x\"\n  ]\n}", text.text.toString())

        editView.findCachedView(R.id.buttonSwitchTextMode).performClick()
        assertFalse(editView.isTextMode)
        idle()
        row(0).performClick()
        idle()
        assertEquals(3, adapter.itemCount)
        editView.findCachedView(R.id.buttonSwitchEditMode).performClick()
        idle()
        assertTrue(recycler.isEditMode)

        val root = row(0) as JsonExpandableView
        dialog(root.findViewById(R.id.buttonAdd), "b")
        assertEquals("""{"a":1,"list":[true,"x"],"b":null}""", json())
        assertEquals(4, adapter.itemCount)

        dialog(root.findViewById(R.id.buttonAdd), "a")
        assertEquals("""{"a":1,"list":[true,"x"],"b":null}""", json())

        val callback = JsonItemTouchHelperCallback(adapter)
        val from = recycler.findViewHolderForAdapterPosition(3)!!
        val to = recycler.findViewHolderForAdapterPosition(1)!!
        assertTrue(callback.canDropOver(recycler, from, to))
        callback.onMove(recycler, from, to)
        idle()
        assertEquals("""{"b":null,"a":1,"list":[true,"x"]}""", json())

        dialog(row(3).findViewById(R.id.buttonEdit), "items")
        assertEquals("""{"b":null,"a":1,"items":[true,"x"]}""", json())

        row(2).findViewById<View>(R.id.buttonLeafDelete).performClick()
        idle()
        dialog(row(2).findViewById(R.id.buttonDelete), null)
        assertEquals("""{"b":null}""", json())
        assertEquals(2, adapter.itemCount)
        row(0).performClick()
        idle()
        row(0).performClick()
        idle()
        assertEquals(2, adapter.itemCount)

        editView.findCachedView(R.id.buttonSwitchTextMode).performClick()
        assertTrue(editView.isTextMode)
        assertEquals("{\n  \"b\": null\n}", text.text.toString())
    }

    @Test
    fun draggingARowDownPastAnExpandedSiblingKeepsItAfterThatSibling() {
        editView.setJson(JsonParser.parseString("""{"a":1,"list":[true,"x"],"c":2}"""))
        editView.findCachedView(R.id.buttonSwitchTextMode).performClick()
        idle()
        row(0).performClick()
        idle()
        row(2).performClick()
        idle()
        val callback = JsonItemTouchHelperCallback(adapter)
        // one drag: "a" over "list", then over the last row of its members
        for ((from, to) in listOf(1 to 2, 2 to 4)) {
            val dragged = recycler.findViewHolderForAdapterPosition(from)!!
            val target = recycler.findViewHolderForAdapterPosition(to)!!
            assertTrue(callback.canDropOver(recycler, dragged, target))
            callback.onMove(recycler, dragged, target)
            idle()
        }
        assertEquals("""{"list":[true,"x"],"a":1,"c":2}""", json())
    }

    @Test
    fun renamingAnObjectToASiblingsKeyIsRefusedAndToAFreshKeyKeepsItsMembers() {
        editView.setJson(JsonParser.parseString("""{"o1":{"k":1,"m":"x"},"title":"bar"}"""))
        editView.findCachedView(R.id.buttonSwitchTextMode).performClick()
        idle()
        row(0).performClick()
        editView.findCachedView(R.id.buttonSwitchEditMode).performClick()
        idle()
        dialog(row(1).findViewById(R.id.buttonEdit), "title")
        assertEquals("Duplicate key", findDialogView(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)!!
            .findViewById<EditText>(R.id.editTextKey).error)
        assertEquals("""{"o1":{"k":1,"m":"x"},"title":"bar"}""", json())
        dialog(row(1).findViewById(R.id.buttonEdit), "zz")
        assertEquals("""{"zz":{"k":1,"m":"x"},"title":"bar"}""", json())
    }

    @Test
    fun unparsableTextStaysAndLockDisablesBothViews() {
        val text = editView.findCachedView(R.id.editTextJson) as EditText
        text.setText("{\"a\":")
        editView.findCachedView(R.id.buttonSwitchTextMode).performClick()
        assertTrue(editView.isTextMode)
        assertEquals("{\"a\":", text.text.toString())

        editView.isEnabled = false
        assertFalse(text.isEnabled)
        assertFalse(recycler.isEnabled)
        assertEquals(View.GONE, editView.findCachedView(R.id.buttonSwitchTextMode).visibility)
    }
}
