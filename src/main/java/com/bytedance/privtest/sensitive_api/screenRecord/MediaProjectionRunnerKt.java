package com.bytedance.privtest.sensitive_api.screenRecord;

public final class MediaProjectionRunnerKt {
   /**
    * Screen recording with audio, plus read and write access to external storage.
    */
   static final String[] permissionNeeded = new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

}
