package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

public class ActivityManager extends IServiceHookBase {

    /**
     * This field hides the inherited base. invoke copies it across with setInfo before every call.
     */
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
            case "getRunningAppProcesses":
                sid = 10024;
                break;
            case "getServices":
                sid = 10025;
                break;
            default:
                break;
        }

        setInfo(base);

        return intercept(this.getClass().getSimpleName(), method, args, sid);
    }

    public ActivityManager(Object base) {
        this.base = base;
    }
}
