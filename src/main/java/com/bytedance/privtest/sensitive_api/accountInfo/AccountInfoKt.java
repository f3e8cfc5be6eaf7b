package com.bytedance.privtest.sensitive_api.accountInfo;

import android.Manifest;

public final class AccountInfoKt {
    final static String[] permissionNeeded = {Manifest.permission.GET_ACCOUNTS};
}
