/*
 * Acts as a reflective invocation handler for a proxied sensor service: the called method's name
 * picks a numeric api id, and the call is handed with that id and this class's simple name to the
 * inherited intercept method. Any name outside the five cases keeps id 0.
 */
package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

/**
 * getDefaultSensor, getDynamicSensorList, getSensorList,
 * getSensors, registerListener
 */
public class SystemSensorManager extends IServiceHookBase {


  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    int api = 0;
    String name = method.getName();
    switch (name) {
      case "getDefaultSensor":
        api = 10028;
        break;
      case "getDynamicSensorList":
        api = 10029;
        break;
      case "getSensorList":
        api = 10030;
        break;
      case "getSensors":
        api = 10031;
        break;
      case "registerListener":
        api = 10032;
        break;
    }
    return intercept(getClass().getSimpleName(), method, args, api);
  }
}
