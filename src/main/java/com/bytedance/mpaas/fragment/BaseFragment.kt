/*
 * Base fragment that forwards permission results to PermissionsManager and empties an optional
 * view cache when its view is destroyed; subclasses may override clearViewCache.
 */
package com.bytedance.mpaas.fragment

import androidx.fragment.app.Fragment
import com.bytedance.permission.PermissionsManager
import java.util.HashMap

/**
 * 标准化Fragment
 */
abstract class BaseFragment : Fragment() {
    @JvmField
    var viewCache: HashMap<*, *>? = null
    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded only while the fragment is attached to an activity; otherwise only
        // the super call runs.
        activity?.let {
            PermissionsManager.getInstance()
                .onRequestPermissionsResult(it, permissions, grantResults)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
