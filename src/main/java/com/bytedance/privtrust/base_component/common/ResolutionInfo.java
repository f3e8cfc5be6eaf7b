package com.bytedance.privtrust.base_component.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.RequiresApi;

import f.f.b.g_2;

/**
 * context.getDisplay() needs API 30. The values are read once here and not refreshed if the
 * display changes.
 */
@RequiresApi(30)
public final class ResolutionInfo {
    private int mScreenDpi;
    private int mScreenHeight;
    private int mScreenWidth;

    public ResolutionInfo(Context context) {
        g_2.c(context, "context");
        Display display = context.getDisplay();
        if (display == null) {
            g_2.a();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // Width and height are in pixels, and the density is in dots per inch.
        display.getMetrics(metrics);
        this.mScreenWidth = metrics.widthPixels;
        this.mScreenHeight = metrics.heightPixels;
        this.mScreenDpi = metrics.densityDpi;
    }

    public final int getScreenWidth() {
        return this.mScreenWidth;
    }

    public final int getScreenHeight() {
        return this.mScreenHeight;
    }

    public final int getScreenDpi() {
        return this.mScreenDpi;
    }
}
