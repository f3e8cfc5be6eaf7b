package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

public class Bluetooth extends IServiceHookBase {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only getAddress gets an sid; every other call forwards with 0.
        int sid = 0;
        switch (method.getName()) {
            case "getAddress":
                sid = 10002;
                break;
            default:
                break;
        }
        return intercept(this.getClass().getSimpleName(), method, args, sid);
    }
}
