/*
 * Runs the media features (picking, querying, capturing, saving, resolving paths) behind runtime
 * permission checks and reports each call. Most entry points stamp an id and string params onto
 * the caller's ExtraInfo, wrap the caller's callback in LogDecorator, then hand
 * PermissionUtils.checkRequestAndExec the permissions, the wrapped callback and a lambda that does
 * the work. LogDecorator reports an entry event when it is built and an exit event carrying the
 * result code before it forwards to the real callback. The ExtraInfo is changed in place, so its
 * id and params are shared state between the entry method, the decorator and the reporter.
 */
package com.bytedance.timon.permission.storage.manager

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.provider.MediaStore
import bytedance.io.BdMediaItem
import com.bytedance.timon.permission.storage.TimonMedia
import com.bytedance.timon.permission.storage.callback.TimonMediaCallback
import com.bytedance.timon.permission.storage.constant.MediaPickType
import com.bytedance.timon.permission.storage.constant.ResultCode
import com.bytedance.timon.permission.storage.core.MediaPickImpl
import com.bytedance.timon.permission.storage.core.MediaQueryImpl
import com.bytedance.timon.permission.storage.log.TimonMediaLog
import com.bytedance.timon.permission.storage.model.TimonMediaModel
import com.bytedance.timon.permission.storage.requester.MediaPickRequest
import com.bytedance.timon.permission.storage.requester.MediaSaveRequest
import com.bytedance.timon.permission.storage.util.PermissionUtils
import media.MediaFileSystem
import util.UriUtils
import java.io.File
import java.io.FileFilter

internal object TimonMediaInternal {

    /**
     * A callback that discards every result code, payload and error message.
     */
    internal val NO_OP_CALLBACK: TimonMediaCallback<Unit> = object : TimonMediaCallback<Unit> {
        override fun invoke(resultCode: Int, msg: Unit?, errMsg: String?) {}
    }

    internal fun pickMedia(
            activity: Activity,
            type: MediaPickType,
            multi: Boolean = false,
            customIntent: Intent?,
            info: TimonMedia.ExtraInfo,
            callback: TimonMediaCallback<Intent>
    ) {
        // Overwrites the id on the caller's own ExtraInfo, so anything else holding this object
        // sees 310003 afterwards.
        info.id = 310003
        info.params.put("multi", if (multi) "1" else "0")
        // Records the enum ordinal, so reordering MediaPickType changes what is reported for the
        // same type.
        info.params.put("media_type", type.ordinal.toString())
        info.params.put("custom_intent", if (customIntent == null) "0" else "1");

        // Building the decorator reports the entry event right away, before any permission check
        // or picker launch.
        val logDecorator = LogDecorator(callback, info)

        val request = MediaPickRequest
                .Builder()
                .setContext(activity)
                .setMediaType(type)
                .setMulti(multi)
                .setCustomIntent(customIntent)
                .setCallback(logDecorator)
                .build()
        // Only a custom intent triggers a read-permission request first; without one the request
        // is executed directly.
        if (customIntent != null) {
            PermissionUtils.checkRequestAndExec(activity, info,
                    PermissionUtils.getReadPermission(activity, type),
                    logDecorator
            ) {
                request.execute()
            }
        } else {
            request.execute()
        }
    }

    /**
     * Works out the read permission from the media type inferred from the URI, then runs the
     * cursor query inside the permission lambda. A null authority is recorded as an empty string.
     * The defaults limit -1 and offset 0 pass straight through to queryInner.
     */
    internal fun query(
            activity: Activity,
            uri: Uri,
            projection: Array<String>? = null,
            selection: String? = null,
            selectionArgs: Array<String>? = null,
            sortOrder: String? = null,
            limit: Int = -1,
            offset: Int = 0,
            cancellationSignal: CancellationSignal? = null,
            info: TimonMedia.ExtraInfo,
            callback: TimonMediaCallback<Cursor>
    ) {
        info.id = 310007
        info.params.put("authority", uri.authority ?: "")

        val logDecorator = LogDecorator(callback, info)

        val type = MediaQueryImpl.getTypeFromUri(uri)

        PermissionUtils.checkRequestAndExec(activity, info,
                PermissionUtils.getReadPermission(activity, type),
                logDecorator
        ) {

            MediaQueryImpl.queryInner(activity, uri, projection, selection, selectionArgs, sortOrder, limit, offset, cancellationSignal, info.cert, logDecorator)

        }
    }

    /**
     * Bundle-based overload; it reports under the same id 310007 as the selection-based query, so
     * the two are not told apart by id.
     */
    internal fun query(
            activity: Activity,
            uri: Uri,
            projection: Array<String>? = null,
            queryArgs: Bundle,
            cancellationSignal: CancellationSignal? = null,
            info: TimonMedia.ExtraInfo,
            callback: TimonMediaCallback<Cursor>
    ) {
        info.id = 310007
        info.params.put("authority", uri.authority ?: "")

        val logDecorator = LogDecorator(callback, info)

        val type = MediaQueryImpl.getTypeFromUri(uri)
        PermissionUtils.checkRequestAndExec(activity, info,
                PermissionUtils.getReadPermission(activity, type),
                logDecorator
        ) {

            MediaQueryImpl.queryInner(activity, uri, projection, queryArgs, cancellationSignal, info.cert, logDecorator)

        }
    }

