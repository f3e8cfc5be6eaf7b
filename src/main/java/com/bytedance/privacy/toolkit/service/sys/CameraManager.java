package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

/**
 * CameraService.connectDevice
 */

public class CameraManager extends IServiceHookBase {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only connectDevice gets an sid; other calls forward with sid 0.
        int sid = 0;
        switch (method.getName()) {
            case "connectDevice":
                sid = 10052;
                break;
            default:
                break;
        }
        return intercept(this.getClass().getSimpleName(), method, args, sid);
    }
}
