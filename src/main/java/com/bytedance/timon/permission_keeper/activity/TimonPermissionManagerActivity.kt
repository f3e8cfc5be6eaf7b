package com.bytedance.timon.permission_keeper.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.timon.permission_keeper.OnPermissionRequestListener
import com.bytedance.timon.permission_keeper.fragment.PermissionManagerListFragment

/**
 * The scene permission page: lists each scene's permissions (PermissionManagerListFragment) and
 * asks the system for a permission when a scene is switched on without it. The optional extra
 * "permission" narrows the list to that permission's group.
 */
class TimonPermissionManagerActivity : FragmentActivity() {

    private var pendingListener: OnPermissionRequestListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(container.id, PermissionManagerListFragment.newInstance(intent.getStringExtra(EXTRA_PERMISSION)))
                .commitNow()
        }
    }

    fun requestPermission(permission: String, listener: OnPermissionRequestListener) {
        pendingListener = listener
        requestPermissions(arrayOf(permission), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        val listener = pendingListener ?: return
        pendingListener = null
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            listener.onGranted()
        } else {
            listener.onDenied()
        }
    }

    companion object {
        const val EXTRA_PERMISSION = "permission"
        private const val REQUEST_CODE = 0x7100
    }
}
