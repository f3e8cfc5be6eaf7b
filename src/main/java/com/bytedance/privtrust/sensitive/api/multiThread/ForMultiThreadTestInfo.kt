/*
 * Routes clipboard reads and writes through HeliosApiHook before they reach the system
 * ClipboardManager. Each public method first fetches the manager lazily through
 * isManagerAvailable, then hands it to a companion helper. Each helper calls beginCall with the
 * same ID as its method's annotation, asks replaceCall whether a substitute result is available,
 * and only otherwise makes the real call and reports it through endCall. The autoTest parameter is
 * not read by any method here.
 */
package com.bytedance.privtrust.sensitive.api.multiThread

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.bytedance.helios.sdk.HeliosApiHook
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule

class ForMultiThreadTestInfo(private val context: Context): SensitiveAPIModule(context) {

    /**
     * Cached manager. It stays null until a lookup succeeds, and because a null result is not
     * cached, a failed lookup is retried on the next call.
     */
    private var clipboardManager: ClipboardManager?= null

    /**
     * Returns true only when a manager is cached or newly fetched; the nullable cast turns a null
     * getSystemService result into false instead of throwing.
     */
    private fun isManagerAvailable(): Boolean {
        if (clipboardManager == null) {
            clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        }
        return clipboardManager != null
    }
    /**
     * 获取主要剪辑。
     *
     * 功能描述：获取主剪贴板。
     */
    @SensitiveAPIAnnotation(apiID = 101803, invokType = 1, methodVal = "primaryClip", moduleVal = "android.content.ClipboardManager")
    fun getPrimaryClip(autoTest: Boolean = false): ClipData? {
        if (!isManagerAvailable()) {
            return null
        }
        // The !! relies on the check above having just filled the field.
        return callGetPrimaryClip(clipboardManager!!)
    }

    /**
     * 是否有主要剪辑。
     *
     * 功能描述：获取是否有主要剪辑。
     */
    @SensitiveAPIAnnotation(apiID = 101805, invokType = 1, methodVal = "hasPrimaryClip", moduleVal = "android.content.ClipboardManager")
    fun hasPrimaryClip(autoTest: Boolean = false): Boolean? {
        // Returns null rather than false when there is no clipboard service, so callers can tell
        // that case apart from having no clip.
        if (!isManagerAvailable()) {
            return null
        }
        return callHasPrimaryClip(clipboardManager!!)
    }

    /**
     * 设置主要剪辑。
     *
     * 功能描述：设置主剪贴板。
     *
     * 影响：剪贴板中的值。
     */
    @SensitiveAPIAnnotation(apiID = 101807, invokType = 2, methodVal = "setPrimaryClip", moduleVal = "android.content.ClipboardManager")
    fun setPrimaryClip(autoTest: Boolean = false, clipData: ClipData) {
        // Without a manager the clipData is dropped silently.
        if (!isManagerAvailable()) {
            return
        }
        callSetPrimaryClip(clipboardManager!!, clipData)
    }
    companion object {
        // The hook may replace the system call; in that case its result is returned instead.
        private fun callGetPrimaryClip( manager: ClipboardManager): android.content.ClipData? {
            HeliosApiHook.beginCall(101803)
            // result.first says whether the hook supplied a value, and result.second holds that
            // value. The string argument names the expected return type.
            val result = HeliosApiHook.replaceCall(manager, arrayOf<Any?>(), 101803, "android.content.ClipData", false, null)
            if (result.first as Boolean) {
                return result.second as android.content.ClipData?
            }
            val r = manager.primaryClip
            // endCall gets the real result, the argument array and a signature-style key. It is
            // not reached when replaceCall substituted the result.
            HeliosApiHook.endCall(r, manager, arrayOf<Any?>(), 101803, "com_bytedance_privtrust_sensitive_api_multiThread_ForMultiThreadTestInfo_android_content_ClipboardManager_getPrimaryClip(Landroid/content/ClipboardManager;)Landroid/content/ClipData;")
            return r
        }
        private fun callHasPrimaryClip( manager: ClipboardManager): Boolean {
            HeliosApiHook.beginCall(101805)
            val result = HeliosApiHook.replaceCall(manager, arrayOf<Any?>(), 101805, "boolean", false, null)
            if (result.first as Boolean) {
                // A substitute here is cast to non-null Boolean, unlike the nullable ClipData
                // above.
                return result.second as Boolean
            }
            val r = manager.hasPrimaryClip()
            HeliosApiHook.endCall(r, manager, arrayOf<Any?>(), 101805, "com_bytedance_privtrust_sensitive_api_multiThread_ForMultiThreadTestInfo_android_content_ClipboardManager_hasPrimaryClip(Landroid/content/ClipboardManager;)Z")
            return r
        }
        private fun callSetPrimaryClip( manager: ClipboardManager, data: android.content.ClipData) {
            HeliosApiHook.beginCall(101807)
            // The clip being written goes into the argument array so the hook receives it.
            val result = HeliosApiHook.replaceCall(manager, arrayOf<Any?>(data), 101807, "void", false, null)
            if (result.first as Boolean) {
                 return
            }
            manager.setPrimaryClip(data)
            // Passes null as the result because setPrimaryClip returns nothing.
            HeliosApiHook.endCall(null, manager, arrayOf<Any?>(data), 101807, "com_bytedance_privtrust_sensitive_api_multiThread_ForMultiThreadTestInfo_android_content_ClipboardManager_setPrimaryClip(Landroid/content/ClipboardManager;Landroid/content/ClipData;)V")
        }
    }

}
