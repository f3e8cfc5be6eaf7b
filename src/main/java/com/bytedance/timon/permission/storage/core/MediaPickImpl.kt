/*
 * Launches system media apps (a document picker, a sound recorder, the camera, a video recorder or
 * a caller-supplied intent) and reports each outcome to a TimonMediaCallback as a result code plus
 * an optional Intent. Each entry point needs the Activity to be a FragmentActivity, because
 * results arrive through the startActivityForResult extension on it. Otherwise the callback gets
 * ResultCode.ArgumentError with a message and nothing is launched. Capture flows create an output
 * Uri beforehand, and startActivityLaunch returns that Uri when the app sends back no usable data.
 */
package com.bytedance.timon.permission.storage.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore

import androidx.fragment.app.FragmentActivity

import com.bytedance.timon.permission.storage.callback.TimonMediaCallback
import com.bytedance.timon.permission.storage.constant.MediaPickType
import com.bytedance.timon.permission.storage.constant.ResultCode
import com.bytedance.timon.permission.storage.constant.TimonMediaType
import com.bytedance.timon.permission.storage.util.TimonMediaUtils
import com.bytedance.timon.result.startActivityForResult

/**
 * 调用系统媒体相关 App 的具体实现，回调封装结果
 */
internal object MediaPickImpl {
    /**
     * 媒体选择
     * [type] 要选择的媒体类型
     * [allowMultiple] 是否允许多选
     * [callback]
     */
    internal fun pickMedia(context: Activity, type: MediaPickType, allowMultiple: Boolean, callback: TimonMediaCallback<Intent>) {
        // CATEGORY_OPENABLE restricts results to documents that can be opened as streams, and
        // type.value becomes the MIME filter.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            setType(type.value)
            // The combined value is not a single MIME type, so both types are also listed
            // separately in EXTRA_MIME_TYPES.
            if (type.value == "image/* video/*") {
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            }
            if (allowMultiple) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }
        if (context is FragmentActivity) {
            // The pick result is forwarded unchanged: the result code and the returned Intent,
            // with no fallback Uri.
            context.startActivityForResult(intent, null) { result ->
                callback.invoke(result.first, result.second)
            }
        } else {
            callback.invoke(ResultCode.ArgumentError.value, null, "context 不是一个 FragmentActivity")
        }
    }

    /**
     * 使用系统第三方媒体录制 App 录音
     */
    internal fun takeAudio(context: Activity, callback: TimonMediaCallback<Intent>) {
        if (context is FragmentActivity) {
            // No output Uri is preset here, so an empty result falls back to an Intent whose
            // EXTRA_STREAM is null.
            val intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
            startActivityLaunch(context, intent, null, callback)
        } else {
            callback.invoke(ResultCode.ArgumentError.value, null, "context 不是一个 FragmentActivity")
        }
    }

    /**
     * 启动系统拍照 App
     */
    internal fun takePhoto(context: Activity, callback: TimonMediaCallback<Intent>) {
        takeInner(context, callback, TimonMediaType.IMAGE)
    }

    /**
     * 自主调用系统媒体录制 App 录制视频
     * 和 [takePhoto] 基本一样
     */
    internal fun takeVideo(context: Activity, callback: TimonMediaCallback<Intent>) {
        takeInner(context, callback, TimonMediaType.VIDEO)
    }

    /**
     * 录制通用媒体的通用方法
     */
    private fun takeInner(context: Activity, callback: TimonMediaCallback<Intent>, type: TimonMediaType) {
        if (context is FragmentActivity) {
            ezTakeInner(context, callback, type)
        } else {
            callback.invoke(ResultCode.ArgumentError.value, null, "context 不是一个 FragmentActivity")
        }
    }

    /**
     * Creates a Uri from a random file name and the media type, then passes it as EXTRA_OUTPUT.
     * The result handler can therefore report where the capture was written even when the app
     * returns nothing.
     */
    private fun ezTakeInner(activity: FragmentActivity, callback: TimonMediaCallback<Intent>, type: TimonMediaType) {
        val randomFileName = TimonMediaUtils.getRandomFileName()
        val selfPhotoUri = TimonMediaUtils.createSelfPhotoUri(activity, randomFileName, type)
        // Because when is used as an expression, every TimonMediaType value needs a branch. For
        // example, IMAGE maps to ACTION_IMAGE_CAPTURE.
        val action = when (type) {
            TimonMediaType.IMAGE -> MediaStore.ACTION_IMAGE_CAPTURE
            TimonMediaType.VIDEO -> MediaStore.ACTION_VIDEO_CAPTURE
            TimonMediaType.AUDIO -> MediaStore.Audio.Media.RECORD_SOUND_ACTION
        }
        val intent = Intent(action)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, selfPhotoUri)
        startActivityLaunch(activity, intent, selfPhotoUri, callback)
    }

    private fun startActivityLaunch(activity: FragmentActivity, intent: Intent, selfPhotoUri: Uri?, callback: TimonMediaCallback<Intent>) {
        activity.startActivityForResult(intent, null) { result ->
            var resultData: Intent? = result.second
            // filterEquals compares only action, data, type, component, package and categories,
            // not extras. An Intent holding only extras therefore counts as empty and is replaced,
            // and its extras are dropped. Example: a camera that returns an extras-only Intent
            // yields a new Intent whose EXTRA_STREAM is the preset file Uri.
            if (resultData == null || resultData.filterEquals(Intent())) {
                // 未返回数据或返回空 Intent 时，回传预先指定的输出文件 Uri
                resultData = Intent()
                resultData.putExtra(Intent.EXTRA_STREAM, selfPhotoUri)
            }

            // The result code passes through unchanged. A cancelled capture with null data still
            // delivers the fallback Intent with the preset Uri, so callers must check the code.
            callback.invoke(result.first, resultData)
        }
    }

    /**
     * 根据 [customIntent] 启动对应的 App，这里的 intent 应准备好其 Action
     */
    internal fun startCustomIntentInner(context: Activity, customIntent: Intent, callback: TimonMediaCallback<Intent>) {
        // The custom intent is launched exactly as given, with no preset Uri, so a fallback Intent
        // carries a null EXTRA_STREAM.
        if (context is FragmentActivity) {
            startActivityLaunch(context, customIntent, null, callback)
        } else {
            callback.invoke(ResultCode.ArgumentError.value, null, "context 不是一个 FragmentActivity")
        }
    }
}
