/*
 * Reads a JSON file from the app's assets once and caches the parsed object; later calls return
 * the cached value, whatever file name they pass.
 */
package com.bytedance.timon.ruler.adapter

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean

internal object LocalAssetsStrategyReader {

    private var content: JsonObject? = null

    private var read = AtomicBoolean(false)

    @Synchronized
    fun getContent(context: Context, configFileName: String): JsonObject? {
        // The flag is set before parsing, so a missing or malformed file leaves content null for
        // every later call instead of retrying.
        if (!read.get()) {
            read.set(true)
            val startTime = System.nanoTime()
            runCatching {
                val fileContent = BufferedReader(InputStreamReader(context.assets.open(configFileName))).use { it.readText() }
                content = Gson().fromJson(fileContent, JsonObject::class.java)
            }
            val elapse = System.nanoTime() - startTime
            Log.d("LocalStrategy", "load config from local cost:${elapse / 1e6f}ms")
        }
        return content
    }
}
