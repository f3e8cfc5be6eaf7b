/*
 * Shows one JSON value in one of two editors and converts the content whenever the user switches
 * between them. Text mode edits pretty-printed JSON in an EditText. Tree mode shows the value in a
 * JsonRecyclerView, and a second button there toggles its row edit mode. The textMode field
 * records which editor is active; setJson and the click handler branch on it, and the view starts
 * in text mode. Child views are looked up once through findCachedView, and setEnabled and
 * setLayoutParams pass their effect on to the children.
 */
package com.bytedance.ies.jsoneditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.writer_assistant_flutter.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.HashMap;
import java.util.Objects;

public class JsonEditView extends ConstraintLayout implements View.OnClickListener {
    /**
     * True while the text field is the active editor; it turns false only after the text parses to
     * a non-null value.
     */
    private boolean textMode;
    private final Gson gson;

    // Lazily resolved child views
    private final Lazy lazyTextMode = LazyKt.<AppCompatImageButton>lazy(() -> findViewById(R.id.buttonSwitchTextMode));
    private final Lazy lazyEditMode = LazyKt.<AppCompatImageButton>lazy(() -> findViewById(R.id.buttonSwitchEditMode));

    private final Lazy lazyJson = LazyKt.<AppCompatEditText>lazy(() -> findViewById(R.id.editTextJson));

    private final Lazy lazyScroll = LazyKt.<HorizontalScrollView>lazy(() -> findViewById(R.id.scrollView));


    public JsonEditView(Context context) {
        this(context, null, 0);
    }

