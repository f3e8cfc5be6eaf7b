package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

/**
 * ISms
 */

public class SmsManager extends IServiceHookBase {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Only the three send methods get sids; other ISms calls forward with 0.
        int sid = 0;
        switch (method.getName()) {
            case "sendDataForSubscriber":
                sid = 10033;
                break;
            case "sendMultipartTextForSubscriber":
                sid = 10034;
                break;
            case "sendTextForSubscriber":
                sid = 10035;
                break;
            default:
                break;
        }

        return intercept(this.getClass().getSimpleName(), method, args, sid);
    }
}