    /**
     * Unlike query, offset defaults to -1 here. For the combined types, each MediaFileSystem call
     * gets the same selection, limit and offset, and the lists are concatenated. So limit 10 with
     * TYPE_ALL joins three separately limited lists, images first, then videos, then audios.
     */
    internal fun queryMedia(
            activity: Activity,
            type: MediaPickType = MediaPickType.TYPE_IMAGE,
            selection: String? = null,
            selectionArgs: Array<String>? = null,
            sortOrder: String? = null,
            limit: Int = -1,
            offset: Int = -1,
            info: TimonMedia.ExtraInfo,
            callback: TimonMediaCallback<List<BdMediaItem>>
    ) {
        info.id = 310009
        info.params.put("media_type", type.ordinal.toString())

        val logDecorator = LogDecorator(callback, info)

        PermissionUtils.checkRequestAndExec(activity, info,
                PermissionUtils.getReadPermission(activity, type),
                logDecorator
        ) {
            // Used as an expression over the enum, this when must cover every MediaPickType, so a
            // new enum value needs a branch here.
            val result: List<BdMediaItem> = when(type) {
                MediaPickType.TYPE_IMAGE -> MediaFileSystem.getImages(activity, selection, selectionArgs, sortOrder, limit, offset)
                MediaPickType.TYPE_VIDEO -> MediaFileSystem.getVideos(activity, selection, selectionArgs, sortOrder, limit, offset)
                MediaPickType.TYPE_AUDIO -> MediaFileSystem.getAudios(activity, selection, selectionArgs, sortOrder, limit, offset)
                MediaPickType.TYPE_IMAGE_AND_VIDEO -> MediaFileSystem.getImages(activity, selection, selectionArgs, sortOrder, limit, offset) + MediaFileSystem.getVideos(activity, selection, selectionArgs, sortOrder, limit, offset)
                MediaPickType.TYPE_ALL -> MediaFileSystem.getImages(activity, selection, selectionArgs, sortOrder, limit, offset) + MediaFileSystem.getVideos(activity, selection, selectionArgs, sortOrder, limit, offset) + MediaFileSystem.getAudios(activity, selection, selectionArgs, sortOrder, limit, offset)
            }
            // Always reports RESULT_OK once the lambda runs; the result list may be empty.
            logDecorator.invoke(ResultCode.RESULT_OK.value, result)
        }
    }

