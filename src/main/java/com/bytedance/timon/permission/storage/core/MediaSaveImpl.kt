/*
 * Writes one media item, described by a TimonMediaModel, into shared storage and reports the
 * resulting Uri through a callback. saveOneMediaInner first gets a destination Uri: on Android Q
 * and later from TimonMediaUtils according to the media type, and before Q as a file Uri of the
 * model's absolute path. It then copies from the first source the model carries, in the order
 * bitmap, uri, inputStream, file, absolutePath. On success it finishes the pending entry on Q and
 * later, or asks the media scanner to index the file before Q. Along the way it records the mime
 * type, the media type ordinal and a numeric source code in extraInfo.params.
 */
package com.bytedance.timon.permission.storage.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.bytedance.timon.foundation.TimonFoundation
import com.bytedance.timon.permission.storage.TimonMedia
import com.bytedance.timon.permission.storage.callback.TimonMediaCallback
import com.bytedance.timon.permission.storage.constant.ResultCode
import com.bytedance.timon.permission.storage.constant.TimonMediaType
import com.bytedance.timon.permission.storage.model.TimonMediaModel
import com.bytedance.timon.permission.storage.util.TimonMediaUtils

import java.io.File
import java.io.FileInputStream

internal object MediaSaveImpl {

    /**
     * Compresses the bitmap into the destination, in the format chosen from the file name and at
     * quality 100 when none is set. fileName must be non-null; otherwise the !! throws and the
     * catch in saveOneMediaInner reports the error.
     */
    private fun saveOneImageByBitmap(
        ctx: Context,
        model: TimonMediaModel,
        destUri: Uri
    ): Boolean {
        model.bitmap ?: return false
        ctx.contentResolver.openOutputStream(destUri)?.use { fos ->
            model.bitmap?.let { bitmap ->
                bitmap.compress(
                    TimonMediaUtils.getBitmapFormat(model.fileName!!),
                    model.quality ?: 100, fos
                )
            }
            fos.close()
        }
        return true
    }

    /**
     * Streams the model's source Uri into the destination; use closes both streams.
     */
    private fun saveOneMediaByUri(ctx: Context, model: TimonMediaModel, dest: Uri): Boolean {
        model.uri ?: return false
        ctx.contentResolver.openOutputStream(dest)?.use { os ->
            ctx.contentResolver.openInputStream(model.uri!!)?.use { it ->
                TimonMediaUtils.copyFile(it, os)
            }
        }
        return true
    }

    private fun saveOneMediaByInputStream(
        ctx: Context,
        model: TimonMediaModel, dest: Uri
    ): Boolean {
        model.inputStream ?: return false
        ctx.contentResolver.openOutputStream(dest)?.use { os ->
            TimonMediaUtils.copyFile(model.inputStream, os, true)
        }
        return true
    }

    /**
     * A missing file gives false, which saveOneMediaInner reports as a save failure.
     */
    private fun saveOneMediaByFile(ctx: Context, model: TimonMediaModel, destUri: Uri): Boolean {
        model.file ?: return false
        val file: File? = model.file
        if (file?.exists() == true) {
            ctx.contentResolver.openOutputStream(destUri)?.use { os ->
                val inputStream = model.file?.let { FileInputStream(it) }
                TimonMediaUtils.copyFile(inputStream, os, true)
            }
            return true
        }
        return false
    }

    private fun saveOneMediaByFilePath(
        ctx: Context,
        model: TimonMediaModel,
        destUri: Uri
    ): Boolean {
        // Replaces model.file with a File built from the path and reuses the file copy, so the
        // model is changed as a side effect.
        model.absolutePath ?: return false
        val absoluteFilePath = model.absolutePath!!
        model.file = File(absoluteFilePath)
        return saveOneMediaByFile(ctx, model, destUri)
    }

    internal fun saveOneMediaInner(
        context: Context,
        model: TimonMediaModel,
        extraInfo: TimonMedia.ExtraInfo,
        callback: TimonMediaCallback<Uri>
    ) {
        var uri: Uri? = null
        var saved = false
        try {
            // A null mime type is recorded as an empty string.
            extraInfo.params["mime_type"] = model.mimeType ?: ""
            extraInfo.params["media_type"] = model.mediaType.ordinal.toString()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = when (model.mediaType) {
                    TimonMediaType.IMAGE -> TimonMediaUtils.createImageUri(context, model)
                    TimonMediaType.VIDEO -> TimonMediaUtils.createVideoUri(context, model)
                    TimonMediaType.AUDIO -> TimonMediaUtils.createAudioUri(context, model)
                }
            } else {
                val cPath = TimonMediaUtils.getAbsoluteFilePath(model)
                val file = File(cPath)
                uri = Uri.fromFile(file)
            }
            // Without a destination, the save stops with CreateSaveUriError and no cleanup is
            // attempted.
            uri ?: kotlin.run {
                callback.invoke(ResultCode.CreateSaveUriError.value, null, "创建保存的uri失败")
                return
            }
            // Only the first non-null source is used, so a model that carries both a bitmap and a
            // file is saved from the bitmap.
            val isSuccess = when {
                model.bitmap != null -> {
                    extraInfo.params["input_source"] = "1" // bitmap
                    saveOneImageByBitmap(context, model, uri)
                }
                model.uri != null -> {
                    extraInfo.params["input_source"] = "2" // uri
                    saveOneMediaByUri(context, model, uri)
                }
                model.inputStream != null -> {
                    extraInfo.params["input_source"] = "3" // inputStream
                    saveOneMediaByInputStream(context, model, uri)
                }
                model.file != null -> {
                    extraInfo.params["input_source"] = "4" // File对象
                    saveOneMediaByFile(context, model, uri)
                }
                model.absolutePath != null -> {
                    extraInfo.params["input_source"] = "5" // 文件路径
                    saveOneMediaByFilePath(context, model, uri)
                }
                else -> false
            }
            if (isSuccess) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    TimonMediaUtils.finishPending(context, uri)
                } else {
                    context.sendBroadcast(
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                    )
                }
                // saved is set before the success callback, so an exception thrown from the
                // callback does not make the catch below delete an entry already reported to the
                // caller.
                saved = true
                callback.invoke(ResultCode.RESULT_OK.value, uri)
            } else {
                // The pending row holds no data, so it is removed before the failure is reported.
                runCatching { context.contentResolver.delete(uri, null, null) }
                callback.invoke(ResultCode.Unknown.value, null, "save media failed")
            }
        } catch (t: Throwable) {
            TimonFoundation.exceptionMonitor.monitorThrowable(
                t, "TimonMedia saveOneMediaInner 运行出错", mapOf("model" to model.toString())
            )
            // On Q and later, a partly written entry is removed unless the save had completed;
            // delete errors are swallowed so the failure callback still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !saved) {
                uri?.let { runCatching { context.contentResolver.delete(it, null, null) } }
            }
            // The throwable's message, which may be null, becomes the error text.
            callback.invoke(ResultCode.Unknown.value, null, t.message)
        }
    }


}
