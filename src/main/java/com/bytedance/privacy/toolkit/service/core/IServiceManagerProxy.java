package com.bytedance.privacy.toolkit.service.core;

import android.os.IBinder;

import com.bytedance.privacy.toolkit.service.sys.AccountManager;
import com.bytedance.privacy.toolkit.service.sys.Bluetooth;
import com.bytedance.privacy.toolkit.service.sys.CameraManager;
import com.bytedance.privacy.toolkit.service.sys.Clipboard;
import com.bytedance.privacy.toolkit.service.sys.LocationManager;
import com.bytedance.privacy.toolkit.service.sys.PhoneSubInfo;
import com.bytedance.privacy.toolkit.service.sys.SmsManager;
import com.bytedance.privacy.toolkit.service.sys.TelecomManager;
import com.bytedance.privacy.toolkit.service.sys.Telephony;
import com.bytedance.privacy.toolkit.service.sys.WifiManager;
import com.bytedance.privacy.toolkit.utils.JavaCalls;
import com.bytedance.privacy.toolkit.utils.LogPrint;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stands in for the IServiceManager: a watched service (getService/checkService by name) comes back
 * as a binder whose local interface is the service's hook, so Stub.asInterface hands app code the
 * hook, which reports each call and forwards it to the real service.
 */
public class IServiceManagerProxy implements InvocationHandler {
    private final Object base;

    public IServiceManagerProxy(Object base) {
        this.base = base;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result;
        try {
            result = method.invoke(base, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        String name = method.getName();
        if ((name.equals("getService") || name.equals("checkService")) && args != null && args.length > 0
                && args[0] instanceof String && result instanceof IBinder) {
            return hookBinder((String) args[0], (IBinder) result);
        }
        return result;
    }

    /** The binder of a watched service wrapped with its hook, else the binder itself. */
    static IBinder hookBinder(String serviceName, IBinder binder) {
        String aidl;
        IServiceHookBase hook;
        switch (serviceName) {
            case "account":
                aidl = "android.accounts.IAccountManager";
                hook = new AccountManager();
                break;
            case "clipboard":
                aidl = "android.content.IClipboard";
                hook = new Clipboard();
                break;
            case "location":
                aidl = "android.location.ILocationManager";
                hook = new LocationManager();
                break;
            case "phone":
                aidl = "com.android.internal.telephony.ITelephony";
                hook = new Telephony();
                break;
            case "iphonesubinfo":
                aidl = "com.android.internal.telephony.IPhoneSubInfo";
                hook = new PhoneSubInfo();
                break;
            case "isms":
                aidl = "com.android.internal.telephony.ISms";
                hook = new SmsManager();
                break;
            case "wifi":
                aidl = "android.net.wifi.IWifiManager";
                hook = new WifiManager();
                break;
            case "bluetooth_manager":
                aidl = "android.bluetooth.IBluetoothManager";
                hook = new Bluetooth();
                break;
            case "media.camera":
                aidl = "android.hardware.ICameraService";
                hook = new CameraManager();
                break;
            case "telecom":
                aidl = "com.android.internal.telecom.ITelecomService";
                hook = new TelecomManager();
                break;
            default:
                return binder;
        }
        try {
            Method asInterface = JavaCalls.getDeclaredMethod(Class.forName(aidl + "$Stub"), "asInterface", IBinder.class);
            hook.setInfo(binder, asInterface);
            return (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class[]{IBinder.class},
                    new ServiceBinderProxyHandler(binder, aidl, hook));
        } catch (Throwable e) {
            LogPrint.printStackTrace(e);
            return binder;
        }
    }
}
