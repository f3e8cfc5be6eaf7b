/*
 * Reads the pixel width, pixel height and density in dpi of the display tied to a Context once, at
 * construction, and exposes them through getters. The values are not refreshed if the display
 * changes later.
 */
package com.bytedance.privtrust.base_component.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.RequiresApi;

import kotlin.jvm.internal.Intrinsics;

@RequiresApi(30)
public final class ResolutionInfo {
    private int mScreenDpi;
    private int mScreenHeight;
    private int mScreenWidth;

    public ResolutionInfo(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Display display = context.getDisplay();
        // A context with no display makes construction fail with a NullPointerException.
        if (display == null) {
            Intrinsics.throwNpe();
        }
        DisplayMetrics metrics = new DisplayMetrics();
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
