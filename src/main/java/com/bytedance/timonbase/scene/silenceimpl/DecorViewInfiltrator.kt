package com.bytedance.timonbase.scene.silenceimpl

import android.view.View
import android.view.Window

/**
 * Puts a WindowCallbackWrapper on each window, so that its input is recorded. [install] swaps the
 * view list of WindowManagerGlobal for an AdHocListForInfiltration, which calls [infiltrateFor]
 * for each decor view added later; the views already shown are infiltrated at once.
 */
object DecorViewInfiltrator {
    @Volatile
    private var installed = false

    @Synchronized
    fun install(): Boolean {
        if (installed) return true
        return runCatching {
            val globalClass = Class.forName("android.view.WindowManagerGlobal")
            val global = globalClass.getMethod("getInstance").invoke(null)
            val field = globalClass.getDeclaredField("mViews").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST")
            val views = field.get(global) as? ArrayList<View>
            views?.forEach { infiltrateFor(it) }
            field.set(global, AdHocListForInfiltration(views))
            installed = true
            true
        }.getOrDefault(false)
    }

    fun infiltrateFor(view: View) {
        runCatching {
            val window = findWindow(view) ?: return
            val callback = window.callback
            if (callback != null && callback !is WindowCallbackWrapper) {
                window.callback = WindowCallbackWrapper(callback)
            }
        }
    }

    private fun findWindow(view: View): Window? {
        var cls: Class<*>? = view.javaClass
        while (cls != null && cls != View::class.java) {
            cls.declaredFields.firstOrNull { Window::class.java.isAssignableFrom(it.type) }?.let {
                it.isAccessible = true
                return it.get(view) as? Window
            }
            cls = cls.superclass
        }
        return null
    }
}
