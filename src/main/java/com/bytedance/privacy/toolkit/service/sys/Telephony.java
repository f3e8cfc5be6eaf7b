/*
 * Maps proxied telephony method names to numeric api ids and hands each call, with this class's
 * simple name, to the inherited intercept method. Names outside the switch fall to the default and
 * carry id 0.
 */
package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

public class Telephony extends IServiceHookBase {

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    int api = 0;

    final String methodName = method.getName();
    switch (methodName) {
      // Both device id variants fall through to one id, so they are counted and checked as a
      // single api.
      case "getDeviceIdWithFeature":
      case "getDeviceId":
        api = 10004;
        break;
      case "getDeviceSoftwareVersionForSlot":
        api = 10007;
        break;
      case "getImeiForSlot":
        api = 10003;
        break;
      case "getMeidForSlot":
        api = 10005;
        break;
      case "getAllCellInfo":
        api = 10015;
        break;
      case "getCellLocation":
        api = 10014;
        break;
      case "getNeighboringCellInfo":
        api = 10013;
        break;
      case "getLine1NumberForDisplay":
        api = 10016;
        break;
      default:
        api = 0;
    }
    return intercept(getClass().getSimpleName(), method, args, api);
  }
}
