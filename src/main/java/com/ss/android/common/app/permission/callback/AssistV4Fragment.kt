/*
 * An androidx version of AssistFragment: a Fragment with no views of its own that passes
 * permission request results to an owner-set callback and empties its view cache when its view is
 * destroyed.
 */
package com.ss.android.common.app.permission.callback

import androidx.fragment.app.Fragment

import java.util.HashMap

/**
 * 空状态 Fragment，主要作为辅助 Fragment
 */
class AssistV4Fragment : Fragment() {

    internal var viewCache: HashMap<*, *>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Must be assigned before any permission result arrives, because reading an unassigned
     * lateinit property throws.
     */
    lateinit var permissionCallback: (Int, Array<out String>, IntArray) -> Unit

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionCallback.invoke(requestCode, permissions, grantResults)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
