package zi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the push framework's vendor config delegate (mangled name kept): the vendor app key,
 * secret and channel, read from the app manifest's meta-data (UMENG_APPKEY, UMENG_MESSAGE_SECRET,
 * UMENG_CHANNEL); null where the app declares none.
 */
public final class c_2 {
    private final Bundle metaData;

    public c_2(Context context) {
        Bundle data = null;
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                data = info.metaData;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        metaData = data == null ? new Bundle() : data;
    }

    public Object c() {
        return metaData.get("UMENG_APPKEY");
    }

    public Object e() {
        return metaData.get("UMENG_MESSAGE_SECRET");
    }

    public Object f() {
        return metaData.get("UMENG_CHANNEL");
    }
}
