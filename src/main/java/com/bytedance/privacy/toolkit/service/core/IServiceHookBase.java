package com.bytedance.privacy.toolkit.service.core;

import android.os.IBinder;

import com.bytedance.privacy.toolkit.utils.ApiUtil;
import com.bytedance.privacy.toolkit.utils.LogPrint;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class IServiceHookBase implements InvocationHandler {

    protected Object base;

    /**
     * The strategy check runs before forwarding, and an exception from it skips the real call. The
     * unwrap lets callers see the service's own exception.
     */
    public Object intercept(String className, Method method, Object[] args, int sid) throws Throwable {
        try {
            ApiUtil.controlApiByStrategy(className, method.getName(), args, sid);
            return method.invoke(base, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * If asInterface fails, base keeps its previous value and the error is only logged.
     */
    public void setInfo(IBinder binder, Method asInterface) {
        try {
            this.base = asInterface.invoke(null, binder);
        } catch (Throwable e) {
            LogPrint.printStackTrace(e);
        }
    }

    public void setInfo(Object obj) {
        this.base = obj;
    }
}
