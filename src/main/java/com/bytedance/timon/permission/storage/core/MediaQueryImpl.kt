/*
 * Turns MediaStore query results and directory listings into result Intents, and runs
 * content-resolver queries for media picking. Queries go through queryInner, which picks a
 * Bundle-based or a string-based resolver call by SDK level and hands the cursor to the callback.
 * getUrisFromCursor then reads up to pickCount ids from such a cursor, and createIntentFormCursor
 * wraps them as a single data Uri or as a ClipData. getNewFileList keeps the newest modification
 * time per directory path in private shared preferences, so a later call can return only files
 * changed since then. getTypeFromUri maps a Uri back to an image, video, audio or catch-all type.
 */
package com.bytedance.timon.permission.storage.core

import android.content.ClipData
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore

import androidx.annotation.RequiresApi

import com.bytedance.timon.permission.storage.bpea.query
import com.bytedance.timon.permission.storage.callback.TimonMediaCallback
import com.bytedance.timon.permission.storage.constant.MediaPickType
import com.bytedance.timon.permission.storage.constant.ResultCode
import com.bytedance.timon.permission.storage.util.BundleUtils

import java.io.File

internal object MediaQueryImpl {


    /**
     * Preferences file that holds, under each directory path key, the lastModified of the newest
     * file returned by getNewFileList.
     */
    private const val SP_NAME = "timon_latest_media"

    /**
     * Packs the picked items into an Intent. One Uri goes into data; two or more go into clipData,
     * with the first as the root item and the rest appended in cursor order; none yields an empty
     * Intent. getUrisFromCursor closes the cursor.
     */
    internal fun createIntentFormCursor(cursor: Cursor?, pickCount: Int): Intent {
        val uris: List<Uri> = getUrisFromCursor(cursor, pickCount)
        if (uris.size == 1) {
            return Intent().apply {
                data = uris[0]
            }
        }
        if (uris.isEmpty()) {
            return Intent()
        }
        val clipData = ClipData.newRawUri(null, uris[0])
        uris.drop(1).forEach {
            val item = ClipData.Item(it)
            clipData.addItem(item)
        }
        return Intent().apply {
            this.clipData = clipData
        }
    }

    /**
     * Same packing as createIntentFormCursor, but for local files wrapped as file Uris; for
     * example, three files give a ClipData of three items and no data Uri.
     */
    internal fun createIntentFormList(list: List<File>): Intent {
        val uris = list.map {
            Uri.fromFile(it)
        }
        if (uris.isEmpty()) {
            return Intent()
        }
        val clipData = ClipData.newRawUri(null, uris[0])
        if (list.size == 1) {
            return Intent().apply {
                data = uris[0]
            }
        }
        uris.drop(1).forEach {
            clipData.addItem(ClipData.Item(it))
        }

        return Intent().apply {
            this.clipData = clipData
        }
    }

    fun getNewFileList(
        context: Context,
        fileDir: File?,
        pickCount: Int,
        isShowOnlyNewPhoto: Boolean
    ): List<File> {
        val preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        var resultList = if (isShowOnlyNewPhoto) {
            // Files modified at or before the stored timestamp are dropped. A directory with no
            // stored entry uses 0, so every file passes on the first call.
            val lastReadTimestamp = preferences.getLong(fileDir?.path.toString(), 0)
            fileDir?.listFiles()?.filter {
                it.lastModified() > lastReadTimestamp
            }
        } else {
            fileDir?.listFiles()?.asList()
        }
        // Sorted newest first, then cut to pickCount; a null directory or a null listing becomes
        // an empty list.
        resultList = resultList?.sortedByDescending {
            it.lastModified()
        }?.take(pickCount) ?: emptyList()

        // Stores the newest returned file's time, so with isShowOnlyNewPhoto the next call skips
        // everything returned now. Nothing is written when the result is empty, which leaves the
        // old timestamp in place.
        if (resultList.isNotEmpty()) {
            preferences.edit().apply {
                this.putLong(fileDir?.path.toString(), resultList[0].lastModified())
                apply()
            }
        }
        return resultList
    }

