package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

/**
 * getRecentTasks and getTasks use the same sids as in ActivityManager, so both paths report alike.
 */
public class ActivityTaskManger extends IServiceHookBase {

    private Object base;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        int sid = 0;
        switch (method.getName()) {
            case "getRecentTasks":
                sid = 10022;
                break;
            case "getTasks":
                sid = 10023;
                break;
            default:
                break;
        }

        // Copies the private base into the inherited one that intercept forwards to.
        setInfo(base);

        return intercept(this.getClass().getSimpleName(), method, args, sid);
    }

    public ActivityTaskManger(Object base) {
        this.base = base;
    }
}
