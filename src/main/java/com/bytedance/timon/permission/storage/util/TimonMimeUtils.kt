/*
 * Maps between file names, extensions, MIME types and the three media types. Lookups go through
 * Android's MimeTypeMap, and each media type otherwise has fixed defaults that agree with one
 * another: IMAGE maps to jpeg, image/jpeg and Pictures.
 */
package com.bytedance.timon.permission.storage.util

import android.os.Environment
import android.webkit.MimeTypeMap

import com.bytedance.timon.permission.storage.constant.TimonMediaType

object TimonMimeUtils {
    /**
     * Takes the text after the last dot and returns it only if MimeTypeMap knows it. "clip.mp4"
     * gives mp4, while null, "README" or an unknown extension give null.
     */
    fun getExtension(filePath: String?): String? {
        val split = filePath?.split('.') ?: emptyList()
        if (split.size >= 2 && hasExtensionType(split.last())) {
            return split.last()
        }
        return null
    }

    fun getExtensionFromMediaType(mediaType: TimonMediaType): String {
        return when (mediaType) {
            TimonMediaType.IMAGE -> "jpeg"
            TimonMediaType.VIDEO -> "mp4"
            TimonMediaType.AUDIO -> "mp3"
        }
    }

    fun getExtensionFromMimeType(mimeType: String?): String? {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
    }

    fun getMimeTypeFromExtension(extension: String): String? {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    fun getMimeTypeFromMediaType(mediaType: TimonMediaType): String {
        return when (mediaType) {
            TimonMediaType.IMAGE -> "image/jpeg"
            TimonMediaType.VIDEO -> "video/mp4"
            TimonMediaType.AUDIO -> "audio/mpeg"
        }
    }

    fun getRelativePathFromMediaType(mediaType: TimonMediaType): String {
        return when (mediaType) {
            TimonMediaType.IMAGE -> Environment.DIRECTORY_PICTURES
            TimonMediaType.VIDEO -> Environment.DIRECTORY_MOVIES
            TimonMediaType.AUDIO -> Environment.DIRECTORY_ALARMS
        }
    }

    fun hasExtensionType(extension: String): Boolean {
        return MimeTypeMap.getSingleton().hasExtension(extension)
    }
}
