/*
 * Shows a modal prompt about a permission and reports the user's choice to an
 * OnPermissionRequestListener. The title and icon come from the first entry of the permission
 * array, while the hint text is shown exactly as passed in. Confirm reports onGranted. Cancel, the
 * close area and the back key each report onDenied, and every one of these paths dismisses the
 * dialog.
 */
package com.bytedance.timon.permission_keeper.dialog

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.bytedance.timon.permission_keeper.R
import com.bytedance.timon.permission_keeper.OnPermissionRequestListener
import com.bytedance.timon.permission_keeper.utils.PermissionKeeperUtil

/**
 * The permission array must hold at least one entry, because onCreate calls permission.first(),
 * which throws NoSuchElementException on an empty array.
 */
class PermissionKeeperRequestDialog(
    context: Context,
    private val scene: String,
    private val permission: Array<String>,
    private val hint: String,
    private val listener: OnPermissionRequestListener
) : Dialog(context, com.bytedance.timon.permission.ui.R.style.Timon_HasbackDialog) {

    /**
     * Pressing back counts as a refusal, the same as the cancel button and the close area.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        listener.onDenied()
        dismiss()
    }

    /**
     * The annotation limits this dialog to API 23 (M) or later, so callers must not show it on
     * older devices.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_request_scene_permission_dialog)
        // Touching outside the dialog does not dismiss it, so every exit goes through a path that
        // notifies the listener.
        setCanceledOnTouchOutside(false)

        val title = findViewById<TextView>(R.id.title)
        title.text = PermissionKeeperUtil.getPermissionHintTitle(permission.first())

        val image = findViewById<ImageView>(R.id.image)
        // Only the first permission picks the icon. A permission not listed here, such as
        // SEND_SMS, leaves whatever image the layout sets.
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
        content.text = hint

        val confirm = findViewById<TextView>(R.id.confirm)
        // The dialog is dismissed before the listener runs, so any follow-up UI the listener opens
        // appears after this prompt is gone.
        confirm.setOnClickListener {
            dismiss()
            listener.onGranted()
        }

        val cancel = findViewById<TextView>(R.id.cancel)
        cancel.setOnClickListener {
            dismiss()
            listener.onDenied()
        }

        // Tapping the close area is treated as a refusal, just like cancel.
        val close = findViewById<FrameLayout>(R.id.close_layout)
        close.setOnClickListener {
            dismiss()
            listener.onDenied()
        }
    }
}
