/*
 * Starts permission requests for an Activity or a Fragment by launching RequestPermissionActivity,
 * then relays the results back to that caller. Each requestPermission call posts to the main
 * thread. If the redirectSettingPage config is on, it records the top page in PageJumpEntity. It
 * then stores the target, the caller's code and a manager-issued code, registers itself with
 * PermissionKeeperManager and starts the activity. onGranted later sends the results to the stored
 * target under the caller's original code. hasSameRequestCode lets the results be matched by the
 * manager-issued code.
 */
package com.bytedance.timon.permission_keeper.permissionscontainer

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.annotation.RequiresApi

import com.bytedance.timon.permission_keeper.activity.RequestPermissionActivity
import com.bytedance.timon.permission_keeper.entity.PageJumpEntity
import com.bytedance.timon.permission_keeper.listener.PermissionGrantedListener
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.utils.PermissionKeeperUtil
import com.bytedance.timonbase.scene.PageDataManager

class PermissionRequester : PermissionGrantedListener {

    var activity: Activity? = null
    var fragment: Fragment? = null
    /**
     * The caller's own code, passed back unchanged in onRequestPermissionsResult; tempRequestCode
     * is the code issued by PermissionKeeperManager. Both stay at -1000000 until a request is
     * made.
     */
    var requestCode = -1000000
    var tempRequestCode = -1000000

    var permissions: Array<out String>? = null
    var permissionsRequestHasEnd = false
    /**
     * Either "activity" or "fragment", set by the requestPermission overload and used by onGranted
     * to choose which target receives results; while it is empty, onGranted delivers nothing.
     */
    var TAG = ""

    /**
     * Main-thread handler, so requests are started and results are delivered on the UI thread even
     * when the calls come from another thread.
     */
    var handler = Handler(Looper.getMainLooper())

    // 构造启动 RequestPermissionActivity 的 intent
    private fun buildIntent(permissions: Array<out String>, requestCode: Int, certToken: String?, context: Context, apiId: Int): Intent {
        val intent = Intent(context, RequestPermissionActivity::class.java)


        val listPermission: MutableList<String> = mutableListOf()
        permissions.forEach({
            listPermission.add(it)
        })
        // The permission array, internal request code, token and api id travel as extras; the
        // scene is added only when scenePermissionSwitch is on, and it is derived from the token.
        intent.putExtra("permission", permissions)
        intent.putExtra("requestCode", requestCode)
        intent.putExtra("extra_token", certToken)
        intent.putExtra("extra_api_id", apiId)
        if (PermissionKeeperManager.scenePermissionSwitch) {
            intent.putExtra("scene", PermissionKeeperUtil.getCertScene(certToken))
        }
        return intent
    }

    /**
     * Compares against the manager-issued code, not the caller's code, so two requesters that use
     * the same caller code stay distinct.
     */
    override fun hasSameRequestCode(requestCode: Int): Boolean {
        return requestCode == tempRequestCode
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onGranted(permissions: Array<out String>, grantResults: IntArray, requestHash: Int) {
        // Results are logged and reported at once, but delivery is posted, and it is skipped if
        // the activity is finishing or the fragment is detached.
        when (TAG) {
            "activity" -> {
                PermissionKeeperUtil.i("notifyOnRequestPermissionResult," + activity?.javaClass?.name, null)
                PermissionKeeperUtil.reportPermissionResultAppLog(permissions, grantResults, activity)
                handler.post {
                    if (activity?.isFinishing == false) {
                        activity?.onRequestPermissionsResult(requestCode, permissions, grantResults)
                    }
                }
            }

            "fragment" -> {
                PermissionKeeperUtil.i("notifyOnRequestPermissionResult," + fragment?.javaClass?.name, null)
                PermissionKeeperUtil.reportPermissionResultAppLog(permissions, grantResults, fragment)
                handler.post {
                    if (fragment?.activity != null) {
                        fragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
                    }
                }
            }
        }
    }

    override fun permissionsRequestHasEnd() {
        permissionsRequestHasEnd = true
    }

    /**
     * 开始请求权限
     * 启动 RequestPermissionActivity 申请权限，结果回调给发起申请的 Activity
     */
    fun requestPermission(permissions: Array<out String>, requestCode: Int, certToken: String?, activity: Activity, apiId: Int) {
        // Posting defers the whole setup, so the fields are set only when the block runs, not when
        // this method returns.
        handler.post {
            val config = PermissionKeeperManager.configs
            if (config != null && config.redirectSettingPage) {
                // 记录跳转发起场景页面
                PageJumpEntity.requestPages.add(PageJumpEntity.RequestPage().apply {
                    this.page = PageDataManager.getTopPageHashCode()
                    // 默认为 false
                    this.deniedScenePermission = false
                })
            }

            // If the manager reports that this activity already has a request in flight, the
            // activity gets an immediate empty result under its own code and nothing else starts;
            // the page entry above is still added in that case.
            if (PermissionKeeperManager.activityIsRequesting(activity)) {
                PermissionKeeperUtil.i("${activity.javaClass.name},multiRequestPermission>0,", null)
                activity.onRequestPermissionsResult(requestCode, arrayOf(), intArrayOf())
                return@post
            }
            TAG = "activity"
            this.activity = activity
            this.requestCode = requestCode
            this.permissions = permissions
            // Each call overwrites the stored target and codes, so a requester tracks only its
            // latest request.
            this.tempRequestCode = PermissionKeeperManager.getRequestCode()
            PermissionKeeperManager.registerPermissionGrantedListener(this)
            activity.startActivity(buildIntent(permissions, tempRequestCode, certToken, activity, apiId))
        }
    }

    /**
     * 开始请求权限
     * 启动 RequestPermissionActivity 申请权限，结果回调给发起申请的 Fragment
     */
    fun requestPermission(permissions: Array<out String>, requestCode: Int, certToken: String?, fragment: Fragment, apiId: Int) {
        handler.post {
            val config = PermissionKeeperManager.configs
            if (config != null && config.redirectSettingPage) {
                // 记录跳转发起场景页面
                PageJumpEntity.requestPages.add(PageJumpEntity.RequestPage().apply {
                    this.page = PageDataManager.getTopPageHashCode()
                    // 默认为 false
                    this.deniedScenePermission = false
                })
            }

            TAG = "fragment"
            this.fragment = fragment
            this.requestCode = requestCode
            this.permissions = permissions
            this.tempRequestCode = PermissionKeeperManager.getRequestCode()
            PermissionKeeperManager.registerPermissionGrantedListener(this)
            // The activity is started only while the fragment is attached; the listener is
            // registered either way.
            if (fragment.activity != null) {
                fragment.startActivity(buildIntent(permissions, tempRequestCode, certToken, fragment.activity, apiId))
            }
        }
    }
}
