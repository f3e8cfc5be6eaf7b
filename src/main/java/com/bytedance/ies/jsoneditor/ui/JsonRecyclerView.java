/*
 * A vertical RecyclerView that owns its JsonAdapter and attaches an ItemTouchHelper whose callback
 * works on that same adapter. Its public methods pass calls straight to the adapter, and while the
 * view is disabled it intercepts every touch.
 */
package com.bytedance.ies.jsoneditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ies.jsoneditor.JsonAdapter;
import com.bytedance.ies.jsoneditor.internal.util.JsonItemTouchHelperCallback;
import com.google.gson.JsonElement;

public class JsonRecyclerView extends RecyclerView {

    /**
     * This same instance is handed to the drag callback, so drop checks and moves see exactly the
     * rows being displayed.
     */
    private final JsonAdapter adapter;
    private final ItemTouchHelper itemTouchHelper;

    public JsonRecyclerView(Context context) {
        this(context, null, 0);
    }

    public JsonRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public JsonRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter = new JsonAdapter();
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Exposed through getItemTouchHelper because the callback turns off long-press dragging,
        // so drags are started from outside.
        itemTouchHelper = new ItemTouchHelper(new JsonItemTouchHelperCallback(adapter));
        itemTouchHelper.attachToRecyclerView(this);
    }

    public final ItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }


    public final void setJson(JsonElement json) {
        adapter.addElement(json);
    }

    /**
     * Sets the adapter's editable flag, which JsonEditView toggles with its row edit button; this
     * is separate from setEditable below, which sets setEditEnabled.
     */
    public final void setEditMode(boolean newMode) {
        adapter.setEditable(newMode);
    }

    public final JsonElement getJson() {
        return adapter.getJson();
    }

    public final void setEditable(boolean editable) {
        // Sets the adapter's edit-enabled flag, which JsonEditView sets to true once when it is
        // built.
        adapter.setEditEnabled(editable);
    }

    public final boolean isEditMode() {
        return adapter.getEditable();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Swallow touches while disabled so children receive none
        if (!isEnabled()) return true;
        // Returning true while disabled means no child ever receives the gesture.
        return super.onInterceptTouchEvent(event);
    }


}
