package com.bytedance.timon.permission.storage

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import bytedance.io.BdMediaItem
import com.bytedance.timon.permission.storage.callback.TimonMediaCallback
import com.bytedance.timon.permission.storage.constant.MediaPickType
import com.bytedance.timon.permission.storage.manager.TimonMediaInternal
import com.bytedance.timon.permission.storage.model.TimonMediaModel
import java.io.File

/**
 * Media storage calls for the host: each checks (and, as [ExtraInfo] says, requests) the
 * permission it needs, logs its entry and exit under the caller's certificate, and answers
 * through the callback.
 */
object TimonMedia {

    /**
     * How a call runs: [cert] names the caller; [autoRequestPermission] asks the user for a
     * missing permission, [execWithoutPermission] runs the call even without it, and
     * [autoLeadSystemSetting] offers the system settings after a permanent denial.
     */
    class ExtraInfo @JvmOverloads constructor(
        val cert: String,
        var id: Int = 0,
        val params: MutableMap<String, String> = mutableMapOf(),
        val autoRequestPermission: Boolean = true,
        val execWithoutPermission: Boolean = false,
        val autoLeadSystemSetting: Boolean = false,
        val customLeadSystemDialogContent: String? = null
    ) {
        /** A copy with its own params map. */
        fun copy(): ExtraInfo = ExtraInfo(cert, id, params.toMutableMap(), autoRequestPermission,
            execWithoutPermission, autoLeadSystemSetting, customLeadSystemDialogContent)
    }

    @JvmStatic
    @JvmOverloads
    fun pickMedia(activity: Activity, type: MediaPickType, multi: Boolean = false, customIntent: Intent? = null,
                  info: ExtraInfo, callback: TimonMediaCallback<Intent>) =
        TimonMediaInternal.pickMedia(activity, type, multi, customIntent, info, callback)

    @JvmStatic
    @JvmOverloads
    fun query(activity: Activity, uri: Uri, projection: Array<String>? = null, selection: String? = null,
              selectionArgs: Array<String>? = null, sortOrder: String? = null, limit: Int = -1, offset: Int = 0,
              cancellationSignal: CancellationSignal? = null, info: ExtraInfo, callback: TimonMediaCallback<Cursor>) =
        TimonMediaInternal.query(activity, uri, projection, selection, selectionArgs, sortOrder, limit, offset,
            cancellationSignal, info, callback)

    @JvmStatic
    fun query(activity: Activity, uri: Uri, projection: Array<String>?, queryArgs: Bundle,
              cancellationSignal: CancellationSignal?, info: ExtraInfo, callback: TimonMediaCallback<Cursor>) =
        TimonMediaInternal.query(activity, uri, projection, queryArgs, cancellationSignal, info, callback)

    @JvmStatic
    @JvmOverloads
    fun queryMedia(activity: Activity, type: MediaPickType = MediaPickType.TYPE_IMAGE, selection: String? = null,
                   selectionArgs: Array<String>? = null, sortOrder: String? = null, limit: Int = -1, offset: Int = -1,
                   info: ExtraInfo, callback: TimonMediaCallback<List<BdMediaItem>>) =
        TimonMediaInternal.queryMedia(activity, type, selection, selectionArgs, sortOrder, limit, offset, info, callback)

    @JvmStatic
    fun getLatestPictures(activity: Activity, count: Int, info: ExtraInfo, callback: TimonMediaCallback<List<Uri>>) =
        TimonMediaInternal.getLatestPictures(activity, count, info, callback)

    @JvmStatic
    fun getNewFiles(activity: Activity, dir: File?, count: Int, onlyNew: Boolean, info: ExtraInfo,
                    callback: TimonMediaCallback<List<File>>) =
        TimonMediaInternal.getNewFiles(activity, dir, count, onlyNew, info, callback)

    @JvmStatic
    fun insertAlbum(activity: Activity, model: TimonMediaModel, info: ExtraInfo, callback: TimonMediaCallback<Uri>) =
        TimonMediaInternal.insertAlbum(activity, model, info, callback)

    @JvmStatic
    fun convertUriToPath(activity: Activity, uri: Uri, info: ExtraInfo): String? =
        TimonMediaInternal.convertUriToPath(activity, uri, info)

    @JvmStatic
    fun takePhoto(activity: Activity, info: ExtraInfo, callback: TimonMediaCallback<Intent>) =
        TimonMediaInternal.takePhoto(activity, info, callback)

    @JvmStatic
    fun takeVideo(activity: Activity, info: ExtraInfo, callback: TimonMediaCallback<Intent>) =
        TimonMediaInternal.takeVideo(activity, info, callback)

    @JvmStatic
    fun takeAudio(activity: Activity, info: ExtraInfo, callback: TimonMediaCallback<Intent>) =
        TimonMediaInternal.takeAudio(activity, info, callback)
}
