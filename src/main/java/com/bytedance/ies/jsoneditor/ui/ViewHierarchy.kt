package com.bytedance.ies.jsoneditor.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

object ViewHierarchy {
    /**
     * The row that holds the view: the ancestor (or the view itself) that sits directly in a
     * RecyclerView, or the topmost one when there is none yet.
     */
    @JvmStatic
    fun parentOf(view: View): View {
        var current = view
        while (true) {
            val parent = current.parent
            if (parent !is View || parent is RecyclerView) return current
            current = parent
        }
    }
}
