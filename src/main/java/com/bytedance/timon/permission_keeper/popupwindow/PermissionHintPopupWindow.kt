/*
 * Shows a screen-wide popup at the top of an activity with a title and text for a permission
 * request, and reports how long each hint stayed visible. The constructor inflates the layout,
 * sets up the window and attaches the dismiss listener. showPermissionRequestHint writes the
 * shared permission and show-time fields before displaying, and the dismiss listener reads both
 * fields to send the visible duration on a background thread. Each show starts by dismissing, so a
 * hint that is still visible is reported with its own values before the fields are overwritten.
 */
package com.bytedance.timon.permission_keeper.popupwindow

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.bytedance.timon.permission_keeper.R
import com.bytedance.timon.permission_keeper.utils.PermissionKeeperUtil
import com.bytedance.timonbase.TMLogger
import com.bytedance.timonbase.report.TMDataCollector
import com.bytedance.timonbase.utils.TMThreadUtils

import org.json.JSONObject

class PermissionHintPopupWindow(
        val activity: Activity) : PopupWindow(activity) {

    private val mTitleView: TextView
    private val mContentView: TextView

    /**
     * Permission of the hint shown most recently; sent as hint_type when the popup is dismissed.
     */
    private var currentPermissionHintPermission = ""
    /**
     * Time of the last show in milliseconds; it stays 0 until the first show.
     */
    private var lastShowPopupWindowMill: Long = 0

    /**
     * Visible time is dismiss time minus show time. For example, a hint shown at 10000 ms and
     * dismissed at 13500 ms reports 3500.
     */
    private val listener = PopupWindow.OnDismissListener {
        val currentTimeMillis = System.currentTimeMillis()
        //弹窗一共存活了多久
        val showTimes = currentTimeMillis - lastShowPopupWindowMill
        //上报这个存活时间
        reportPermissionHintShowedTime(showTimes)
    }

    init {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.layout_pop_permission_hint, null)

        mTitleView = contentView.findViewById(R.id.title)
        mContentView = contentView.findViewById(R.id.content)

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initWindows(contentView)

        setOnDismissListener(listener)
    }

    private fun initWindows(contentView: View){
        this.contentView = contentView
        // Uses the full screen width in pixels; getScreenWidth falls back to 0 when the context or
        // display metrics are missing.
        this.width = getScreenWidth(activity)
        this.height = WindowManager.LayoutParams.WRAP_CONTENT
        this.animationStyle = R.style.Timon_PermissionHintPopupAnimation
        // Touches outside the popup do not dismiss it, so it stays until dismissPopup or the next
        // show.
        this.isOutsideTouchable = false
    }

    private fun getScreenWidth(context: Context?): Int {
        if (context == null) return 0
        val displayMetrics = context.resources.displayMetrics
        return displayMetrics?.widthPixels ?: 0
    }

    fun showPermissionRequestHint(permission: String, scene: String) {
        dismiss()
        update()
        mTitleView.text = PermissionKeeperUtil.getPermissionHintTitle(permission)
        mContentView.text =
                PermissionKeeperUtil.getPermissionHintContent(permission, scene)
        //更新当前的 权限
        currentPermissionHintPermission = permission
        // The timestamp and permission are updated before the checks below, so they change even
        // when the popup ends up not shown.
        lastShowPopupWindowMill = System.currentTimeMillis()
        // Shows only while the activity is not finishing and its decor view is attached to a
        // window (it has a token). Otherwise the texts are set but nothing appears, and the log
        // line still runs.
        if (!activity.isFinishing) {
            if (activity.window?.decorView?.windowToken != null) {
                showAtLocation(activity.window?.decorView, Gravity.TOP, 0, 0)
            }
        }
        TMLogger.d("PermissionKeeper", "popup window show:$permission, $scene")
    }

    fun dismissPopup() {
        PermissionKeeperUtil.i("dismissPopup", null)
        dismiss()
    }

    private fun reportPermissionHintShowedTime(hintShowedTimes: Long) {
        //上报弹窗弹出来之后，给用户看了多久
        try {
            // The JSON is built on the calling thread; only the upload is posted to a background
            // thread.
            val data = JSONObject()
            data.put("hint_show_time", hintShowedTimes)
            data.put("hint_type", currentPermissionHintPermission)
            TMThreadUtils.async {
                TMDataCollector.reportAppLog("permission_hint_show_event", data, false)
            }
        } finally {
        }
    }
}
