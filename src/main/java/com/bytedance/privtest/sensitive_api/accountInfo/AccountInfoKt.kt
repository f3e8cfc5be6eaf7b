package com.bytedance.privtest.sensitive_api.accountInfo

import android.Manifest

internal val permissionNeeded = arrayOf(Manifest.permission.GET_ACCOUNTS)
