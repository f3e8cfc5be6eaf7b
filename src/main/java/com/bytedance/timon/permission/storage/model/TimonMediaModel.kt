/*
 * Describes one media item to save: one of five possible sources plus the file name, MIME type,
 * quality and relative path. checkSelf must run before saving, as MediaSaveRequest does: it fills
 * in a missing name or type from the media type or from each other, trims the relative path, and
 * then checks that the model is complete. Because checkSelf changes the fields in place, the
 * caller ends up with the completed values. toString uses reflection to print every declared field
 * for logging.
 */
package com.bytedance.timon.permission.storage.model

import android.graphics.Bitmap
import android.net.Uri

import com.bytedance.timon.permission.storage.constant.TimonMediaType
import com.bytedance.timon.permission.storage.util.TimonMediaUtils
import com.bytedance.timon.permission.storage.util.TimonMimeUtils

import java.io.File
import java.io.InputStream

class TimonMediaModel(var mediaType: TimonMediaType) {

    var bitmap: Bitmap? = null          // 图片从Bitmap创建
    var uri: Uri? = null                // 图片从uri创建
    var inputStream: InputStream? = null // 图片从InputStream创建
    var file: File? = null              // 图片从File创建
    var absolutePath: String? = null    // 图片从绝对路径创建

    var fileName: String? = null        // 保存到相册的文件名（含后缀）
    var mimeType: String? = null        // 保存到相册的文件格式
    var quality: Int? = null            // 保存图片质量
    var relativePath: String? = null    // 保存图片相对路径，
    // 宿主指定调用路径 pictures/{xxx}/{xxx} pictures/file   The same
    // 宿主指定调用路径 /pictures/{xxx}/{xxx} /pictures/file   The same
    // 宿主指定调用路径 pictures/{xxx}/{xxx}/ pictures/file/   The same
    // 宿主指定调用路径 /pictures/{xxx}/{xxx}/ /pictures/file/ The same


    private fun isValid(): Boolean {
        // At least one source must be set; which one is used is left to the saving code.
        if (bitmap == null && uri == null && inputStream == null && file == null && absolutePath == null) {
            return false
        }
        // Only null is rejected here, so an empty name, type or path still passes this final
        // check.
        return fileName != null && mimeType != null && relativePath != null
    }

    fun checkSelf(): Boolean {
        // Both are missing, so the MIME type comes from the media type, and a random name gets the
        // MIME type's extension, or the media type's extension if the MIME type gives none.
        if (mimeType.isNullOrEmpty() && fileName.isNullOrEmpty()) {
            mimeType = TimonMimeUtils.getMimeTypeFromMediaType(mediaType)
            fileName = TimonMediaUtils.getRandomFileNameWithExtension(
                TimonMimeUtils.getExtensionFromMimeType(mimeType)
                    ?: TimonMimeUtils.getExtensionFromMediaType(mediaType)
            )
        } else if (mimeType.isNullOrEmpty()) {
            // Only the MIME type is missing, so it is derived from the name's extension; if no
            // extension is found, the check fails at once and the path is left untouched.
            mimeType = TimonMimeUtils.getMimeTypeFromExtension(
                TimonMimeUtils.getExtension(fileName) ?: return false
            )
        } else if (fileName.isNullOrEmpty()) {
            fileName = TimonMediaUtils.getRandomFileNameWithExtension(
                TimonMimeUtils.getExtensionFromMimeType(mimeType)
                    ?: TimonMimeUtils.getExtensionFromMediaType(mediaType)
            )
        }

        if (relativePath.isNullOrEmpty()) {
            relativePath =
                TimonMimeUtils.getRelativePathFromMediaType(mediaType)
        } else {
            // One leading and one trailing slash are removed, so "/pictures/app/" becomes
            // "pictures/app" and all four styles listed above end up the same.
            if (relativePath?.startsWith("/") == true) {
                relativePath = relativePath?.substring(1)
            }
            if (relativePath?.endsWith("/") == true) {
                relativePath = relativePath?.substring(0, relativePath!!.length - 1)
            }
        }
        return isValid()
    }

    override fun toString(): String {
        val buffer = StringBuffer()
        // Reflection also reads private fields, so any field added later shows up in the output
        // automatically.
        this::class.java.declaredFields.forEach {
            it.isAccessible = true
            buffer.append(it.name + ": " + it.get(this) + " \n")
        }
        return buffer.toString()
    }
}
