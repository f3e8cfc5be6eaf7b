package com.bytedance.ruler.strategy

import com.bytedance.ruler.strategy.provider.StrategyProvider
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

/** Holds the strategy providers and the config merged from them (later providers win per key). */
object StrategyCenter {
    private val providers = CopyOnWriteArrayList<StrategyProvider>()

    @Volatile
    private var config = JsonObject()

    @Volatile
    private var signature = ""

    @JvmStatic
    fun addProvider(provider: StrategyProvider) {
        providers.add(provider)
    }

    @JvmStatic
    fun getProviders(): List<StrategyProvider> = providers

    @JvmStatic
    fun refresh() {
        val merged = JsonObject()
        providers.forEach { provider ->
            val conf = runCatching { provider.config }.getOrNull()
            if (conf != null && conf.isJsonObject) {
                conf.asJsonObject.entrySet().forEach { merged.add(it.key, it.value) }
            }
        }
        config = merged
        signature = MessageDigest.getInstance("MD5").digest(merged.toString().toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    @JvmStatic
    fun getSignature(): String = signature

    /** Every rule object in the config, with the key it stands under. */
    @JvmStatic
    fun getRules(): List<Pair<String, JsonObject>> {
        val rules = ArrayList<Pair<String, JsonObject>>()
        collect("", config, rules)
        return rules
    }

    private fun collect(key: String, element: JsonElement, rules: MutableList<Pair<String, JsonObject>>) {
        when {
            element.isJsonObject -> {
                val obj = element.asJsonObject
                val cel = obj.get("cel")
                if (cel != null && cel.isJsonPrimitive) {
                    rules.add((obj.get("key")?.takeIf { it.isJsonPrimitive }?.asString ?: key) to obj)
                }
                obj.entrySet().forEach { if (it.key != "il") collect(it.key, it.value, rules) }
            }
            element.isJsonArray -> element.asJsonArray.forEach { collect(key, it, rules) }
        }
    }
}
