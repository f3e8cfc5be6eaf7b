package com.bytedance.privacy.toolkit.service.sys;

import com.bytedance.privacy.toolkit.service.core.IServiceHookBase;

import java.lang.reflect.Method;

public class LocationManager extends IServiceHookBase {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        int sid = 0;
        // requestLocationUpdates, registerLocationListener and registerLocationPendingIntent all
        // map to 10011. Only getCurrentLocation uses 10010.
        switch (method.getName()) {
            // LocationManager.getLastLocation (ILocationManager.getLastLocation)
            case "getLastLocation":
                sid = 10008;
                break;
            // LocationManager.requestLocationUpdates (ILocationManager.requestLocationUpdates)
            case "requestLocationUpdates":
                sid = 10011;
                break;
            // LocationManager.getCurrentLocation (ILocationManager.getCurrentLocation)
            case "getCurrentLocation":
                sid = 10010;
                break;
            // ILocationManager.registerLocationListener
            case "registerLocationListener":
                sid = 10011;
                break;
            // ILocationManager.registerLocationPendingIntent
            case "registerLocationPendingIntent":
                sid = 10011;
                break;
            default:
                break;
        }
        return intercept(this.getClass().getSimpleName(), method, args, sid);
    }
}
