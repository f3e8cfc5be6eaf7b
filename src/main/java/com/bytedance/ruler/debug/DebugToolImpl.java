/*
 * Debug tool that logs its calls under the RulerDebug tag and wraps each Env it is given in a new
 * EnvWrapper. @Keep stops code shrinking from removing or renaming the class.
 */
package com.bytedance.ruler.debug;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.bytedance.engine.Env;
import com.bytedance.ruler.api.DebugTool;

@Keep
public final class DebugToolImpl implements DebugTool {

    @Override
    public final void init(Context context) {
        Log.d("RulerDebug", "init");
    }

    @Override
    public final Env wrapEnv(Env env) {
        Log.d("RulerDebug", "wrap env");
        return new EnvWrapper(env);
    }

}
