package com.bytedance.ies.jsoneditor.internal.ui

import android.content.Context
import android.text.InputType
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

/** Leaf row whose value is edited in a single-line field. */
abstract class JsonInlineEditView(context: Context) : JsonEditableView(context) {
    val inlineEditText = AppCompatEditText(context)

    init {
        inlineEditText.setSingleLine()
        setValueView(inlineEditText)
    }

    override fun bindValue(value: JsonElement) = inlineEditText.setText(value.asString)

    override fun setValueEditable(editable: Boolean) {
        inlineEditText.isEnabled = editable
    }
}

/** Leaf row whose value is edited in a multi-line field. */
abstract class JsonEditTextView(context: Context) : JsonEditableView(context) {
    val editText = AppCompatEditText(context)

    init {
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        setValueView(editText)
    }

    override fun bindValue(value: JsonElement) = editText.setText(value.asString)

    override fun setValueEditable(editable: Boolean) {
        editText.isEnabled = editable
    }
}

/** A null value: shows "null", nothing to edit. */
class JsonNullView(context: Context) : JsonEditableView(context) {
    init {
        setValueView(AppCompatTextView(context).apply { text = "null" })
    }

    override fun bindValue(value: JsonElement) {}

    override fun setValueEditable(editable: Boolean) {}
}

/** A boolean value as a check box. */
class JsonBooleanView(context: Context) : JsonEditableView(context) {
    private val checkBox = AppCompatCheckBox(context)

    init {
        checkBox.setOnCheckedChangeListener { _, checked -> updateValue(JsonPrimitive(checked)) }
        setValueView(checkBox)
    }

    override fun bindValue(value: JsonElement) {
        checkBox.isChecked = value.asBoolean
    }

    override fun setValueEditable(editable: Boolean) {
        checkBox.isEnabled = editable
    }
}

/** A number value; text that is no number is marked and not taken. */
class JsonNumberView(context: Context) : JsonInlineEditView(context) {
    init {
        inlineEditText.inputType = InputType.TYPE_CLASS_NUMBER or
            InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        watchText(inlineEditText) { text -> text.toBigDecimalOrNull()?.let { JsonPrimitive(it) } }
    }
}

/** A string value. */
class JsonStringView(context: Context) : JsonEditTextView(context) {
    init {
        watchText(editText) { text -> JsonPrimitive(text) }
    }
}