    /**
     * Substring checks run in the order image, video, audio, each against both the default
     * external and the external_primary volume URIs; a Uri matching none of them, such as a file
     * Uri, gives TYPE_ALL.
     */
    internal fun getTypeFromUri(uri: Uri): MediaPickType {
        val uriStr = uri.toString()
        if (uriStr.contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
            || uriStr.contains(MediaStore.Images.Media.getContentUri("external_primary").toString())
        ) {
            return MediaPickType.TYPE_IMAGE
        }
        if (uriStr.contains(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())
            || uriStr.contains(MediaStore.Video.Media.getContentUri("external_primary").toString())
        ) {
            return MediaPickType.TYPE_VIDEO
        }
        if (uriStr.contains(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())
            || uriStr.contains(MediaStore.Audio.Media.getContentUri("external_primary").toString())
        ) {
            return MediaPickType.TYPE_AUDIO
        }
        return MediaPickType.TYPE_ALL
    }

    /**
     * Reads the _ID column of each row from the cursor's current position and appends it to the
     * external images content URI, stopping after pickCount rows or at the end; for example,
     * pickCount 2 over five rows gives two Uris. A missing _ID column throws, the cursor is closed
     * on return, and a null cursor gives an empty list.
     */
    internal fun getUrisFromCursor(cursor: Cursor?, pickCount: Int): MutableList<Uri> {
        val list = mutableListOf<Uri>()
        cursor ?: return list
        cursor.use {
            var count = 0
            while (count < pickCount && it.moveToNext()) {
                val id = it.getLong(
                    it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                )
                val uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                )
                list.add(uri)
                count++
            }
        }
        return list
    }

    /**
     * Builds the query-args Bundle: the limit only when positive, the offset always, and the sort
     * order only when non-empty. The selection and its args are put even when null.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createSelectionBundle(
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
        limit: Int = -1,
        offset: Int = 0
    ): Bundle {
        return Bundle().apply {
            if (limit > 0) {
                putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
            }
            putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
            if (!sortOrder.isNullOrEmpty()) {
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
            }
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
        }
    }

    internal fun queryInner(
        context: Context,
        uri: Uri,
        projection: Array<String>? = null,
        selection: String? = null,
        selectionArgs: Array<String>? = null,
        sortOrder: String? = null,
        limit: Int = -1,
        offset: Int = 0,
        cancellationSignal: CancellationSignal? = null,
        cert: String,
        callback: TimonMediaCallback<Cursor>
    ) {
        // On R and above, the limit and offset travel inside the Bundle.
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.contentResolver.query(
                cert,
                uri,
                projection,
                createSelectionBundle(selection, selectionArgs, sortOrder, limit, offset),
                cancellationSignal
            )
        } else {
            // Below R they are appended to the sort-order string instead, with the order column
            // defaulting to _id. For example, limit 20, offset 40 and no sortOrder give "_id LIMIT
            // 20 OFFSET 40". With limit -1 the sortOrder passes through unchanged and the offset
            // is ignored.
            context.contentResolver.query(
                cert,
                uri,
                projection,
                selection,
                selectionArgs,
                if (limit != -1) "${sortOrder ?: "_id"} LIMIT $limit OFFSET $offset" else sortOrder,
                cancellationSignal
            )
        }
        // RESULT_OK is reported whatever cursor the query returned; exceptions from the query are
        // not caught here and reach the caller.
        callback.invoke(ResultCode.RESULT_OK.value, cursor)
    }

    internal fun queryInner(
        context: Context,
        uri: Uri,
        projection: Array<String>? = null,
        queryArgs: Bundle,
        cancellationSignal: CancellationSignal? = null,
        cert: String,
        callback: TimonMediaCallback<Cursor>
    ) {
        // With a caller-built Bundle, O and above pass it straight through; older releases pull
        // the selection, its args and the sort order back out of it through BundleUtils.
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.contentResolver.query(
                cert,
                uri,
                projection,
                queryArgs,
                cancellationSignal
            )
        } else {
            context.contentResolver.query(
                cert,
                uri,
                projection,
                BundleUtils.getSelectionFromBundle(queryArgs),
                BundleUtils.getSelectionArgsFromBundle(queryArgs),
                BundleUtils.getSortOrderFromBundle(queryArgs),
                cancellationSignal
            )
        }
        callback.invoke(ResultCode.RESULT_OK.value, cursor)
    }

}
