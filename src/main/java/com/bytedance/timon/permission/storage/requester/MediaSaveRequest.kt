/*
 * Entry point for saving one media item. It first completes and checks the model, reports
 * ArgumentError with a message if that fails, and otherwise passes the completed model on to
 * MediaSaveImpl.
 */
package com.bytedance.timon.permission.storage.requester

import android.content.Context
import android.net.Uri

import com.bytedance.timon.permission.storage.TimonMedia
import com.bytedance.timon.permission.storage.callback.TimonMediaCallback
import com.bytedance.timon.permission.storage.constant.ResultCode
import com.bytedance.timon.permission.storage.core.MediaSaveImpl
import com.bytedance.timon.permission.storage.model.TimonMediaModel

object MediaSaveRequest {

    fun saveMedias(
        context: Context,
        model: TimonMediaModel,
        extraInfo: TimonMedia.ExtraInfo,
        callback: TimonMediaCallback<Uri>
    ) {
        // checkSelf fills in the name, MIME type and path in place, so this call must come before
        // the model is handed on.
        if (!model.checkSelf()) {
            callback.invoke(
                ResultCode.ArgumentError.value,
                null,
                "参数错误, 文件名缺少后缀,或未设置文件源bitmap、uri、inputStream、file、absolutePath"
            )
            return
        }
        MediaSaveImpl.saveOneMediaInner(context, model, extraInfo, callback)
    }

}
