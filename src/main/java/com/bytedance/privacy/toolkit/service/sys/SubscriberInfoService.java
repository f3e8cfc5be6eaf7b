package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

public class SubscriberInfoService extends IServiceHookBase {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Same sids as PhoneSubInfo, plus getDeviceIdForPhone. Unlisted methods forward with 0.
        int sid = 0;
        switch (method.getName()) {
            case "getIccSerialNumberForSubscriber":
                sid = 10001;
                break;
            case "getDeviceIdForPhone":
                sid = 10004;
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
