/*
 * Lets the user turn one scene's permissions on or off from a management screen. It shows the
 * title, icon and hint for the first permission, the scene name, and a switch set from status.
 * Flipping the switch runs checkChange for every permission in the array. Turning it on first asks
 * the system for any permission not yet held, and turning it off records a rejection right away.
 * Each recorded change goes through doToggleCheck, which persists it, refreshes the list fragment
 * and updates status. The close button later hands that status to the adapter row at position.
 */
package com.bytedance.timon.permission_keeper.dialog

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.bytedance.helios.statichook.api.TimonToken
import com.bytedance.timon.permission.ui.DialogCallback
import com.bytedance.timon.permission.ui.FactoryPermissionUtils
import com.bytedance.timon.permission.ui.PermissionRetainDialog
import com.bytedance.timon.permission_keeper.R
import com.bytedance.timon.permission_keeper.OnPermissionRequestListener
import com.bytedance.timon.permission_keeper.activity.TimonPermissionManagerActivity
import com.bytedance.timon.permission_keeper.fragment.PermissionManagerListFragment
import com.bytedance.timon.permission_keeper.fragment.ScenePermissionListAdapter
import com.bytedance.timon.permission_keeper.manager.PermissionKeeperManager
import com.bytedance.timon.permission_keeper.utils.PermissionEventReporter
import com.bytedance.timon.permission_keeper.utils.PermissionKeeperUtil
import com.bytedance.timonbase.TimonIgnoreApiCall

/**
 * status uses 0 for granted to the scene and -1 for rejected. It is a var because doToggleCheck
 * overwrites it and the close button reports the latest value.
 */
class PermissionKeeperSceneManageDialog(
    private val activity: TimonPermissionManagerActivity,
    private var status: Int,
    private val scene: String,
    private val sceneId: String,
    private val permission: Array<String>,
    private val adapter: ScenePermissionListAdapter,
    private val position: Int,
    private val fragment: PermissionManagerListFragment
) : Dialog(activity, com.bytedance.timon.permission.ui.R.style.Timon_HasbackDialog) {

    /**
     * The toggle event is reported first, before any request is made, whatever the outcome turns
     * out to be.
     */
    @TimonToken(token = "PermissionIgnore")
    fun checkChange(checked: Boolean, permission: String, statusSwitch: Switch) {
        PermissionEventReporter.reportPermissionManage("toggle", permission, sceneId, checked)

        if (checked) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // The activity runs the system request, and the result comes back through this
                // listener.
                activity.requestPermission(permission, object : OnPermissionRequestListener {
                    override fun onGranted() {
                        doToggleCheck(sceneId, permission, true)
                    }

                    override fun onDenied() {
                        // Resetting the switch fires its change listener again with false. That
                        // calls checkChange(false) for every permission, so each one is recorded
                        // as -1.
                        statusSwitch.isChecked = false
                        // After a refusal, a false rationale result means the system will not
                        // prompt again. The retain dialog then offers the settings screen instead.
                        if (!TimonIgnoreApiCall.shouldShowRequestPermissionRationale(activity, permission)) {
                            PermissionRetainDialog(
                                activity,
                                arrayOf(permission),
                                PermissionKeeperUtil.getPermissionHintContent(permission, sceneId),
                                object : DialogCallback {
                                    // Inside this callback, dismiss() resolves to the enclosing
                                    // manage dialog, not to the retain dialog.
                                    override fun onDenied() {
                                        dismiss()
                                    }

                                    override fun onGranted() {
                                        // Opens the app's settings page so the user can grant the
                                        // permission there.
                                        FactoryPermissionUtils.openSettingActivity(activity)
                                    }
                                }).show()
                        }
                    }
                })
            } else {
                // The permission is already held, so the scene grant is recorded without asking
                // the system.
                doToggleCheck(sceneId, permission, true)
            }
        }

        if (!checked) {
            doToggleCheck(sceneId, permission, false)
        }
    }

    private fun doToggleCheck(sceneId: String, permission: String, checked: Boolean) {
        // 0 means granted for the scene, -1 means rejected
        val result = if (checked) 0 else -1
        // Order matters here. The toggle is stored first, so fragment.refresh() shows the new
        // state. Then listeners are notified with the numeric result.
        PermissionKeeperManager.toggleScenePermission(sceneId, permission, checked, true)
        fragment.refresh()
        PermissionKeeperManager.onToggleScenePermission("ScenePermissionManagerDialog", sceneId, permission, result)
        // Keeping status in step means the close button reports the value that was actually
        // recorded, for example -1 after a denial reset the switch.
        status = result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_request_scene_manage_dialog)

        val title = findViewById<TextView>(R.id.title)
        // Like the icon below, the title depends only on the first permission in the array.
        title.text = PermissionKeeperUtil.getPermissionManagerPageTitle(permission.first())

        val image = findViewById<ImageView>(R.id.image)
        // A permission missing from this list leaves the layout's default image.
        when (permission.first()) {
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
            -> {
                image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_s_s_docuser_timon))
            }
            Manifest.permission.READ_PHONE_STATE -> {
                image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_s_s_phone_timon))
            }
            Manifest.permission.RECORD_AUDIO -> {
                image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_s_s_audio_timon))
            }
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            -> {
                image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_s_s_storage_timon))
            }
            Manifest.permission.CAMERA -> {
                image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_s_s_camera_timon))
            }
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            -> {
                image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_s_s_calendar_timon))
            }
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            -> {
                image.setImageDrawable(context.resources.getDrawable(R.drawable.ic_s_s_location_timon))
            }
        }

        val content = findViewById<TextView>(R.id.content)
        // The hint text is looked up for this scene's id, unlike the request dialog, where the
        // caller passes the hint in.
        content.text = PermissionKeeperUtil.getPermissionHintContent(permission.first(), sceneId)

        // This local variable shadows the scene property, which is why the property is read as
        // this.scene.
        val scene = findViewById<TextView>(R.id.scene)
        scene.text = this.scene

        val close = findViewById<FrameLayout>(R.id.close_layout)
        // Closing hands the latest status to the adapter so the row at position can show it.
        close.setOnClickListener {
            dismiss()
            adapter.postResult(position, status)
        }

        val statusSwitch = findViewById<Switch>(R.id.status)
        // The initial state is set before the listener is attached, so it does not trigger
        // checkChange.
        statusSwitch.isChecked = status == 0
        statusSwitch.setOnCheckedChangeListener { _, isChecked ->
            permission.forEach {
                checkChange(isChecked, it, statusSwitch)
            }
        }
    }
}
