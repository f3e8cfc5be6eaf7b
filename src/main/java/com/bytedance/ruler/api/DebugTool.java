package com.bytedance.ruler.api;

import android.content.Context;

import com.bytedance.engine.Env;

/** Debug hook that Ruler loads by class name when debug mode is on. */
public interface DebugTool {
    void init(Context context);

    Env wrapEnv(Env env);
}
