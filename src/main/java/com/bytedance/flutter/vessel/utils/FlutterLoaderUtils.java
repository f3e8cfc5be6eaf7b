/*
 * Returns the Flutter loader from FlutterInjector, calling it directly when
 * VesselEnvironment.isOneOneTwoVersion is set and through reflection otherwise. A reflection
 * failure prints the stack trace and yields null.
 */
package com.bytedance.flutter.vessel.utils;

import com.bytedance.flutter.vessel.VesselEnvironment;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.loader.FlutterLoader;

public class FlutterLoaderUtils {

    public static FlutterLoader getFlutterLoader() {
        if (VesselEnvironment.isOneOneTwoVersion) {
            return FlutterInjector.instance().flutterLoader();
        } else {
            try {
                // invokeMethod may throw ClassNotFoundException without declaring it
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                // Static instance() is invoked with no target, then flutterLoader() is invoked on
                // the injector it returns.
                Object injectObject = ReflectUtils.invokeMethod(FlutterInjector.class, "instance");
                return (FlutterLoader) ReflectUtils.invokeMethod(FlutterInjector.class, "flutterLoader", injectObject);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
