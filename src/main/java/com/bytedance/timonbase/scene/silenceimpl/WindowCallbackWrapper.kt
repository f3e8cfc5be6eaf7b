/*
 * Wraps a Window.Callback so that key, key-shortcut and touch-down events are reported to
 * InputEventHappenRecordHolder before being passed on unchanged. Every other method forwards
 * straight to the wrapped callback and returns its result, so the wrapper never consumes or alters
 * an event. Recording happens before delegation, so it occurs even when the wrapped callback
 * ignores the event or throws.
 */
package com.bytedance.timonbase.scene.silenceimpl

import android.os.Build
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

import androidx.annotation.RequiresApi

/**
 * Wrapping an already wrapped callback would record each qualifying input once per layer.
 */
class WindowCallbackWrapper(private val callback: Window.Callback) : Window.Callback {
    /**
     * Generic motion input such as hover or joystick movement is forwarded without being recorded.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        return callback.dispatchGenericMotionEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        //for input event called
        InputEventHappenRecordHolder.keyEventHappen()
        return callback.dispatchKeyEvent(event)
    }

    /**
     * Shortcut events get their own holder method, kept apart from plain key events.
     */
    override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        //for input event called
        InputEventHappenRecordHolder.shortKeyShortCutEventHappen()
        return callback.dispatchKeyShortcutEvent(event)
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean {
        return callback.dispatchPopulateAccessibilityEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN counts, so a whole tap or swipe with its MOVE and UP events is recorded
        // once; a second finger arrives as ACTION_POINTER_DOWN and is not recorded.
        if (event.action == MotionEvent.ACTION_DOWN) {
            //for input event called
            InputEventHappenRecordHolder.touchEventHappen()
        }
        return callback.dispatchTouchEvent(event)
    }

    override fun dispatchTrackballEvent(event: MotionEvent): Boolean {
        return callback.dispatchTrackballEvent(event)
    }

    override fun onActionModeFinished(mode: ActionMode) {
        callback.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode) {
        callback.onActionModeStarted(mode)
    }

    override fun onAttachedToWindow() {
        callback.onAttachedToWindow()
    }

    override fun onContentChanged() {
        callback.onContentChanged()
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return callback.onCreatePanelMenu(featureId, menu)
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return callback.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() {
        callback.onDetachedFromWindow()
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return callback.onMenuItemSelected(featureId, item)
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return callback.onMenuOpened(featureId, menu)
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        callback.onPanelClosed(featureId, menu)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return callback.onPreparePanel(featureId, view, menu)
    }

    override fun onSearchRequested(): Boolean {
        return callback.onSearchRequested()
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams) {
        callback.onWindowAttributesChanged(attrs)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        callback.onWindowFocusChanged(hasFocus)
    }

    /**
     * The parameter shadows the field, so this.callback is required to reach the wrapped delegate
     * rather than the ActionMode.Callback argument.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback): ActionMode? {
        return this.callback.onWindowStartingActionMode(callback)
    }

    /**
     * SearchEvent exists from API 23, so the framework calls this overload only there; it is
     * forwarded without recording.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onSearchRequested(searchEvent: SearchEvent): Boolean {
        return callback.onSearchRequested(searchEvent)
    }

    /**
     * Same shadowing as the one-argument overload; type passes through unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onWindowStartingActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        return this.callback.onWindowStartingActionMode(callback, type)
    }


}
