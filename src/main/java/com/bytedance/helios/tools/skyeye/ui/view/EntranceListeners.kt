package com.bytedance.helios.tools.skyeye.ui.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import com.bytedance.helios.sdk.utils.PreferenceUtils
import com.bytedance.helios.tools.skyeye.mediaprojection.manager.FileNames

/* Click and switch listeners of SkyEyeEntranceActivity's rows. */

/** Opens a screen of the tool. */
open class OpenScreenClickListener(
    private val activity: Activity,
    private val target: Class<out Activity>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, target))
    }
}

class SensitiveApiClickListener(activity: Activity) :
    OpenScreenClickListener(activity, MethodListActivity::class.java)

class ToastSwitcherClickListener(activity: Activity) :
    OpenScreenClickListener(activity, ToastSwitcherEntranceActivity::class.java)

class AutoTestClickListener(activity: Activity) :
    OpenScreenClickListener(activity, AutoTestConfigActivity::class.java)

class PermissionClickListener(activity: Activity) :
    OpenScreenClickListener(activity, PermissionSummaryActivity::class.java)

class SampleRateClickListener(activity: Activity) :
    OpenScreenClickListener(activity, SamplerRateMainActivity::class.java)

/** A row whose screen is not part of this build: says so. */
open class MissingScreenClickListener(
    private val activity: Activity,
    private val name: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Toast.makeText(activity, "$name is not available in this build", Toast.LENGTH_SHORT).show()
    }
}

class MockApiClickListener(activity: Activity) : MissingScreenClickListener(activity, "Mock API")

class SettingsClickListener(activity: Activity) : MissingScreenClickListener(activity, "Settings")

class ReportClickListener(activity: Activity) : MissingScreenClickListener(activity, "Report Data")

/**
 * The monitor's floating switch: keeps its state; on, it asks for screen capture, whose result
 * the entry hands to the projection manager to record the screen; off, it stops the recording.
 */
class FloatingSwitcherCheckListener(private val activity: Activity) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        PreferenceUtils.putBoolean(KEY_FLOATING_SWITCHER, isChecked)
        if (isChecked) {
            FileNames.getInstance().requestProjection(activity)
        } else {
            FileNames.getInstance().stop()
        }
    }

    companion object {
        const val KEY_FLOATING_SWITCHER = "skyeye_floating_switcher"
    }
}

/** The AppOps floating switch: keeps its state. */
object AppOpsSwitcherCheckListener : CompoundButton.OnCheckedChangeListener {
    const val KEY_APPOPS_SWITCHER = "skyeye_appops_switcher"

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        PreferenceUtils.putBoolean(KEY_APPOPS_SWITCHER, isChecked)
    }
}

/** A toast switch of ToastSwitcherEntranceActivity: keeps its state under its key. */
class ToastSwitcherCheckListener(private val key: String) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        PreferenceUtils.putBoolean(key, isChecked)
    }
}
