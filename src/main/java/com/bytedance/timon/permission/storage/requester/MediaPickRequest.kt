/*
 * Carries one media-pick request, built through the nested Builder, whose values are copied once
 * at construction. execute checks that an Activity and a callback were supplied, then hands off to
 * MediaPickImpl. If a custom Intent is set, that Intent is launched. Otherwise the picker opens
 * with the chosen media type and single or multiple selection. The outcome reaches the caller only
 * through the callback.
 */
package com.bytedance.timon.permission.storage.requester

import android.app.Activity
import android.content.Intent

import com.bytedance.timon.permission.storage.callback.TimonMediaCallback
import com.bytedance.timon.permission.storage.constant.MediaPickType
import com.bytedance.timon.permission.storage.constant.ResultCode
import com.bytedance.timon.permission.storage.core.MediaPickImpl

class MediaPickRequest private constructor(builder: Builder) : Request {

    private val context: Activity?
    private val mediaPickType: MediaPickType
    private val multi: Boolean

    private val customIntent: Intent?
    private val callback: TimonMediaCallback<Intent>?
    
    init {
        this.context = builder.getContext()
        this.mediaPickType = builder.getMediaPickType()
        this.multi = builder.getMulti()
        this.customIntent = builder.getCustomIntent()
        this.callback = builder.getCallback()
    }

    /**
     * An Activity is needed to launch anything, and the callback is the only channel for the
     * result.
     */
    override fun isValid(): Boolean {
        return context != null && callback != null
    }

    override fun execute() {
        if (!isValid()) {
            // When the callback itself is missing, nothing is reported; when only the Activity is
            // missing, the callback gets ArgumentError with null data.
            callback?.invoke(ResultCode.ArgumentError.value, null)
            return
        }
        // A custom Intent takes precedence, and the media type and multi flag are then ignored.
        if (customIntent != null) {
            MediaPickImpl.startCustomIntentInner(context!!, customIntent, callback!!)
        } else {
            MediaPickImpl.pickMedia(context!!, mediaPickType, multi, callback!!)
        }
    }

    class Builder {
        private var context: Activity? = null
        /**
         * By default the picker shows images and videos and allows a single selection.
         */
        private var mediaPickType: MediaPickType = MediaPickType.TYPE_IMAGE_AND_VIDEO
        private var multi: Boolean = false
        private var customIntent: Intent? = null
        private var callback: TimonMediaCallback<Intent>? = null

        fun getContext(): Activity? {
            return context
        }

        fun getMediaPickType(): MediaPickType {
            return mediaPickType
        }

        fun getCustomIntent(): Intent? {
            return customIntent
        }
        
        fun getMulti(): Boolean {
            return multi
        }

        fun getCallback(): TimonMediaCallback<Intent>? {
            return callback
        }

        fun setContext(context: Activity): Builder {
            this.context = context
            return this
        }

        fun setMediaType(mediaPickType: MediaPickType): Builder {
            this.mediaPickType = mediaPickType
            return this
        }

        fun setMulti(multi: Boolean): Builder {
            this.multi = multi
            return this
        }

        /**
         * Passing null clears an earlier custom Intent, so the built-in picker is used again.
         */
        fun setCustomIntent(customIntent: Intent?): Builder {
            this.customIntent = customIntent
            return this
        }

        fun setCallback(callback: TimonMediaCallback<Intent>): Builder {
            this.callback = callback
            return this
        }

        /**
         * build does not validate; a missing Activity or callback only shows up when execute runs.
         */
        fun build(): MediaPickRequest {
            return MediaPickRequest(this)
        }
    }
}
