/*
 * Creates MediaStore entries and app-private file URIs for images, videos and audio, and supplies
 * helpers for writing into them. On Q and later, rows from the create*Uri methods carry
 * IS_PENDING=1 and stay hidden until finishPending is called with the returned URI. Before Q, no
 * pending flag is set; instead the DATA column gets an absolute path built by getAbsoluteFilePath
 * under the public Pictures, Movies or Alarms directory. The public paths and collection URIs are
 * resolved once, on first use of the object, and are shared by every call.
 */
package com.bytedance.timon.permission.storage.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.permission.storage.constant.TimonMediaType
import com.bytedance.timon.permission.storage.model.TimonMediaModel

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object TimonMediaUtils {

    private val PICTURE_DIR = Environment.DIRECTORY_PICTURES
    /**
     * Public directory paths are read once when the object initialises; getAbsoluteFilePath builds
     * the pre-Q DATA paths under them.
     */
    private val ABSOLUTE_PICTURE_PATH = Environment.getExternalStoragePublicDirectory(PICTURE_DIR).path

    private val VIDEO_DIR = Environment.DIRECTORY_MOVIES
    private val ABSOLUTE_VIDEO_PATH = Environment.getExternalStoragePublicDirectory(VIDEO_DIR).path

    private val ALARM_DIR = Environment.DIRECTORY_ALARMS
    private val ABSOLUTE_ALARM_PATH = Environment.getExternalStoragePublicDirectory(ALARM_DIR).path

    /**
     * From Q on, inserts target the primary external volume explicitly; earlier releases use the
     * legacy external content URI. The video and audio collections below follow the same rule.
     */
    private val imageCollection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }

    private val videoCollection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    private val audioCollection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    }

    fun copyFile(
        inputStream: InputStream?,
        outputStream: OutputStream?,
        closeInput: Boolean = false,
        closeOutput: Boolean = false
    ) {
        // Null on either side is a silent no-op, so a nullable openOutputStream result can be
        // passed in without checking it first.
        if (inputStream == null || outputStream == null) {
            return
        }
        try {
            val buffer = ByteArray(8 * 1024)
            var bytesRead: Int
            // Reads in 8 KiB chunks until read returns -1 at end of stream; a 20 KiB input takes
            // three writes of 8192, 8192 and 4096 bytes.
            while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                outputStream.write(buffer, 0, bytesRead)
            }
            // Streams are closed only after a successful copy and only when asked; otherwise the
            // caller keeps ownership and must close them.
            if (closeInput) {
                inputStream.close()
            }
            if (closeOutput) {
                outputStream.close()
            }
        } catch (e: Exception) {
            TimonFoundation.exceptionMonitor.monitorThrowable(e, "TimonMedia copyFile 执行失败", mapOf())
            // Rethrown so the save reports the failure instead of a truncated file.
            throw e
        }
    }

    /**
     * Inserts an audio row and returns its URI, or null when the resolver rejects the insert. The
     * Video.Media constants used for the date, path and pending fields are inherited MediaStore
     * column names, so they name the same columns for audio.
     */
    fun createAudioUri(context: Context, model: TimonMediaModel): Uri? {
        val audioConfig = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, model.fileName)
            put(MediaStore.Audio.Media.MIME_TYPE, model.mimeType)
            // DATE_ADDED and DATE_MODIFIED take seconds while DATE_TAKEN below takes milliseconds,
            // so a clock reading of 5000123 ms stores 5000 in the first two and 5000123 in the
            // third.
            val nowSeconds = System.currentTimeMillis() / 1000
            put(
                MediaStore.Video.Media.DATE_ADDED,
                nowSeconds
            )
            put(
                MediaStore.Video.Media.DATE_MODIFIED,
                nowSeconds
            )
            put(
                MediaStore.Audio.Media.DATE_TAKEN,
                System.currentTimeMillis()
            )
            // On Q and later a given relativePath replaces the default directory outright
            // ("Ringtones/Mine" is stored as is) and IS_PENDING=1 hides the row until
            // finishPending. Before Q the absolute DATA path is set instead, and its parent
            // directories are created as a side effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, model.relativePath ?: ALARM_DIR)
                put(MediaStore.Video.Media.IS_PENDING, 1)
            } else {
                put(MediaStore.Audio.Media.DATA, getAbsoluteFilePath(model))
            }
        }
        return context.contentResolver.insert(audioCollection, audioConfig)
    }

    /**
     * Same column layout as createAudioUri, but inserts into the image collection with Pictures as
     * the default directory.
     */
    fun createImageUri(context: Context, model: TimonMediaModel): Uri? {
        val imageConfig = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, model.fileName)
            put(MediaStore.Images.Media.MIME_TYPE, model.mimeType)
            val nowSeconds = System.currentTimeMillis() / 1000
            put(
                MediaStore.Video.Media.DATE_ADDED,
                nowSeconds
            )
            put(
                MediaStore.Video.Media.DATE_MODIFIED,
                nowSeconds
            )
            put(
                MediaStore.Images.Media.DATE_TAKEN,
                System.currentTimeMillis()
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, model.relativePath ?: PICTURE_DIR)
                put(MediaStore.Video.Media.IS_PENDING, 1)
            } else {
                put(MediaStore.Images.Media.DATA, getAbsoluteFilePath(model))
            }
        }
        return context.contentResolver.insert(imageCollection, imageConfig)
    }

    /**
     * Makes a fresh file in the app's external files directory for the type, then returns a
     * FileProvider content URI for that file.
     */
    fun createSelfPhotoUri(
        context: Context,
        fileName: String,
        type: TimonMediaType
    ): Uri {
        val storageDir = when (type) {
            TimonMediaType.IMAGE -> {
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            }
            TimonMediaType.VIDEO -> {
                context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            }
            TimonMediaType.AUDIO -> {
                context.getExternalFilesDir(Environment.DIRECTORY_ALARMS)
            }
        }
        val fileNamePrefix = when (type) {
            TimonMediaType.IMAGE -> {
                "JPEG_${fileName}_"
            }
            TimonMediaType.VIDEO -> {
                "VIDEO_${fileName}_"
            }
            TimonMediaType.AUDIO -> {
                "AUDIO_${fileName}_"
            }
        }
        val fileNameSuffix = when (type) {
            TimonMediaType.IMAGE -> {
                ".jpg"
            }
            TimonMediaType.VIDEO -> {
                ".mp4"
            }
            TimonMediaType.AUDIO -> {
                ".mp3"
            }
        }
        // createTempFile puts a unique random number between prefix and suffix, so fileName "cam"
        // with IMAGE yields JPEG_cam_<digits>.jpg; every prefix here is longer than its
        // three-character minimum. A null directory from getExternalFilesDir makes it fall back to
        // the default temp directory.
        val tempFile: File = File.createTempFile(
            fileNamePrefix, /* prefix */
            fileNameSuffix, /* suffix */
            storageDir /* directory */
        )
        // The authority must match a FileProvider registered under this package with this suffix
        // and covering the file's directory, or getUriForFile fails.
        return FileProvider.getUriForFile(context, context.packageName + ".timon.media.file.provider.authority", tempFile)
    }

    /**
     * Video counterpart of createImageUri, defaulting to the Movies directory.
     */
    fun createVideoUri(context: Context, model: TimonMediaModel): Uri? {
        val videoConfig = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, model.fileName)
            put(MediaStore.Video.Media.MIME_TYPE, model.mimeType)
            val nowSeconds = System.currentTimeMillis() / 1000
            put(
                MediaStore.Video.Media.DATE_ADDED,
                nowSeconds
            )
            put(
                MediaStore.Video.Media.DATE_MODIFIED,
                nowSeconds
            )
            put(
                MediaStore.Video.Media.DATE_TAKEN,
                System.currentTimeMillis()
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, model.relativePath ?: VIDEO_DIR)
                put(MediaStore.Video.Media.IS_PENDING, 1)
            } else {
                put(MediaStore.Video.Media.DATA, getAbsoluteFilePath(model))
            }
        }
        return context.contentResolver.insert(videoCollection, videoConfig)
    }

    /**
     * Clears IS_PENDING so the row becomes visible to other apps. Below Q rows are never inserted
     * as pending, so nothing is done.
     */
    fun finishPending(context: Context, uri: Uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val updateValues = ContentValues().apply {
                put(MediaStore.Video.Media.IS_PENDING, 0)
            }
            context.contentResolver.update(uri, updateValues, null, null)
        }
    }

    /**
     * Pre-Q absolute directory: the public directory for the media type, with relativePath
     * appended when present. For example, IMAGE with relativePath "Shots" gives <public
     * Pictures>/Shots.
     */
    private fun defaultAbsoluteDir(model: TimonMediaModel): String {
        return when (model.mediaType) {
            TimonMediaType.IMAGE -> if (model.relativePath != null) {
                "$ABSOLUTE_PICTURE_PATH${File.separator}${model.relativePath}"
            } else {
                ABSOLUTE_PICTURE_PATH
            }
            TimonMediaType.VIDEO -> if (model.relativePath != null) {
                "$ABSOLUTE_VIDEO_PATH${File.separator}${model.relativePath}"
            } else {
                ABSOLUTE_VIDEO_PATH
            }
            TimonMediaType.AUDIO -> if (model.relativePath != null) {
                "$ABSOLUTE_ALARM_PATH${File.separator}${model.relativePath}"
            } else {
                ABSOLUTE_ALARM_PATH
            }
        }
    }

    /**
     * Maps a media type to the bare public directory name used as a default relative path.
     */
    private fun defaultRelativeDir(type: TimonMediaType): String {
        return when (type) {
            TimonMediaType.IMAGE -> {
                PICTURE_DIR
            }
            TimonMediaType.VIDEO -> {
                VIDEO_DIR
            }
            TimonMediaType.AUDIO -> {
                ALARM_DIR
            }
        }
    }

    /**
     * Creates the target directory if it is missing, then appends fileName; this is the value
     * written to the DATA column before Q.
     */
    internal fun getAbsoluteFilePath(model: TimonMediaModel): String {
        val path = defaultAbsoluteDir(model)
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return "$path${File.separator}${model.fileName}"
    }

    /**
     * Maps a media type to its collection URI resolved at init.
     */
    private fun getMediaUri(type: TimonMediaType): Uri {
        return when (type) {
            TimonMediaType.IMAGE -> {
                imageCollection
            }
            TimonMediaType.VIDEO -> {
                videoCollection
            }
            TimonMediaType.AUDIO -> {
                audioCollection
            }
        }
    }

    /**
     * Suffix matching is case-sensitive, so "a.JPG" falls through to the PNG default. For .webp,
     * lossless WebP is picked from R on, where the plain WEBP constant is deprecated.
     */
    fun getBitmapFormat(fileName: String): Bitmap.CompressFormat {
        return when {
            fileName.endsWith(".png") -> Bitmap.CompressFormat.PNG
            fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") -> Bitmap.CompressFormat.JPEG
            fileName.endsWith(".webp") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> Bitmap.CompressFormat.WEBP_LOSSLESS
            fileName.endsWith(".webp") -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.PNG
        }
    }
    /**
     * Lowercases the name first, so "A.JPG" gives image/jpeg; any extension other than these four
     * image types gives null.
     */
    fun getMimeType(fileName: String): String? {
        val filename = fileName.lowercase()
        return when {
            filename.endsWith(".png") -> "image/png"
            filename.endsWith(".jpg") || filename.endsWith(".jpeg") -> "image/jpeg"
            filename.endsWith(".webp") -> "image/webp"
            filename.endsWith(".gif") -> "image/gif"
            else -> null
        }
    }

    /**
     * The name is the current time to the second in yyyy-MM-dd-HHmmss form, so two calls within
     * the same second return the same string.
     */
    fun getRandomFileName(): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        return simpleDateFormat.format(calendar.time)
    }

    /**
     * Appends a dot and then the extension, so pass the extension without its leading dot.
     */
    fun getRandomFileNameWithExtension(extension: String): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        return "${simpleDateFormat.format(calendar.time)}.${extension}"
    }

    /**
     * Appends the suffix verbatim, so it must carry its own dot, as in ".png".
     */
    fun getRandomFileNameWithSuffix(suffix: String): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        return simpleDateFormat.format(calendar.time) + suffix
    }
}
