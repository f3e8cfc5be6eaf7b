package com.bytedance.helios.api.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The type of a value handed back instead of a blocked call: a raw class name, its owner and type
 * arguments for generics. The name "null" means the value is null.
 */
@Keep
data class TypeInfo(
    @SerializedName("raw_type_name")
    val rawTypeName: String = "null",
    @SerializedName("owner_type_name")
    val ownerTypeName: String? = null,
    @SerializedName("argument_type_names")
    val argumentTypeNames: List<TypeInfo>? = null
) {
    /** Named so by the test tool's rules. */
    constructor(annotationName: String) : this(annotationName, null, null)

    val annotationName: String get() = rawTypeName
}
