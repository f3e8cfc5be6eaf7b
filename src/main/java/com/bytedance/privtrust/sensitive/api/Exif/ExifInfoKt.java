package com.bytedance.privtrust.sensitive.api.Exif;

public final class ExifInfoKt {
    /**
     * Package-private, so only classes in this package read the list.
     */
    final static String[] permissionNeeded = new String[]{
            "android.permission.ACCESS_MEDIA_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
}
