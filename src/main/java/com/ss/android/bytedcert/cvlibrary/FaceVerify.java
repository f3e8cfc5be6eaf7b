package com.ss.android.bytedcert.cvlibrary;

import nativelib.NativeModule;

/** Binding of the vision library's face comparison check (no native calls are made by the screens). */
public class FaceVerify extends NativeModule {
}
