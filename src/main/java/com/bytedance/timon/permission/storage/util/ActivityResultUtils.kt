/*
 * Extracts the URIs an activity result intent carries, as one URI or as a list; a null intent
 * gives null or an empty list.
 */
package com.bytedance.timon.permission.storage.util

import android.content.Intent
import android.net.Uri

internal object ActivityResultUtils {

    fun getUriFromIntent(intent: Intent?): Uri? {
        return intent?.data ?: intent?.getParcelableExtra(Intent.EXTRA_STREAM)
    }

    fun getUrisFromIntent(intent: Intent?): List<Uri> {
        // Clip data takes priority over data, and items with a null URI are dropped, so the list
        // can be shorter than itemCount.
        return if (intent?.clipData != null) {
            intent.clipData?.let {
                val uris = mutableListOf<Uri>()
                for (i in 0 until it.itemCount) {
                    it.getItemAt(i)?.uri?.let { uri ->
                        uris.add(uri)
                    }
                }
                uris
            } ?: mutableListOf()
        } else {
            intent?.data?.let { listOf(it) } ?: emptyList()
        }
    }
}
