/*
 * Represents one step in a sequence of runtime permission requests made from
 * RequestPermissionActivity, with steps linked through nextChain. startRequestPermission decides
 * whether to show a hint popup or a scene dialog before asking the system. onGranted records the
 * system's answers and writes them to the scene store through the activity. It then either starts
 * the next step or, on the last step, hands all collected permissions and results to
 * endRequestPermission. Steps must be linked before onGranted runs, because the next step is read
 * only at that moment.
 */
package com.bytedance.timon.permission_keeper.permissionscontainer

import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.RequiresApi

import com.bytedance.timon.permission_keeper.activity.RequestPermissionActivity
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.scene_store.SceneStore
import com.bytedance.timon.permission_keeper.utils.PermissionEventReporter
import com.bytedance.timon.permission_keeper.utils.PermissionKeeperUtil
import com.bytedance.timonbase.TMLogger

import java.util.Arrays

internal class PermissionChain(private val activity: RequestPermissionActivity, private val permission: Array<String>, private val requestCode: Int, private val proceedPermissions: MutableList<String> = mutableListOf(), private val proceedPermissionResults: MutableList<Int> = mutableListOf()) {
    var nextChain: PermissionChain? = null

    /**
     * 系统回调授权结果
     * 1.更新权限
     * 2.当前链结束，继续下条链
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun onGranted(permission: Array<String>, grantResult: IntArray, scene: String): PermissionChain? {
        // Results are paired by index, so grantResult must be at least as long as permission;
        // scene updates are skipped when scene is empty.
        permission.forEachIndexed { index, s ->
            proceedPermissions.add(s)
            proceedPermissionResults.add(grantResult[index])
            //更新权限
            if (scene.isNotEmpty()) {
                activity.updateScenePermission(scene, s, grantResult[index])
            }
        }
        // The last link reports everything gathered in this link's lists under the original
        // requestCode; otherwise the same scene is passed on and the next link is returned to the
        // caller.
        if (nextChain == null) {
            activity.endRequestPermission(requestCode, proceedPermissions.toTypedArray(), proceedPermissionResults.toIntArray())
        } else {
            nextChain!!.startRequestPermission(scene)
        }
        return nextChain
    }

    /**
     * 1.显示浮窗或者弹窗
     * 2.系统弹窗请求授权
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun startRequestPermission(scene: String) {
        //没有授权时授权
        for (p in permission) {
            // The first permission not yet granted triggers a single system request for the whole
            // array and ends the method.
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                if (PermissionKeeperManager.alwaysShowPermissionHint) {
                    TMLogger.i("permission_keeper_log", "alwaysNeedShowPopupWindow,${permission[0]}")
                    activity.showPopupWindow(permission[0], scene)
                } else {
                    // Without the always-show switch, the hint appears only when the first
                    // permission has not been denied before or a rationale should be shown.
                    if (!PermissionKeeperUtil.hasDeniedPermission(activity, permission[0]) || PermissionKeeperUtil.shouldShowRequestPermissionRationale(activity, permission)) {
                        TMLogger.i("permission_keeper_log", "needShowPopupWindow,${permission[0]}")
                        activity.showPopupWindow(permission[0], scene)
                    }
                }
                PermissionEventReporter.reportPermissionRequest(activity.apiId, permission, activity.requestToken, scene, activity.appCurrentPage, "system", "show")
                activity.requestPermissions(permission, requestCode)
                return
            }
        }
        // 已经授权时，在场景下同样判断权限
        if (scene.isNotEmpty()) {
            // When every permission is already granted at system level, a nonzero scene status for
            // any of them means it is closed for this scene, so the scene dialog is shown instead
            // of a system request.
            for (p in permission) {
                if (SceneStore.checkScenePermission(scene, p) != 0) {
                    TMLogger.i("permission_keeper_log", "needShowSceneDialog,${Arrays.toString(permission)}")
                    activity.showSceneDialog(requestCode, permission, scene)
                    return
                }
            }
            // With everything granted, the system request still produces a result callback, so the
            // normal result path runs and the chain advances.
            activity.requestPermissions(permission, requestCode)
        } else {
            activity.requestPermissions(permission, requestCode)
        }
    }
}
