/*
 * A JSON object that doubles as a pipeline component, with a report-ignore key.
 */
package com.bytedance.timon.pipeline

import org.json.JSONObject

class ApmParams: JSONObject(), TimonComponent {
    companion object {
        const val IGNORE_REPORT = "apm_report_ignore"
    }
}