    public JsonEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JsonEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Pretty printing gives multi-line text to edit, serializeNulls keeps members whose value
        // is null, and disableHtmlEscaping writes characters such as < and > as typed instead of
        // as unicode escapes.
        this.gson = new GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls()
                .disableHtmlEscaping()
                .create();
        // Children must be inflated before the first findCachedView call. setEditable(true) turns
        // on editing in the tree's adapter, and a cache of 100 views keeps more rows' holders off
        // the recycling pool.
        inflate(context, R.layout.json_edit_view, this);
        ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).setEditable(true);
        ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).setItemViewCacheSize(100);

        (findCachedView(R.id.buttonSwitchTextMode)).setOnClickListener(this);
        (findCachedView(R.id.buttonSwitchEditMode)).setOnClickListener(this);
        // Until the user switches, setJson writes into the text field.
        this.textMode = true;
    }

    /**
     * Maps a view id to its View; it is created on the first lookup.
     */
    private HashMap _$_findViewCache;

    public final View findCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        // A missing entry, or a stored null, triggers findViewById again, and whatever it returns
        // is stored, so a view found later is still picked up.
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    public final Gson getGson() {
        return gson;
    }

    public final void setJson(JsonElement json) {
        // In tree mode a null argument becomes JsonNull.INSTANCE before it reaches the tree.
        if (textMode) {
            ((AppCompatEditText) findCachedView(R.id.editTextJson)).setText(gson.toJson(json));
        } else {
            ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).setJson(json == null ? JsonNull.INSTANCE : json);
        }
    }

    public final boolean isTextMode() {
        return textMode;
    }


    @Override
    public void onClick(View v) {
        if (Objects.equals(v, (AppCompatImageButton) findCachedView(R.id.buttonSwitchTextMode))) {
            // newMode is always the opposite of textMode, so one of the two branches below always
            // runs.
            boolean newMode = !textMode;
            if (newMode != textMode) {
                if (newMode) {
                    textMode = true;
                    // Tree to text: the tree's current value is pretty-printed into the text
                    // field. The row edit button is then hidden because it only applies to the
                    // tree.
                    JsonElement json = ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).getJson();
                    ((AppCompatEditText) findCachedView(R.id.editTextJson)).setText(gson.toJson(json));
                    ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).setVisibility(GONE);
                    ((AppCompatEditText) findCachedView(R.id.editTextJson)).setVisibility(VISIBLE);
                    ((AppCompatImageButton) findCachedView(R.id.buttonSwitchTextMode)).setImageResource(R.drawable.ic_list_mode);
                    ((AppCompatImageButton) findCachedView(R.id.buttonSwitchEditMode)).setVisibility(GONE);
                } else {
                    // Text to tree: if parsing throws or yields null, the method returns with
                    // textMode still true and nothing swapped, so the user stays in text mode with
                    // the text unchanged.
                    JsonElement json = null;
                    try {
                        json = gson.fromJson(String.valueOf(((AppCompatEditText) findCachedView(R.id.editTextJson)).getText()), JsonElement.class);
                    } catch (Exception ignored) {
                    }
                    if (json == null) {
                        return;
                    }
                    textMode = false;
                    ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).setJson(json);
                    ((AppCompatEditText) findCachedView(R.id.editTextJson)).setVisibility(GONE);
                    ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).setVisibility(VISIBLE);
                    ((AppCompatImageButton) findCachedView(R.id.buttonSwitchTextMode)).setImageResource(R.drawable.ic_text_mode);
                    ((AppCompatImageButton) findCachedView(R.id.buttonSwitchEditMode)).setVisibility(VISIBLE);
                }
            }
        } else if (Objects.equals(v, (AppCompatImageButton) findCachedView(R.id.buttonSwitchEditMode))) {
            // The edit-mode state is kept by the tree's adapter rather than in this view. The icon
            // shows a back arrow while row editing is on and the row edit icon otherwise.
            boolean newMode = !((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).isEditMode();
            if (((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).isEditMode() != newMode) {
                ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).setEditMode(newMode);
                if (newMode) {
                    ((AppCompatImageButton) findCachedView(R.id.buttonSwitchEditMode)).setImageResource(R.drawable.ic_back);
                } else {
                    ((AppCompatImageButton) findCachedView(R.id.buttonSwitchEditMode)).setImageResource(R.drawable.ic_row_edit_mode);
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling first moves focus to the tree, which JsonRecyclerView makes focusable in touch
        // mode, and only then disables the text field.
        super.setEnabled(enabled);
        if (enabled) {
            ((AppCompatEditText) findCachedView(R.id.editTextJson)).setEnabled(true);
            ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).setEnabled(true);
            ((AppCompatImageButton) findCachedView(R.id.buttonSwitchTextMode)).setVisibility(VISIBLE);
            // The row edit button is only touched in tree mode, so in text mode it stays hidden
            // whether the view is enabled or not.
            if (!textMode) {
                ((AppCompatImageButton) findCachedView(R.id.buttonSwitchEditMode)).setVisibility(VISIBLE);
            }
        } else {
            ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).requestFocus();
            ((AppCompatEditText) findCachedView(R.id.editTextJson)).setEnabled(false);
            ((JsonRecyclerView)findCachedView(R.id.recyclerViewJson)).setEnabled(false);
            ((AppCompatImageButton) findCachedView(R.id.buttonSwitchTextMode)).setVisibility(GONE);
            if (!textMode) {
                ((AppCompatImageButton) findCachedView(R.id.buttonSwitchEditMode)).setVisibility(GONE);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Only a WRAP_CONTENT height on this view makes the text field and scroll view wrap as
        // well. Null params, MATCH_PARENT or a fixed pixel height all make them match the parent.
        if (params != null && params.height == ConstraintLayout.LayoutParams.WRAP_CONTENT) {
            ((AppCompatEditText) findCachedView(R.id.editTextJson)).getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            ((HorizontalScrollView) findCachedView(R.id.scrollView)).getLayoutParams().height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        } else {
            ((AppCompatEditText) findCachedView(R.id.editTextJson)).getLayoutParams().height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            ((HorizontalScrollView) findCachedView(R.id.scrollView)).getLayoutParams().height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        }

    }
}
