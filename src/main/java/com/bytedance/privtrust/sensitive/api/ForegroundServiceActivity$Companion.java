/*
 * Empty holder behind ForegroundServiceActivity's Companion field; its public constructor that
 * takes a marker only delegates to the private one.
 */
package com.bytedance.privtrust.sensitive.api;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ForegroundServiceActivity$Companion {
    private ForegroundServiceActivity$Companion() {
    }

    public /* synthetic */ ForegroundServiceActivity$Companion(DefaultConstructorMarker marker) {
        this();
    }
}
