package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

/**
 * IPhoneSubInfo.getIccSerialNumberForSubscriber
 * IPhoneSubInfo.getSubscriberIdForSubscriber
 * IPhoneSubInfo.getLine1NumberForSubscriber
 */

public class PhoneSubInfo extends IServiceHookBase {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // These sids match SubscriberInfoService for the same method names; keep both aligned when
        // changing either.
        int sid = 0;
        switch (method.getName()) {
            case "getIccSerialNumberForSubscriber":
                sid = 10001;
                break;
            case "getSubscriberIdForSubscriber":
                sid = 10006;
                break;
            case "getLine1NumberForSubscriber":
                sid = 10016;
                break;
            default:
                break;
        }

        return intercept(this.getClass().getSimpleName(), method, args, sid);
    }
}