    /**
     * Builds on the URI query: asks for image ids and DATE_ADDED, sorted newest first, with the
     * row limit set to count. It then turns the cursor into at most count URIs.
     */
    internal fun getLatestPictures(
            activity: Activity,
            count: Int,
            info: TimonMedia.ExtraInfo,
            callback: TimonMediaCallback<List<Uri>>
    ) {
        info.id = 310010
        info.params.put("query_count", count.toString())

        val logDecorator = LogDecorator(callback, info)

        val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection: Array<String> = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED)
        // The nested query gets info.copy() instead of info, and its outcome is forwarded through
        // this call's own decorator. The final report therefore uses this call's id 310010 and
        // params.
        query(activity, contentUri, projection,
                sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC",
                limit = count,
                info = info.copy(),
                callback = object : TimonMediaCallback<Cursor> {
                    override fun invoke(resultCode: Int, msg: Cursor?, errMsg: String?) {
                        if (resultCode == ResultCode.RESULT_OK.value) {
                            val list = MediaQueryImpl.getUrisFromCursor(msg, count)
                            // Adds result_count to this call's params before the decorator reports
                            // them; with count 5 and three images stored, it records "3".
                            info.params.put("result_count", list.size.toString())
                            logDecorator.invoke(ResultCode.RESULT_OK.value, list)
                        } else {
                            // Any non-OK code from the inner query is passed on as
                            // ResultCode.Unknown, with the query's errMsg kept.
                            logDecorator.invoke(ResultCode.Unknown.value, null, errMsg)
                        }
                    }
                }
        )
    }

    /**
     * Sets no id and uses no LogDecorator: the raw callback goes both to the permission check and
     * to the result. READ_EXTERNAL_STORAGE is requested whatever the storage mode.
     */
    internal fun getNewFiles(
            activity: Activity,
            dir: File?,
            count: Int,
            onlyNew: Boolean,
            info: TimonMedia.ExtraInfo,
            callback: TimonMediaCallback<List<File>>
    ) {
        PermissionUtils.checkRequestAndExec(activity, info,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                callback
        ) {

            // Falls back to the DCIM "Camera" folder when no directory is given
            val targetDir = dir ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles(object : FileFilter {
                // Matches only an entry named exactly "Camera"; if DCIM cannot be listed or has no
                // such entry, targetDir ends up null.
                override fun accept(pathname: File?): Boolean {
                    return pathname?.name == "Camera"
                }
            })?.firstOrNull()

            // targetDir may be null here when no dir was passed and no Camera folder was found.
            val result = MediaQueryImpl.getNewFileList(activity, targetDir, count, onlyNew)
            callback.invoke(ResultCode.RESULT_OK.value, result)
        }
    }

    /**
     * With scoped storage the save runs at once without asking for WRITE_EXTERNAL_STORAGE;
     * otherwise it runs only through the permission check.
     */
    internal fun insertAlbum(
            activity: Activity,
            model: TimonMediaModel,
            info: TimonMedia.ExtraInfo,
            callback: TimonMediaCallback<Uri>
    ) {
        info.id = 310002
        val logDecorator = LogDecorator(callback, info)

        if (PermissionUtils.isScopedStorageEnabled(activity)) {
            MediaSaveRequest.saveMedias(activity, model, info, logDecorator)
            return
        }
        PermissionUtils.checkRequestAndExec(activity, info,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                logDecorator
        ) {
            MediaSaveRequest.saveMedias(activity, model, info, logDecorator)
        }
    }

    /**
     * Returns its result directly, with no callback and no LogDecorator, so no entry event is
     * reported. The success param encodes the outcome: "0" means neither scoped storage nor read
     * permission, "1" means no path was resolved, and "2" means a path was found.
     */
    fun convertUriToPath(
            activity: Activity,
            uri: Uri,
            info: TimonMedia.ExtraInfo
    ): String? {
        info.id = 310012

        // Resolving a path needs scoped storage or the read permission
        if (PermissionUtils.isScopedStorageEnabled(activity) || PermissionUtils.hasPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            val path = UriUtils.getRealPath(activity, uri)
            if (path == null) {
                info.params.put("success", "1")
            } else {
                info.params.put("success", "2")
            }
            // Reporting happens only on this branch; the "0" outcome is written into params but
            // not reported.
            TimonMediaLog.report(info.id, info.params, info.cert)
            return path
        }
        info.params.put("success", "0")
        return null
    }

    /**
     * Needs RECORD_AUDIO; the capture result comes back as an Intent through the decorator.
     */
    fun takeAudio(
            activity: Activity,
            info: TimonMedia.ExtraInfo,
            callback: TimonMediaCallback<Intent>
    ) {
        info.id = 310006
        val logDecorator = LogDecorator(callback, info)

        PermissionUtils.checkRequestAndExec(activity, info,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                logDecorator
        ) {
            MediaPickImpl.takeAudio(activity, logDecorator)
        }
    }

    /**
     * Needs CAMERA; reports under 310004.
     */
    fun takePhoto(
            activity: Activity,
            info: TimonMedia.ExtraInfo,
            callback: TimonMediaCallback<Intent>
    ) {
        info.id = 310004
        val logDecorator = LogDecorator(callback, info)

        PermissionUtils.checkRequestAndExec(activity, info,
                arrayOf(Manifest.permission.CAMERA),
                logDecorator
        ) {
            MediaPickImpl.takePhoto(activity, logDecorator)
        }
    }

    /**
     * Uses the CAMERA permission like takePhoto, telling the two apart only by id 310005.
     */
    fun takeVideo(
            activity: Activity,
            info: TimonMedia.ExtraInfo,
            callback: TimonMediaCallback<Intent>
    ) {
        info.id = 310005
        val logDecorator = LogDecorator(callback, info)

        PermissionUtils.checkRequestAndExec(activity, info,
                arrayOf(Manifest.permission.CAMERA),
                logDecorator
        ) {
            MediaPickImpl.takeVideo(activity, logDecorator)
        }
    }

    /**
     * Wraps a callback so every call is bracketed by reports, and it reads extra.id when it is
     * created. So each caller must set info.id before constructing it, as every entry method here
     * does.
     */
    class LogDecorator<T : Any>(
            private val impl: TimonMediaCallback<T> ,
            private val extra: TimonMedia.ExtraInfo
    ) : TimonMediaCallback<T>  {

        /**
         * The entry report sends the method id as a string under the fixed id 310001, leaving the
         * shared params untouched.
         */
        init {
            //entry
            TimonMediaLog.report(310001, mapOf("method_id" to extra.id.toString()), extra.cert)
        }

        /**
         * Writes result_code into the shared params and then reports them under extra.id. Only
         * after that does it forward to the wrapped callback, so the report always comes before
         * the caller sees the result.
         */
        override fun invoke(resultCode: Int, msg: T?, errMsg: String?) {
            //exit
            extra.params.put("result_code", resultCode.toString())
            TimonMediaLog.report(extra.id, extra.params, extra.cert)

            //return to impl
            impl.invoke(resultCode, msg, errMsg)
        }
    }

}
