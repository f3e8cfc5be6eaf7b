package J9;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the push framework's channel registry (mangled name kept): the channel adapters
 * it knows, by class name, with their channel ids.
 */
public final class f_2 {
    private static final f_2 INSTANCE = new f_2();
    private final Map<String, Integer> channels = new LinkedHashMap<>();

    private f_2() {
        channels.put("com.um.mini.UmPushAdapter", 28);
    }

    public static f_2 r(Context context) {
        return INSTANCE;
    }

    /** The channel id of an adapter class, or -1 when the framework doesn't know it. */
    public int e(String adapterClassName) {
        Integer id = channels.get(adapterClassName);
        return id == null ? -1 : id;
    }

    public Map<String, Integer> all() {
        return Collections.unmodifiableMap(channels);
    }
}
