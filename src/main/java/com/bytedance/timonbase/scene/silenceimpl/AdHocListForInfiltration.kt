/*
 * Keeps a list of views in which each view added through single-argument add is first handed to
 * DecorViewInfiltrator.infiltrateFor; views copied in at construction, addAll and indexed add skip
 * that hook.
 */
package com.bytedance.timonbase.scene.silenceimpl

import android.view.View

import java.util.ArrayList

/**
 * A null originList gives an empty list; a non-null one is copied, so its later changes do not
 * show here.
 */
class AdHocListForInfiltration(originList: ArrayList<View>?) :
    ArrayList<View>(originList ?: ArrayList<View>()) {
    override fun add(element: View): Boolean {
        DecorViewInfiltrator.infiltrateFor(element)
        return super.add(element)
    }

    override fun indexOf(element: View): Int {
        return super.indexOf(element)
    }


    override val size: Int
        get() = super.size

    override fun contains(element: View): Boolean {
        return super.contains(element)
    }

    override fun lastIndexOf(element: View): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: View): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): View {
        return super.removeAt(index)
    }
}
