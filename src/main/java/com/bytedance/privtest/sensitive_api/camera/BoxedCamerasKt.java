package com.bytedance.privtest.sensitive_api.camera;

public final class BoxedCamerasKt {
  /**
   * The camera code in this package needs only the camera permission.
   */
  static final String[] permissionNeeded = new String[]{"android.permission.CAMERA"};
}
