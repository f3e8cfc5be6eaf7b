package si;

import android.content.Context;

import com.bytedance.mpaas.app.AppContextHolder;

/** Stand-in for the push framework's context holder (mangled name kept): the running application. */
public final class a_2 {
    public static Context a() {
        return AppContextHolder.getContext();
    }
}
