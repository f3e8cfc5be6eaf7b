package com.bytedance.timon.permission_keeper.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.bytedance.timon.permission_keeper.IPermissionKeeperBusinessService
import com.bytedance.timon.permission_keeper.PermissionRecord
import com.bytedance.timon.permission_keeper.R
import com.bytedance.timon.permission_keeper.activity.TimonPermissionManagerActivity
import com.bytedance.timon.permission_keeper.utils.PermissionGroup
import com.bytedance.timonbase.service.TimonServiceLocator

/** The list of the scenes' permission switches, one row per scene and permission group. */
class PermissionManagerListFragment : Fragment() {

    private val records = mutableListOf<PermissionRecord>()
    private var adapter: ScenePermissionListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        records.clear()
        records.addAll(load())
        adapter = ScenePermissionListAdapter(requireActivity() as TimonPermissionManagerActivity,
            R.layout.item_scene_permission_timon, records, this)
        list.adapter = adapter
        return list
    }

    /** Reloads the statuses, after a switch changed one. */
    fun refresh() {
        records.clear()
        records.addAll(load())
        adapter?.notifyDataSetChanged()
    }

    private fun load(): List<PermissionRecord> {
        val permission = arguments?.getString(TimonPermissionManagerActivity.EXTRA_PERMISSION)
        val groups = PermissionGroup.INSTANCE.groups
        fun groupKey(p: String) = groups.firstOrNull { it.contains(p) }?.first() ?: p
        val all = TimonServiceLocator.get().getService(IPermissionKeeperBusinessService::class.java)?.permissionStatus.orEmpty()
        return all.filter { permission == null || groupKey(it.permission) == groupKey(permission) }
            .distinctBy { it.sceneId to groupKey(it.permission) }
    }

    companion object {
        fun newInstance(permission: String?) = PermissionManagerListFragment().apply {
            arguments = Bundle().apply { putString(TimonPermissionManagerActivity.EXTRA_PERMISSION, permission) }
        }
    }
}
