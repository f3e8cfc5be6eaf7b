package com.bytedance.timon.ruler.adapter.provider

import android.content.Context
import com.bytedance.ruler.strategy.provider.StrategyProvider
import com.bytedance.timon.ruler.adapter.LocalAssetsStrategyReader
import com.bytedance.timon.ruler.adapter.parseInstructionList
import com.bytedance.timonbase.config.TMConfigService
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The settings key of the strategies and the asset that ships the default ones. */
internal const val STRATEGY_CONFIG_KEY = "ruler"
internal const val STRATEGY_FILE_NAME = "timon_ruler_strategies.json"

/** The strategies bundled as an asset, with their expressions parsed. */
internal class LocalStrategyProvider(private val context: Context, private val fileName: String) : StrategyProvider {
    override fun getName(): String = "local"

    override fun getConfig(): JsonElement? =
        LocalAssetsStrategyReader.getContent(context, fileName)?.also { parseInstructionList(it) }
}

/** The strategies the settings deliver, as the getter gives them (JSON text). */
internal class SettingsStrategyProvider(private val strategiesGetter: () -> String?) : StrategyProvider {
    override fun getName(): String = "settings"

    override fun getConfig(): JsonElement? = strategiesGetter()?.let { text ->
        runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()?.also { parseInstructionList(it) }
    }
}

/** The bundled strategies with the settings' ones laid over them, key by key. */
internal object SettingsAndLocalStrategyProvider : StrategyProvider {
    @Volatile
    private var local: JsonObject? = null

    fun initContent(context: Context, fileName: String) {
        local = LocalAssetsStrategyReader.getContent(context, fileName)
    }

    override fun getName(): String = "settings_and_local"

    override fun getConfig(): JsonElement {
        val merged = JsonObject()
        local?.entrySet()?.forEach { merged.add(it.key, it.value) }
        TMConfigService.getConfigJson(STRATEGY_CONFIG_KEY)?.entrySet()?.forEach { merged.add(it.key, it.value) }
        parseInstructionList(merged)
        return merged
    }
}
