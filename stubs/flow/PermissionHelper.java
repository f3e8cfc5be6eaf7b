package flow;

import android.Manifest;
import android.content.Context;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /** The permission a flow screen needs before it opens: the camera. */
    public static String getPermission(Context context, String language) {
        return Manifest.permission.CAMERA;
    }
}
