/*
 * Tags proxied Wi-Fi calls with an api id before passing them to the inherited intercept method:
 * scan results and configured networks get their own ids, and any other method name goes through
 * with 0.
 */
package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

public class WifiManager extends IServiceHookBase {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String method_name = method.getName();
        int api_id = 0;
        switch(method_name) {

            case "getScanResults":
                api_id = 10026;
                break;
            case "getConfiguredNetworks":
                api_id = 10027;   // wifi 热点 ssid/bssid

                break;
        }
        return intercept(getClass().getSimpleName(), method, args, api_id);
    }
}
