/*
 * Caches clipboard text returned by selected API calls into the sensitive-content cache after each
 * call. postInvoke reads ApiCallInfo under the entity's read lock. Only for two API ids does it
 * also read the ApiCallResult component. A CharSequence result becomes one cached string, and a
 * ClipData result becomes one string for each item that has text. Each string goes to whatever
 * cache TMSensitiveContentCacheManager returns for the CLIPBOARD type, while preInvoke adds
 * nothing beyond the base behaviour.
 */
package com.bytedance.timon_monitor_impl.pipeline

import android.content.ClipData
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.pipeline.ComponentDeps
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.sensitive.detect.cacher.ISensitiveContentCache
import com.bytedance.timonbase.sensitive.detect.cacher.SensitiveCachedContent
import com.bytedance.timonbase.sensitive.detect.cacher.TMSensitiveContentCacheManager
import kotlin.concurrent.read

/**
 * 这个system用于缓存剪贴板中的敏感内容。目前仅限指定的api调用进行缓存。
 */
@ComponentDeps(required = [ApiCallInfo::class])
class SensitiveContentCacheSystem : TimonSystem {
    override fun name(): String = NAME

    override fun preInvoke(entity: TimonEntity): Boolean {
        return super.preInvoke(entity)
    }

    /**
     * Always returns true, whether or not anything was cached, so this system never changes the
     * outcome of postInvoke.
     */
    override fun postInvoke(entity: TimonEntity): Boolean {
        val apiCallInfo = entity.lock.read {
            entity.components[ApiCallInfo::class] as? ApiCallInfo
        }
        handleClipboardContent(apiCallInfo, entity)
        return true
    }

    private fun handleClipboardContent(apiCallInfo: ApiCallInfo?, entity: TimonEntity) {
        // 仅处理剪贴板读取相关的api
        if ((apiCallInfo?.id == 101803) || (apiCallInfo?.id == 101804)) {
            // The result component is read only after the id check passes; a missing result or one
            // of another type is skipped by the safe cast.
            val result = entity.lock.read {
                entity.components[ApiCallResult::class] as? ApiCallResult
            }
            result?.let {
                when (result.result) {
                    is CharSequence -> {
                        cacheContent(ISensitiveContentCache.Type.CLIPBOARD, result.result.toString())
                    }
                    is ClipData -> {
                        (result.result as ClipData).let {
                            // Example: a ClipData with three items where the second has no text
                            // caches two entries, and an item count of zero caches nothing.
                            for (i in 0 until it.itemCount) {
                                it.getItemAt(i).text?.let { clipBoardItem ->
                                    cacheContent(ISensitiveContentCache.Type.CLIPBOARD, clipBoardItem.toString())
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * If no cache is registered for the given type, the safe call drops the content silently.
     */
    private fun cacheContent(type: ISensitiveContentCache.Type, content: String) {
        TMSensitiveContentCacheManager.getSensitiveContentCacheByType(type)?.cacheContent(
                SensitiveCachedContent(content)
        )
    }

    companion object {
        const val NAME = "SensitiveContentCacheSystem"
    }


}
