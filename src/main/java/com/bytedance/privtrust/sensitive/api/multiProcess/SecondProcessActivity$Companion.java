/*
 * Empty companion holder with no members; the public constructor ignores its marker argument and
 * delegates to the private one.
 */
package com.bytedance.privtrust.sensitive.api.multiProcess;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SecondProcessActivity$Companion {
    private SecondProcessActivity$Companion() {
    }

    public SecondProcessActivity$Companion(DefaultConstructorMarker marker) {
        this();
    }
}
