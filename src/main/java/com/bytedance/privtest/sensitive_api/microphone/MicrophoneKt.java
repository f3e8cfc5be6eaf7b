package com.bytedance.privtest.sensitive_api.microphone;

public final class MicrophoneKt {
  /**
   * The microphone code needs audio capture and external storage write.
   */
  static final String[] permissionNeeded = new String[]{"android.permission.RECORD_AUDIO",
      "android.permission.WRITE_EXTERNAL_STORAGE"};
}
