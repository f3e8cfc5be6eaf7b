package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

/**
 * No constructor sets base, so setInfo must be called before any call is forwarded.
 */
public class AccountManager extends IServiceHookBase {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Methods not listed keep sid 0 and still pass through intercept.
        int sid = 0;
        switch (method.getName()) {
            case "getAccounts":
                sid = 10044;
                break;
            case "getAccountsAsUser":
                sid = 10045;
                break;
            case "getAccountsByFeatures":
                sid = 10046;
                break;
            case "addAccount":
                sid = 10048;
                break;
            case "addAccountExplicitly":
                sid = 10049;
                break;
            case "getAccountsByTypeForPackage":
                sid = 10051;
                break;
            default:
                break;
        }

        return intercept(this.getClass().getSimpleName(), method, args, sid);
    }
}
