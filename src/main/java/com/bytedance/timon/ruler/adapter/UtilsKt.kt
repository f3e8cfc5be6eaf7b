/*
 * Walks a parsed strategy JSON tree and, for each object holding a string "cel" field, stores the
 * parsed instruction list under "il" so later reads skip parsing.
 */
package com.bytedance.timon.ruler.adapter

import com.bytedance.ruler.param.ParamRegistry
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.bytedance.ruler.converter.JsonConverter

/**
 * Recurses depth first, so nested objects get the action before the object that contains them;
 * each node is locked while its entries are visited.
 */
private fun celDetector(obj: JsonObject, action: (JsonObject) -> Unit) {
    synchronized(obj) {
        var containCelInstruction = false
        obj.entrySet().forEach {
            if (it.key == "cel" && it.value.isJsonPrimitive && it.value.asJsonPrimitive.isString) {
                containCelInstruction = true
            } else if (it.value.isJsonObject) {
                celDetector(it.value.asJsonObject, action)
            } else if (it.value.isJsonArray) {
                celDetector(it.value.asJsonArray, action)
            }
        }
        if (containCelInstruction) {
            action(obj)
        }
    }
}

private fun celDetector(array: JsonArray, action: (JsonObject) -> Unit) {
    synchronized(array) {
        array.forEach {
            if (it.isJsonObject) {
                celDetector(it.asJsonObject, action)
            } else if (it.isJsonArray) {
                celDetector(it.asJsonArray, action)
            }
        }
    }
}

internal fun parseInstructionList(obj: JsonObject) {
    celDetector(obj) {
        // Errors from one expression are swallowed so the rest of the tree is still processed; an
        // object that fails gets no "il".
        runCatching {
            val celExpression = it.get("cel").asString
            // parse only once
            if (it.get("il") == null) {
                val jsonArray = JsonArray()
                val celInstructionList = ParamRegistry.getCelManager().parseInstructions(celExpression)
                // A null result still stores an empty array, which marks the object as parsed.
                celInstructionList?.forEach {
                    jsonArray.add(JsonConverter.toJson(it.data()))
                }
                it.add("il", jsonArray)
            }
        }
    }
}
