/*
 * Forwards each proxied telecom call to the inherited intercept method with an api id; only
 * getLine1Number gets a nonzero id, and every other name is passed with 0.
 */
package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

public class TelecomManager extends IServiceHookBase {


  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    int api = 0;

    final String methodName = method.getName();
    switch (methodName) {
      case "getLine1Number":
        api = 10017;
        break;
    }
    return intercept(getClass().getSimpleName(), method, args, api);
  }
}
