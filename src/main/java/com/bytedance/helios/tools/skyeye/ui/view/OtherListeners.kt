package com.bytedance.helios.tools.skyeye.ui.view

import android.view.View
import android.widget.TextView
import com.bytedance.helios.tools.autotest.AutoTestController
import com.bytedance.writer_assistant_flutter.R

/** Clear button of AutoTestConfigActivity: forgets the task and shows it. */
object ClearTaskListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AutoTestController.clean()
        val root = v?.rootView ?: return
        root.findViewById<TextView>(R.id.task_id)?.text = AutoTestController.taskId
        root.findViewById<TextView>(R.id.case_name)?.text = AutoTestController.caseName
    }
}
