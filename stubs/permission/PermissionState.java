package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** One runtime permission a screen needs, and whether it was granted when asked for. */
public class PermissionState {
    public final String key;
    public final String permission;
    public final boolean granted;

    public PermissionState(Context context, String permission) {
        this.key = permission;
        this.permission = permission;
        this.granted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The permission the photo screen needs: the camera. */
    public static PermissionState of(Context context) {
        return camera(context);
    }

    public static PermissionState camera(Context context) {
        return new PermissionState(context, Manifest.permission.CAMERA);
    }

    public static PermissionState writeStorage(Context context) {
        return new PermissionState(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
