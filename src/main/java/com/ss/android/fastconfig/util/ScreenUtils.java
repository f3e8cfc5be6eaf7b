package com.ss.android.fastconfig.util;

import android.content.Context;

/** Screen measures for the lab pages: status bar height and dp to px. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static float dpToPx(Context context, float dp) {
        return context == null ? dp : dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dip2Px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
