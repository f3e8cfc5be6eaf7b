package com.bytedance.privtest.sensitive_api.telephonyInfo;

public final class TelephonyInfoKt {
   /**
    * Runtime permissions that the telephony info tests need before they run.
    */
   static final String[] permissionNeeded = (new String[]{"android.permission.READ_PHONE_STATE",
      "android.permission.ACCESS_FINE_LOCATION"});
}
