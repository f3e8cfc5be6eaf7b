package bj;

import android.content.Context;
import android.text.TextUtils;

/** Stand-in for the push framework's third-party config check (mangled name kept). */
public final class a_2 {
    public static boolean c(String appId, Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return !TextUtils.isEmpty(appId);
    }
}
