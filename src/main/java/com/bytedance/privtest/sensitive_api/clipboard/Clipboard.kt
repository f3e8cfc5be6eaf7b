/*
 * Wraps each android.content.ClipboardManager operation in a public method that first obtains the
 * system clipboard service, then calls a private companion wrapper for that operation. All public
 * methods except the two listener methods then show the outcome in a short Toast. Each public
 * method and its wrapper share one numeric ID, the apiID in its SensitiveAPIAnnotation. Every
 * wrapper runs a fixed sequence: an a_2.a call with only the ID, an a_2.a call whose returned Pair
 * decides whether the real call is skipped and what is returned instead, the real ClipboardManager
 * call, and a closing a_2.a call given the result and a signature string. The cached
 * clipboardManager field is the only state, and all methods share it.
 */
package com.bytedance.privtest.sensitive_api.clipboard

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.util.Pair
import android.widget.Toast
import com.bytedance.helios.sdk.a_2
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule

/**
 * Uses the Context for its own service lookup and Toasts, and also passes it to
 * SensitiveAPIModule.
 */
class Clipboard(private val context: Context) : SensitiveAPIModule(context) {
    /**
     * Null until iskManagerAvailable first finds the clipboard service. After that it stays
     * cached, so later calls skip getSystemService.
     */
    private var clipboardManager: ClipboardManager? = null

    /**
     * Retries the lookup on each call while the field is still null, then reports whether it is
     * non-null. Every public method calls this before clipboardManager!!, and returns without any
     * Toast when it yields false.
     */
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

    private fun makeToast(
        message: String?,
        preText: String = ""
    ) {
        // A null message replaces the whole text with a fixed notice and drops preText. Otherwise
        // preText is prepended, e.g. makeToast("true", "Has text? ") shows "Has text? true".
        var toast: Toast
        if(message == null) {
            toast = Toast.makeText(context, "Content is null!", Toast.LENGTH_SHORT)
        } else {
            toast = Toast.makeText(context, preText + message, Toast.LENGTH_SHORT)
        }
        toast.show()
    }


    @SensitiveAPIAnnotation(apiID = 101801, invokType = 1, moduleVal = "android.content.ClipboardManager", methodVal = "addPrimaryClipChangedListener")
    fun addListener(allowed: Boolean=false, function: ClipboardManager.OnPrimaryClipChangedListener) {
        if(!iskManagerAvailable()) {
            return
        }

        // The !! relies on the availability check just above having set clipboardManager. Only the
        // same listener instance passed later to removeListener unregisters it.
        com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_addPrimaryClipChangedListener(clipboardManager!!, function)
    }

    @SensitiveAPIAnnotation(apiID = 101802, invokType = 1, moduleVal = "android.content.ClipboardManager", methodVal = "removePrimaryClipChangedListener")
    fun removeListener(allowed: Boolean=false, function: ClipboardManager.OnPrimaryClipChangedListener) {
        if(!iskManagerAvailable()) {
            return
        }

        com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_removePrimaryClipChangedListener(clipboardManager!!, function)
    }

    @SensitiveAPIAnnotation(apiID = 101803, invokType = 1, moduleVal = "android.content.ClipboardManager", methodVal = "primaryClip")
    fun getPrimaryClip(allowed: Boolean=false) {
        if(!iskManagerAvailable()) {
            return
        }

        // The result may be a value substituted by the wrapper rather than the real clipboard
        // contents.
        val clip = com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_getPrimaryClip(clipboardManager!!)
        // A null clip becomes the string "null" through toString() on the nullable value, so the
        // Toast reads "Primary clip from clipboard: null" rather than makeToast's null notice.
        makeToast(clip.toString(), "Primary clip from clipboard: ")
    }

    @SensitiveAPIAnnotation(apiID = 101804, invokType = 1, moduleVal = "android.content.ClipboardManager", methodVal = "getText")
    fun getText(allowed: Boolean=false) {
        if(!iskManagerAvailable()) {
            return
        }

        val text: CharSequence? = com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_getText(clipboardManager!!)
        // A null text gets its own message, shown with no prefix.
        if(text == null) {
            makeToast("The function returned a null value.")
            return
        }

        makeToast(text.toString(), "Text from clipboard: ")
    }

