package com.bytedance.privacy.toolkit.service.sys;

import android.annotation.TargetApi;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

/**
 * IClipboard.getPrimaryClip
 * IClipboard.setPrimaryClip
 * IClipboard.getPrimaryClipDescription
 */

public class Clipboard extends IServiceHookBase {
    @TargetApi(11)
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        int sid = 0;
        switch (method.getName()) {
            // getPrimaryClip and getUserPrimaryClip share sid 10036, so either read counts as the
            // same API. Unlisted methods forward with 0.
            case "getPrimaryClip":
            case "getUserPrimaryClip":
                sid = 10036;
                break;
            case "setPrimaryClip":
                sid = 10037;
                break;
            case "getPrimaryClipDescription":
                sid = 10038;
                break;
            case "hasPrimaryClip":
                sid = 10041;
                break;
            case "hasClipboardText":
                sid = 10042;
                break;
            case "clearPrimaryClip":
                sid = 10043;
                break;
            default:
                break;
        }
        return intercept(this.getClass().getSimpleName(), method, args, sid);
    }
}
