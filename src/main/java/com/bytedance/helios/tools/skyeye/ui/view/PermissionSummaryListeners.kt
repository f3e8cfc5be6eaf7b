package com.bytedance.helios.tools.skyeye.ui.view

import android.view.View
import android.widget.CompoundButton
import android.widget.Spinner
import com.bytedance.helios.tools.skyeye.ui.model.PermissionInfo
import com.bytedance.writer_assistant_flutter.R
import com.google.gson.reflect.TypeToken

/* Pieces of PermissionSummaryActivity. */

class PermissionListType : TypeToken<List<PermissionInfo>>()

/** Declared permissions first, then granted ones, then by name. */
open class PermissionListComparator : Comparator<PermissionInfo> {
    override fun compare(a: PermissionInfo, b: PermissionInfo): Int =
        compareValuesBy(a, b, { !it.isDeclared }, { !it.isGranted }, { it.name })
}

class InitialPermissionComparator : PermissionListComparator()

object LevelSelector : (PermissionInfo) -> String {
    override fun invoke(info: PermissionInfo): String = info.level
}

object LevelFilter : (String) -> Boolean {
    override fun invoke(level: String): Boolean = level.isNotEmpty()
}

/** Shows the permissions that pass the level, declare and grant spinners. */
class ConfirmClickListener(private val activity: PermissionSummaryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val level = activity.findViewById<Spinner>(R.id.spnLevel).selectedItem as String?
        val declare = activity.findViewById<Spinner>(R.id.spnDeclare).selectedItem as String?
        val grant = activity.findViewById<Spinner>(R.id.spnGrant).selectedItem as String?
        @Suppress("UNCHECKED_CAST")
        val all = PermissionSummaryActivity.getPermissionInfos(activity) as List<PermissionInfo>
        val shown = all.filter {
            (level == null || level == PermissionSummaryActivity.getLevelFilterLabel(activity) || it.level == level) &&
                (declare != PermissionSummaryActivity.getDeclaredLabel(activity) || it.isDeclared) &&
                (declare != PermissionSummaryActivity.getUndeclaredLabel(activity) || !it.isDeclared) &&
                (grant != PermissionSummaryActivity.getGrantedLabel(activity) || it.isGranted) &&
                (grant != PermissionSummaryActivity.getNotGrantedLabel(activity) || !it.isGranted)
        }
        PermissionSummaryActivity.getAdapter(activity)?.updatePermissions(shown)
    }
}

/** The detail switch of a row: shows or hides the permission's value, link and description. */
class DetailSwitchListener(
    private val info: PermissionInfo,
    private val holder: `PermissionSummaryActivity$PermissionAdapter$MyViewHolder`
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        info.isDetail = isChecked
        holder.detailView.text = if (isChecked) info.value + "\n\n" + info.url + "\n\n" + info.desc else ""
    }
}
