package com.ss.android.bytedcert.cvlibrary;

import nativelib.NativeModule;

/** Binding of the vision library's still-image liveness check (no native calls are made by the screens). */
public class StillLiveness extends NativeModule {
}
