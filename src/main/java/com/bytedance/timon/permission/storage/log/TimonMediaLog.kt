/*
 * Forwards media event reports to the foundation logger, and adds a helper that reports whether
 * the retain dialog was clicked, tagged with the request's id and cert.
 */
package com.bytedance.timon.permission.storage.log

import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.permission.storage.TimonMedia

object TimonMediaLog {

    fun report(id: Int, params: Map<String, String> = emptyMap(), cert: String? = null) {
        TimonFoundation.timonLogger.report(id, params, cert)
    }

    fun reportRetainDiaLog(clicked: Boolean, info: TimonMedia.ExtraInfo) {
        report(310011, mapOf("id" to info.id.toString(), "jumped" to clicked.toString()), info.cert)
    }

}
