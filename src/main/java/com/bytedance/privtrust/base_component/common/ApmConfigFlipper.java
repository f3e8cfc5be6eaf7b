/*
 * Keeps a process-wide map of boolean config flags keyed by name, which one static setter updates
 * and logs on each change.
 */
package com.bytedance.privtrust.base_component.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class ApmConfigFlipper {
    public static Map<String, Boolean> configMap = new HashMap<>();
    public static String TAG = "apmConfInterception-->>";

    public static final void setApmConfig(String key, Boolean value) {
        // A null value removes the key instead of storing null, so this setter never puts null
        // into the map.
        if (value != null) {
            configMap.put(key, value);
            Log.i(TAG, "Apm config set: key `" + key + "`, val `" + value + "`");

        } else {
            configMap.remove(key);
            Log.i(TAG, "Apm config set: remove key `" + key + "`");
        }
    }
}
