package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

public class PackageManager extends IServiceHookBase {
    /**
     * This field hides the inherited base. invoke copies it with setInfo before each call, because
     * the constructor fills only this field.
     */
    private Object base;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        int sid = 0;
        switch (method.getName()) {
            case "getInstalledPackages":
                sid = 10018;
                break;
            case "getInstalledModules":
                sid = 10019;
                break;
            case "getPackagesForUid":
                sid = 10020;
                break;
            case "getInstalledApplications":
                sid = 10021;
                break;
            default:
                break;
        }

        setInfo(base);

        return intercept(this.getClass().getSimpleName(), method, args, sid);
    }

    public PackageManager(Object base) {
        this.base = base;
    }
}
