/*
 * Builds one JSON node from a form that has a key field, a type spinner, and a value field or
 * checkbox, and checks the key as it is typed. Callers pass in the starting node through
 * setJsonValue and setKey. The spinner callback then shows the value control for the chosen type,
 * filled in from the stored node. buildJsonElement reads the spinner position and the controls
 * back into a new Gson element. The key check runs on every change to the key text and stores its
 * result in keyValid. Views are looked up once by id and then kept in a map.
 */
package com.bytedance.ies.jsoneditor.internal.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.ies.jsoneditor.internal.dragging.EditListener;
import com.bytedance.writer_assistant_flutter.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.HashMap;

public final class JsonEditDialogView extends ConstraintLayout implements
    TextWatcher,
    AdapterView.OnItemSelectedListener {

  /**
   * Optional; when it is null, any key that is not empty counts as valid.
   */
  private EditListener keyValidator;
  /**
   * Node given by setJsonValue, or null until it is set; onItemSelected reads it to fill in the
   * value controls for the chosen type.
   */
  private JsonElement jsonValue;
  // 2 means the node has no key
  private int keyMode;
  /**
   * Starts false and changes only in validateKey, so it stays false until a key has been checked
   * at least once.
   */
  private boolean keyValid;
  /**
   * Created on first use by findCachedView; maps each view id to the view found for it.
   */
  private HashMap viewCache;

  private JsonEditDialogView(Context context, AttributeSet attributeSet, int i2) {
    super(context, attributeSet, i2);
    ConstraintLayout.inflate(context, R.layout.json_node_edit_view, this);
    ((Spinner) findCachedView(R.id.spinnerJsonType)).setSelection(2);
    Spinner spinner = (Spinner) findCachedView(R.id.spinnerJsonType);
    spinner.setOnItemSelectedListener(this);
    ((AppCompatEditText) findCachedView(R.id.editTextKey)).addTextChangedListener(this);
  }

  public JsonEditDialogView(Context context) {
    this(context, null, 0);
  }

  public JsonEditDialogView(Context context, AttributeSet attributeSet, int i2, int i3) {
    this(context, null, 0);
  }

  /**
   * Calls findViewById once per id and reuses the result; a lookup that finds nothing stores null,
   * so that id is searched again on the next call.
   */
  private View findCachedView(int i2) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View) this.viewCache.get(i2);
    if (view == null) {
      view = findViewById(i2);
      this.viewCache.put(i2, view);
    }
    return view;
  }

  /**
   * Sets both the error shown on the key field and keyValid. Empty text fails first. Otherwise the
   * validator, when there is one, must report the key as unique: for example, typing "a" when
   * isKeyUnique("a") returns false shows "Duplicate key" and sets keyValid to false.
   */
  private final void validateKey(String str) {
    if (str.length() == 0) {
      AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(R.id.editTextKey);
      appCompatEditText.setError("Key can not be empty");
      this.keyValid = false;
      return;
    } else {
      EditListener editListener = this.keyValidator;
      if (editListener == null || editListener == null || editListener.isKeyUnique(str)) {
        AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(R.id.editTextKey);
        appCompatEditText.setError(null);
        this.keyValid = true;
        return;
      } else {
        AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(R.id.editTextKey);
        appCompatEditText.setError("Duplicate key");
        this.keyValid = false;
        return;
      }
    }
  }

  public final String getKey() {
    // Only hideKeyViews sets keyMode to 2; after that call the key text is ignored and callers get
    // null.
    if (this.keyMode == 2) {
      return null;
    }
    AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(R.id.editTextKey);
    return String.valueOf(appCompatEditText.getText());
  }

  public final void hideKeyViews(int i2) {
    this.keyMode = 2;
    AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(R.id.editTextKey);
    appCompatEditText.setVisibility(4);
    AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedView(R.id.textViewKey);
    appCompatTextView.setVisibility(4);
  }

  public final boolean isKeyValid() {
    return this.keyValid;
  }

  public final void setKeyValidator(EditListener editListener) {
    this.keyValidator = editListener;
  }

  // Spinner positions: 0 object, 1 array, 2 null, 3 string, 4 boolean, 5 number
  public final void setJsonValue(JsonElement jsonElement) {
    // Stored before the spinner moves so that the selection callback can fill in the value
    // controls from this node.
    this.jsonValue = jsonElement;
    Spinner spinner = (Spinner) findCachedView(R.id.spinnerJsonType);
    // The default position 2 covers a null argument, JsonNull, and any primitive that is not a
    // string, boolean or number.
    int i2 = 2;
    if (jsonElement instanceof JsonObject) {
      i2 = 0;
    } else if (jsonElement instanceof JsonArray) {
      i2 = 1;
    } else if (jsonElement instanceof JsonPrimitive) {
      if (((JsonPrimitive) jsonElement).isString()) {
        i2 = 3;
      } else if (((JsonPrimitive) jsonElement).isBoolean()) {
        i2 = 4;
      } else {
        if (((JsonPrimitive) jsonElement).isNumber()) {
          i2 = 5;
        } else {
          i2 = 2;
        }
      }
    }
    // The value controls are updated by onItemSelected, not here.
    spinner.setSelection(i2, false);
  }

  /**
   * A null key clears the field without changing keyMode, so getKey still returns the field text,
   * which is then an empty string. Because setText triggers the text watcher, the new text is
   * checked in both branches, and with null the empty text leaves keyValid false.
   */
  public final void setKey(String str) {
    if (str == null) {
      ((AppCompatEditText) findCachedView(R.id.editTextKey)).setText("");
      AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(R.id.editTextKey);
      appCompatEditText.setVisibility(4);
      return;
    } else {
      ((AppCompatEditText) findCachedView(R.id.editTextKey)).setText(str);
      AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(R.id.editTextKey);
      appCompatEditText.setVisibility(0);
      // Repeats the check the watcher already ran for the same text; the result only differs if
      // the validator's answer changes between the two calls.
      validateKey(str);
      return;
    }
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    // String.valueOf turns a null Editable into the text "null", which passes the empty-key check.
    validateKey(String.valueOf(editable));
  }

  @Override
  public final void beforeTextChanged(CharSequence charSequence, int i2, int i3, int i4) {
  }

  /**
   * Builds a new element from the current spinner position, not from jsonValue. Objects and arrays
   * come back empty, so any children of the node first passed in are not carried over. Returns
   * null for a position outside 0 to 5, for example when nothing is selected.
   */
  public final JsonElement buildJsonElement() {
    Spinner spinner = (Spinner) findCachedView(R.id.spinnerJsonType);
    switch (spinner.getSelectedItemPosition()) {
      case 0:
        return new JsonObject();
      case 1:
        return new JsonArray();
      case 2:
        return JsonNull.INSTANCE;
      case 3:
        AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(R.id.editTextValue);
        return new JsonPrimitive(String.valueOf(appCompatEditText.getText()));
      case 4:
        AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) findCachedView(R.id.checkboxValue);
        // Reads the checkbox, which onItemSelected checks only when the stored node is a boolean
        // true.
        return new JsonPrimitive(Boolean.valueOf(appCompatCheckBox.isChecked()));
      case 5:
        AppCompatEditText appCompatEditText2 = (AppCompatEditText) findCachedView(R.id.editTextValue);
        // Scale is kept, so "1.50" becomes 1.50, not 1.5. Text that is no number, such as "" or
        // "-", gives null, which the dialog listeners refuse.
        try {
          return new JsonPrimitive(new BigDecimal(String.valueOf(appCompatEditText2.getText())));
        } catch (NumberFormatException e) {
          return null;
        }
      default:
        return null;
    }
  }

  @Override
  public final void onItemSelected(AdapterView<?> adapterView, View view, int i2, long j) {
    String valueOf;
    JsonElement jsonElement;

    // Resets the input type first, so only the string and number branches end up with a different
    // input type.
    AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(R.id.editTextValue);
    appCompatEditText.setInputType(1);
    // The object, array and null positions disable the field and show fixed text; buildJsonElement
    // never reads that text back.
    if (i2 == 0) {
      AppCompatEditText appCompatEditText2 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText2.setVisibility(0);
      AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) findCachedView(R.id.checkboxValue);
      appCompatCheckBox.setVisibility(8);
      AppCompatEditText appCompatEditText3 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText3.setEnabled(false);
      ((AppCompatEditText) findCachedView(R.id.editTextValue)).setText("{}");
    } else if (i2 == 1) {
      AppCompatEditText appCompatEditText4 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText4.setVisibility(0);
      AppCompatCheckBox appCompatCheckBox2 = (AppCompatCheckBox) findCachedView(R.id.checkboxValue);
      appCompatCheckBox2.setVisibility(8);
      AppCompatEditText appCompatEditText5 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText5.setEnabled(false);
      ((AppCompatEditText) findCachedView(R.id.editTextValue)).setText("[]");
    } else if (i2 == 2) {
      AppCompatEditText appCompatEditText6 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText6.setVisibility(0);
      AppCompatCheckBox appCompatCheckBox3 = (AppCompatCheckBox) findCachedView(R.id.checkboxValue);
      appCompatCheckBox3.setVisibility(8);
      AppCompatEditText appCompatEditText7 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText7.setEnabled(false);
      ((AppCompatEditText) findCachedView(R.id.editTextValue)).setText("null");
    } else if (i2 == 3) {
      AppCompatEditText appCompatEditText8 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText8.setVisibility(0);
      AppCompatCheckBox appCompatCheckBox4 = (AppCompatCheckBox) findCachedView(R.id.checkboxValue);
      appCompatCheckBox4.setVisibility(8);
      AppCompatEditText appCompatEditText9 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText9.setEnabled(true);
      AppCompatEditText appCompatEditText10 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      // Any primitive fills in as its string form, so a stored number 5 shows "5" and a boolean
      // true shows "true"; a node that is not a primitive leaves the field empty.
      JsonElement jsonElement2 = this.jsonValue;
      if (jsonElement2 instanceof JsonPrimitive) {
        jsonElement = jsonElement2;
      } else {
        jsonElement = null;
      }
      JsonPrimitive jsonPrimitive = (JsonPrimitive) jsonElement;
      if (jsonPrimitive == null) {
        valueOf = "";
      } else {
        valueOf = jsonPrimitive.getAsString();
      }
      appCompatEditText10.setText(valueOf);
      AppCompatEditText appCompatEditText11 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText11.setInputType(131073);
    } else if (i2 == 4) {
      // Sets the visibility of the text field and the checkbox the other way round from the other
      // branches, and leaves the field's enabled state as it was.
      AppCompatEditText appCompatEditText12 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText12.setVisibility(4);
      AppCompatCheckBox appCompatCheckBox5 = (AppCompatCheckBox) findCachedView(R.id.checkboxValue);
      appCompatCheckBox5.setVisibility(0);
      AppCompatCheckBox appCompatCheckBox6 = (AppCompatCheckBox) findCachedView(R.id.checkboxValue);
      JsonElement jsonElement3 = this.jsonValue;
      // Checked only when the stored node is a boolean primitive holding true; a string "true"
      // leaves it unchecked.
      appCompatCheckBox6.setChecked((jsonElement3 instanceof JsonPrimitive) && ((JsonPrimitive) jsonElement3).isBoolean() && ((JsonPrimitive) jsonElement3).getAsBoolean());
    } else if (i2 == 5) {
      AppCompatEditText appCompatEditText13 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText13.setVisibility(0);
      AppCompatCheckBox appCompatCheckBox7 = (AppCompatCheckBox) findCachedView(R.id.checkboxValue);
      appCompatCheckBox7.setVisibility(8);
      AppCompatEditText appCompatEditText14 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText14.setEnabled(true);
      AppCompatEditText appCompatEditText15 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      // Unlike the string branch, only number primitives fill in the field, so a stored string
      // "12" shows an empty field.
      JsonElement jsonElement4 = this.jsonValue;
      if (!(jsonElement4 instanceof JsonPrimitive)) {
        jsonElement4 = null;
      }
      JsonPrimitive jsonPrimitive2 = (JsonPrimitive) jsonElement4;
      String asString = "";
      if (jsonPrimitive2 != null && (jsonPrimitive2.isNumber())) {
        asString = jsonPrimitive2.getAsString();
      }
      appCompatEditText15.setText(asString);
      AppCompatEditText appCompatEditText16 = (AppCompatEditText) findCachedView(R.id.editTextValue);
      appCompatEditText16.setInputType(12290);
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> adapterView) {
    // Gives the same layout as the null type, but clears the text instead of showing fixed text.
    AppCompatEditText appCompatEditText = (AppCompatEditText) findCachedView(R.id.editTextValue);
    appCompatEditText.setVisibility(0);
    AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) findCachedView(R.id.checkboxValue);
    appCompatCheckBox.setVisibility(8);
    AppCompatEditText appCompatEditText2 = (AppCompatEditText) findCachedView(R.id.editTextValue);
    appCompatEditText2.setEnabled(false);
    ((AppCompatEditText) findCachedView(R.id.editTextValue)).setText("");
  }

  @Override
  public final void onTextChanged(CharSequence charSequence, int i2, int i3, int i4) {
  }
}