    @SensitiveAPIAnnotation(apiID = 101805, invokType = 1, moduleVal = "android.content.ClipboardManager", methodVal = "hasPrimaryClip")
    fun hasPrimaryClip(allowed: Boolean=false) {
        if(!iskManagerAvailable()) {
            return
        }

        val hasClip: Boolean = com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_hasPrimaryClip(clipboardManager!!)
        // Shows "Has primary clip? true" or "Has primary clip? false".
        makeToast(hasClip.toString(), "Has primary clip? ")
    }

    @SensitiveAPIAnnotation(apiID = 101806, invokType = 1, moduleVal = "android.content.ClipboardManager", methodVal = "hasText")
    fun hasText(allowed: Boolean=false) {
        if(!iskManagerAvailable()) {
            return
        }

        val hasClip: Boolean = com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_hasText(clipboardManager!!)
        makeToast(hasClip.toString(), "Has text? ")
    }

    @SensitiveAPIAnnotation(apiID = 101809, invokType = 1, moduleVal = "android.content.ClipboardManager", methodVal = "primaryClipDescription")
    fun getPrimaryClipDesc(allowed: Boolean=false) {
        if(!iskManagerAvailable()) {
            return
        }

        // The annotation above and this wrapper both use 101809, and the pair must stay equal.
        val desc = com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_getPrimaryClipDescription(clipboardManager!!)
        makeToast(desc.toString(), "Primary clip description: ")
    }

    @SensitiveAPIAnnotation(apiID = 101807, invokType = 1, moduleVal = "android.content.ClipboardManager", methodVal = "setPrimaryClip")
    fun setPrimaryClip(allowed: Boolean=false, clipData: ClipData) {
        if(!iskManagerAvailable()) {
            return
        }

        com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_setPrimaryClip(clipboardManager!!, clipData)
        // The Toast echoes the argument, not what the clipboard now holds, so it also appears when
        // the wrapper skipped the real set.
        makeToast(clipData.toString(), "Primary clip has been set as: ")
    }

    @SensitiveAPIAnnotation(apiID = 101808, invokType = 1, moduleVal = "android.content.ClipboardManager", methodVal = "setText")
    fun setText(allowed: Boolean=false, charSequence: CharSequence) {
        if(!iskManagerAvailable()) {
            return
        }

        com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_setText(clipboardManager!!, charSequence)
        // As in setPrimaryClip, the message repeats the input even if the set was skipped.
        makeToast(charSequence.toString(), "Text has been set as: ")
    }

