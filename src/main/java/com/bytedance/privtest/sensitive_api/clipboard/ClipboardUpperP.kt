/*
 * Adds the clearPrimaryClip operation in the same shape as the other clipboard module: a lazily
 * cached ClipboardManager, a public method tagged with apiID 101800, and a companion wrapper that
 * surrounds the real call with a_2.a calls. No Toast is shown, so nothing reports whether the
 * clear ran or was skipped.
 */
package com.bytedance.privtest.sensitive_api.clipboard

import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule

class ClipboardUpperP(private val context: Context): SensitiveAPIModule(context) {

    private var clipboardManager: ClipboardManager? = null
    private fun iskManagerAvailable(): Boolean {
        if (clipboardManager == null) {
            clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        }

        return if (clipboardManager == null) {
            false
        } else {
            true
        }
    }

    @SensitiveAPIAnnotation(apiID = 101800, invokType = 1, moduleVal = "android.content.ClipboardManager", methodVal = "clearPrimaryClip")
    @RequiresApi(Build.VERSION_CODES.P)
    fun clearClipboard(allowed: Boolean = false) {
        if(!iskManagerAvailable()) {
            return
        }

        com_bytedance_privtest_sensitive_api_clipboard_ClipboardUpperP_android_content_ClipboardManager_clearPrimaryClip(clipboardManager!!)
    }

    // The clear call goes through the Helios interceptor, which may skip it.
    companion object {
        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_clipboard_ClipboardUpperP_android_content_ClipboardManager_clearPrimaryClip(
            manager: ClipboardManager
        ) {
            a_2.a(101800)
            // A true first component skips clearPrimaryClip and the closing call. ID 101800 must
            // equal the annotation's apiID.
            if (a_2.a(manager, arrayOf<Any?>(), 101800, "void", false, null).first as Boolean) {
                return
            }
            manager.clearPrimaryClip()
            a_2.a(null, manager, arrayOf<Any?>(), 101800,
                "com_bytedance_privtest_sensitive_api_clipboard_ClipboardUpperP_android_content_ClipboardManager_clearPrimaryClip(Landroid/content/ClipboardManager;)V")
        }
    }
}
