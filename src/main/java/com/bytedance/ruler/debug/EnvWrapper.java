package com.bytedance.ruler.debug;

import com.bytedance.engine.Env;
import com.bytedance.ruler.debug.ui.mock.MockSettings;

/** Debug environment: while mocking is on, a mocked parameter wins over the real one. */
public final class EnvWrapper implements Env {
    private final Env env;

    public EnvWrapper(Env env) {
        this.env = env;
    }

    @Override
    public Object getValue(String name) {
        if (MockSettings.isEnabled() && MockParamStore.contains(name)) {
            return MockParamStore.get(name);
        }
        return env.getValue(name);
    }
}
