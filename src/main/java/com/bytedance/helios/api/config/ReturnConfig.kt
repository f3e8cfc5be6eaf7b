package com.bytedance.helios.api.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * What a blocked call returns: `defaultValue` (JSON text, read as `typeInfo` or as the call's
 * return type) before `defaultResult`; `statement` is the same value as the test tool writes it.
 */
@Keep
data class ReturnConfig(
    @SerializedName("type_info")
    val typeInfo: TypeInfo? = null,
    @SerializedName("statement")
    val statement: String? = null,
    @SerializedName("default_value")
    private val defaultValueText: String? = null,
    @SerializedName("default_result")
    val defaultResult: Any? = null
) {
    /** Read when asked, so a parser that sets statement after construction still counts it. */
    val defaultValue: String? get() = defaultValueText ?: statement
}