    // Each clipboard call goes through the Helios interceptor, which may short-circuit it with its own result.
    companion object {
        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_addPrimaryClipChangedListener(
            manager: ClipboardManager,
            listener: ClipboardManager.OnPrimaryClipChangedListener
        ) {
            // This ID-only call comes first, before the check call, the real API and the closing
            // call. The ID matches the annotation on addListener.
            a_2.a(101801)
            // A true first component skips both the real call and the closing call. Because the
            // API returns void, the second component is ignored here. The arguments go in as an
            // Object array, and "void" names the return type.
            if (a_2.a(manager, arrayOf<Any?>(listener), 101801, "void", false, null).first as Boolean) {
                return
            }
            manager.addPrimaryClipChangedListener(listener)
            // The result argument is null for void APIs. The string is this wrapper's name
            // followed by its JVM method descriptor.
            a_2.a(null, manager, arrayOf<Any?>(listener), 101801,
                "com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_addPrimaryClipChangedListener(Landroid/content/ClipboardManager;Landroid/content/ClipboardManager\$OnPrimaryClipChangedListener;)V")
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_getPrimaryClip(
            manager: ClipboardManager
        ): ClipData? {
            a_2.a(101803)
            // The type name passed here tells which return type the Pair's second component stands
            // in for.
            val pair: Pair<*, *> = a_2.a(manager, arrayOf<Any?>(), 101803, "android.content.ClipData", false, null)
            if (pair.first as Boolean) {
                // When the first component is true, the second becomes the return value, so it
                // must be a ClipData or null or the cast throws.
                return pair.second as ClipData?
            }
            val primaryClip = manager.getPrimaryClip()
            // The real clip, possibly null, is handed to the closing call before it is returned.
            a_2.a(primaryClip, manager, arrayOf<Any?>(), 101803,
                "com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_getPrimaryClip(Landroid/content/ClipboardManager;)Landroid/content/ClipData;")
            return primaryClip
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_getPrimaryClipDescription(
            manager: ClipboardManager
        ): ClipDescription? {
            a_2.a(101809)
            val pair: Pair<*, *> = a_2.a(manager, arrayOf<Any?>(), 101809, "android.content.ClipDescription", false, null)
            if (pair.first as Boolean) {
                // A substituted value must be a ClipDescription or null.
                return pair.second as ClipDescription?
            }
            val primaryClipDescription = manager.getPrimaryClipDescription()
            a_2.a(primaryClipDescription, manager, arrayOf<Any?>(), 101809,
                "com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_getPrimaryClipDescription(Landroid/content/ClipboardManager;)Landroid/content/ClipDescription;")
            return primaryClipDescription
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_getText(
            manager: ClipboardManager
        ): CharSequence? {
            a_2.a(101804)
            val pair: Pair<*, *> = a_2.a(manager, arrayOf<Any?>(), 101804, "java.lang.CharSequence", false, null)
            if (pair.first as Boolean) {
                // A substituted value must be a CharSequence or null, and a null here leads
                // getText to its null message.
                return pair.second as CharSequence?
            }
            val text = manager.getText()
            a_2.a(text, manager, arrayOf<Any?>(), 101804,
                "com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_getText(Landroid/content/ClipboardManager;)Ljava/lang/CharSequence;")
            return text
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_hasPrimaryClip(
            manager: ClipboardManager
        ): Boolean {
            a_2.a(101805)
            val pair: Pair<*, *> = a_2.a(manager, arrayOf<Any?>(), 101805, "boolean", false, null)
            if (pair.first as Boolean) {
                // The cast is to non-null Boolean, so a substituted null second component throws
                // instead of returning.
                return pair.second as Boolean
            }
            val hasPrimaryClip = manager.hasPrimaryClip()
            a_2.a(hasPrimaryClip, manager, arrayOf<Any?>(), 101805,
                "com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_hasPrimaryClip(Landroid/content/ClipboardManager;)Z")
            return hasPrimaryClip
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_hasText(
            manager: ClipboardManager
        ): Boolean {
            a_2.a(101806)
            val pair: Pair<*, *> = a_2.a(manager, arrayOf<Any?>(), 101806, "boolean", false, null)
            if (pair.first as Boolean) {
                // The same non-null Boolean requirement applies as in the hasPrimaryClip wrapper.
                return pair.second as Boolean
            }
            val hasText = manager.hasText()
            a_2.a(hasText, manager, arrayOf<Any?>(), 101806,
                "com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_hasText(Landroid/content/ClipboardManager;)Z")
            return hasText
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_removePrimaryClipChangedListener(
            manager: ClipboardManager,
            listener: ClipboardManager.OnPrimaryClipChangedListener
        ) {
            a_2.a(101802)
            // A true first component leaves the listener registered and skips the closing call.
            if (a_2.a(manager, arrayOf<Any?>(listener), 101802, "void", false, null).first as Boolean) {
                return
            }
            manager.removePrimaryClipChangedListener(listener)
            a_2.a(null, manager, arrayOf<Any?>(listener), 101802,
                "com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_removePrimaryClipChangedListener(Landroid/content/ClipboardManager;Landroid/content/ClipboardManager\$OnPrimaryClipChangedListener;)V")
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_setPrimaryClip(
            manager: ClipboardManager,
            data: ClipData
        ) {
            a_2.a(101807)
            // A true first component leaves the clipboard unchanged, yet setPrimaryClip still
            // shows its Toast.
            if (a_2.a(manager, arrayOf<Any?>(data), 101807, "void", false, null).first as Boolean) {
                return
            }
            manager.setPrimaryClip(data)
            a_2.a(null, manager, arrayOf<Any?>(data), 101807,
                "com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_setPrimaryClip(Landroid/content/ClipboardManager;Landroid/content/ClipData;)V")
        }

        @JvmStatic
        private fun com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_setText(
            manager: ClipboardManager,
            sequence: CharSequence
        ) {
            a_2.a(101808)
            // A true first component skips setText and the closing call, and the caller still
            // reports the text as set.
            if (a_2.a(manager, arrayOf<Any?>(sequence), 101808, "void", false, null).first as Boolean) {
                return
            }
            manager.setText(sequence)
            a_2.a(null, manager, arrayOf<Any?>(sequence), 101808,
                "com_bytedance_privtest_sensitive_api_clipboard_Clipboard_android_content_ClipboardManager_setText(Landroid/content/ClipboardManager;Ljava/lang/CharSequence;)V")
        }
    }
}
