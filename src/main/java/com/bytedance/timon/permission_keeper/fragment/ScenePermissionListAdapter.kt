/*
 * Binds PermissionRecord items to list rows that show a scene title and an on/off status, with
 * each row's background chosen by its position in the list. Tapping a row's status opens
 * PermissionKeeperSceneManageDialog. The dialog receives this adapter and the row position, so it
 * can report the new status back through postResult, which writes it into the data list and
 * redraws the rows.
 */
package com.bytedance.timon.permission_keeper.fragment

import android.annotation.SuppressLint
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.bytedance.timon.permission_keeper.PermissionRecord
import com.bytedance.timon.permission_keeper.R
import com.bytedance.timon.permission_keeper.activity.TimonPermissionManagerActivity
import com.bytedance.timon.permission_keeper.dialog.PermissionKeeperSceneManageDialog

class ScenePermissionListAdapter(val activity: TimonPermissionManagerActivity,
                                 val resourceId: Int,
                                 var data: List<PermissionRecord>,
                                 private val fragment: PermissionManagerListFragment)
    : ArrayAdapter<PermissionRecord>(activity, resourceId, data) {

    /**
     * ListView 中ItemView的获取方式。
     *
     * @param position   位置
     * @param convertView item View
     * @param parent     item parent
     * @return view
     */
    @SuppressLint("ViewHolder", "UseSwitchCompatOrMaterialCode")
    @RequiresApi(Build.VERSION_CODES.M)
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Builds a new row from resourceId on every call; attachToRoot is false so the ListView
        // attaches the row itself.
        val view = LayoutInflater.from(activity).inflate(resourceId, parent, false)
        // Picks the background by position: a lone item gets the alone background, and with three
        // items row 0 is top, row 1 medium and row 2 bottom.
        if (data.size == 1) {
            view.background = activity.getDrawable(R.drawable.bg_item_scene_alone_timon)
        } else if (position == 0) {
            view.background = activity.getDrawable(R.drawable.bg_item_scene_top_timon)
        } else if (position == data.size - 1) {
            view.background = activity.getDrawable(R.drawable.bg_item_scene_bottom_timon)
        } else {
            view.background = activity.getDrawable(R.drawable.bg_item_scene_medium_timon)
        }

        val sceneTitleTV = view.findViewById<TextView>(R.id.scene_title)
        val statusOfSceneLayout = view.findViewById<LinearLayout>(R.id.status)
        val statusOfSceneTV = view.findViewById<TextView>(R.id.status_text)

        val sceneRecord = data[position]
        sceneTitleTV.text = sceneRecord.sceneTitle
        // Status 0 shows the open label and any other value shows the closed label, matching the
        // 0/1 convention documented on postResult.
        statusOfSceneTV.text = if (sceneRecord.status == 0) "开启" else "关闭"

        // The dialog gets the record's permission wrapped as a one-element array, plus this
        // adapter and the position, so it can call postResult for this row.
        statusOfSceneLayout.setOnClickListener {
            PermissionKeeperSceneManageDialog(activity, sceneRecord.status, sceneRecord.sceneTitle, sceneRecord.sceneId,
                    arrayOf(sceneRecord.permission), this, position, fragment).show()
        }
        return view
    }

    /**
     * 反馈权限查询结果
     * @param status 权限查询状态，0：打开  1：关闭
     */
    fun postResult(position: Int, status: Int) {
        // Mutates the record in place, so the list passed to the constructor sees the new status;
        // notifyDataSetChanged then re-runs getView for the visible rows.
        data[position].status = status
        notifyDataSetChanged()
    }
}
