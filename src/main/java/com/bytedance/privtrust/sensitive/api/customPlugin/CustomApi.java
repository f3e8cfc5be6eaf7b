/*
 * Builds a greeting by putting "Hello " before the given word; a null word fails Kotlin's
 * parameter check.
 */
package com.bytedance.privtrust.sensitive.api.customPlugin;

import kotlin.jvm.internal.Intrinsics;

public final class CustomApi {

    public final String hello(String word) {
        Intrinsics.checkParameterIsNotNull(word, "word");

        return "Hello " + word;
    }
}
