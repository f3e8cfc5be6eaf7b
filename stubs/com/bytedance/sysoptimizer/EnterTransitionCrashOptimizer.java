package com.bytedance.sysoptimizer;

import android.content.Context;

import com.bytedance.mpaas.app.AppContextHolder;

/**
 * Stand-in for the vendor's system optimizer: the screens ask it for its context before they
 * dispatch the enter-transition pre-draw; here that is the running application's context.
 */
public class EnterTransitionCrashOptimizer {
    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
