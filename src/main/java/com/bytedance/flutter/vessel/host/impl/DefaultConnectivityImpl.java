/*
 * Tracks the device's network connection for the Flutter side and answers connectivity queries.
 * The constructor caches the connectivity and Wi-Fi services and registers a broadcast receiver on
 * the application context. Each connectivity or Wi-Fi broadcast re-runs checkConnectivity, which
 * maps the active network to a wifi, mobile or none ordinal. Through setNetworkType, it posts a
 * Connectivity.typeChanged event only when that ordinal differs from the stored one. A static
 * getNetworkType(Context) separately grades mobile links from 2G to 5G, and getWifiName reports
 * the SSID. Their platform calls pass through HeliosApiHook wrappers that may substitute a return
 * value before the real call runs.
 */
package com.bytedance.flutter.vessel.host.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bytedance.flutter.vessel.bridge.VesselBridgeManager;
import com.bytedance.flutter.vessel.host.api.device.IHostConnectivityService;
import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;
import com.bytedance.sysoptimizer.ReceiverRegisterCrashOptimizer;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultConnectivityImpl implements IHostConnectivityService {
    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;
    private final WifiManager mWifiManager;
    /**
     * Set once registration has been attempted, so registerReceiver returns early on any later
     * call for this instance.
     */
    private boolean mIsReceiverRegisted = false;

    /**
     * Last reported ConnectivityResult ordinal, starting at none (2): a first check finding wifi
     * (0) or mobile (1) posts an event, while one finding none posts nothing.
     */
    private int mNetworkType = ConnectivityResult.none.ordinal();

    public DefaultConnectivityImpl(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Registration happens during construction and the guard flag is per instance, so each new
        // instance registers its own receiver.
        registerReceiver(context);
    }

    /**
     * Ordinals 0, 1 and 2 are the numbers returned by checkConnectivity and sent to Flutter, so
     * reordering the constants changes what callers receive.
     */
    public enum ConnectivityResult {
        wifi,
        mobile,
        none,
    }

    /**
     * Registers the receiver; if the platform call throws, the exception is rethrown unless
     * ReceiverRegisterCrashOptimizer.fixedOpen() is true, in which case that class's
     * registerReceiver is used and its Intent returned.
     */
    public static Intent INVOKEVIRTUAL_com_bytedance_flutter_vessel_host_impl_DefaultConnectivityImpl_com_bytedance_sysoptimizer_ReceiverRegisterLancet_registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return context.registerReceiver(receiver, filter);
        } catch(Exception e) {
            if (!ReceiverRegisterCrashOptimizer.fixedOpen()){
                throw e;
            } else {
                Intent intent = ReceiverRegisterCrashOptimizer.registerReceiver(receiver, filter);
                return intent;
            }
        }
    }

    /**
     * Collapses platform network types into three buckets: ethernet and WiMAX count as wifi,
     * mobile DUN as mobile, and VPN or any unlisted type as none; for example TYPE_ETHERNET gives
     * wifi, ordinal 0.
     */
    private static ConnectivityResult getNetworkType(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectivityResult.mobile;
            case ConnectivityManager.TYPE_WIFI:
                return ConnectivityResult.wifi;
            case ConnectivityManager.TYPE_MOBILE_DUN:
                return ConnectivityResult.mobile;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectivityResult.wifi;
            case ConnectivityManager.TYPE_WIMAX:
                return ConnectivityResult.wifi;
            case ConnectivityManager.TYPE_VPN:
            default:
                return ConnectivityResult.none;
        }
    }

    /**
     * Reflectively fetches the ServiceState from the TelephonyManager's runtime class, then calls
     * the first declared getNrStatus or getNrState method found and returns true only if it yields
     * 3. A missing method, a null state or result, or any other exception yields false.
     */
    private static boolean isNRConnected(TelephonyManager telephonyManager) {
        try {
            // getDeclaredMethod searches only this exact class, so an instance whose class does
            // not itself declare getServiceState throws NoSuchMethodException and ends in false.
            final Class<TelephonyManager> mTelephonyManagerClass = (Class<TelephonyManager>) Class.forName(telephonyManager.getClass().getName());
            final Method mTelephonyManagerClassGetServiceStateMethod = mTelephonyManagerClass.getDeclaredMethod("getServiceState");
            final Object mServiceState = mTelephonyManagerClassGetServiceStateMethod.invoke(telephonyManager);
            final Class<?> mServiceStateClass = Class.forName(mServiceState.getClass().getName());

            Method[] declaredMethods = mServiceStateClass.getDeclaredMethods();
            for (Method method : declaredMethods) {
                if (method.getName().equals("getNrStatus") || method.getName().equals("getNrState")) {
                    // Allows calling the method even if it is not public.
                    method.setAccessible(true);
                    Integer result = (Integer) reflectMethodInvoke(method, mServiceState, new Object[0]);
                    return 3 == result.intValue();
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finer grading returned by the static getNetworkType(Context); getValue exposes nativeInt (-1
     * to 5), which is independent of the ConnectivityResult ordinals.
     */
    public enum NetworkType {
        UNKNOWN(-1),

        /**
         * @attr description A device with no active network connection
         */
        NONE(0),

        /**
         * @attr description A WiFi access point
         */
        WIFI(1),

        /**
         * @attr description A 2G cellular data network
         */
        MOBILE_2G(2),

        /**
         * @attr description A 3G cellular data network
         */
        MOBILE_3G(3),

        /**
         * @attr description A 4G cellular data network
         */
        MOBILE_4G(4),

        /**
         * @attr description A 5G cellular data network
         */
        MOBILE_5G(5);

        final int nativeInt;

        NetworkType(int network) {
            this.nativeInt = network;
        }

        public int getValue() {
            return nativeInt;
        }
    }

    /**
     * Inner, non-static receiver so it can update the enclosing instance's stored network type.
     */
    public class NetworkConnectChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ||
                    WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) ||
                    WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())
            ) {
                // checkConnectivity already calls setNetworkType with the same value, so this
                // second call always finds no change and posts nothing.
                setNetworkType(checkConnectivity());
            }
        }
    }

    private void registerReceiver(Context context) {
        if (mIsReceiverRegisted || context == null) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // Uses the application context, so the receiver's registration is not bound to the
        // lifetime of the context passed in.
        INVOKEVIRTUAL_com_bytedance_flutter_vessel_host_impl_DefaultConnectivityImpl_com_bytedance_sysoptimizer_ReceiverRegisterLancet_registerReceiver(context.getApplicationContext(), new NetworkConnectChangeReceiver(), filter);
        mIsReceiverRegisted = true;
    }

    /**
     * Posts {"type": current} to Flutter only on a change, so repeated identical checks stay
     * silent.
     */
    private void setNetworkType(int current) {
        if (mNetworkType != current) {
            mNetworkType = current;
            JsonObject data = new JsonObject();
            data.addProperty("type", current);
            VesselBridgeManager.postEventToFlutter(null, "Connectivity.typeChanged", data);
        }
    }

    /**
     * Returns none when there is no active network, it is not connected, or the query throws. The
     * result is also stored: with wifi connected and none stored, it posts type 0 and returns 0.
     */
    @Override
    public int checkConnectivity() {
        ConnectivityResult result = ConnectivityResult.none;
        try {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                result = getNetworkType(networkInfo.getType());
            }
        } catch (Exception e) {
        }
        // The empty catch leaves result at none, so a failed query reports none and may post it as
        // a change.
        setNetworkType(result.ordinal());
        return result.ordinal();
    }

    /**
     * Returns null if the Wi-Fi service, its connection info or the SSID is null. The "<unknown
     * ssid>" placeholder is mapped to a message depending on whether Wi-Fi is connected; any other
     * SSID has its double quotes stripped.
     */
    @Override
    public String getWifiName() {
        WifiInfo info = (null != mWifiManager ? wifiGetConnectionInfo(mWifiManager) : null);
        if (info != null) {
            String ssid = wifiGetSsid(info);
            if (null != ssid) {
                if ("<unknown ssid>".equals(ssid)) {
                    // A connected Wi-Fi network with a hidden SSID is reported as a permission
                    // problem rather than a disconnection.
                    NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiInfo != null && wifiInfo.isConnected()) {
                        return "no permission.";
                    } else {
                        return "wifi is not connected.";
                    }
                }
                // Removes every double quote, so an SSID of "Home" with surrounding quotes becomes
                // Home.
                ssid = ssid.replaceAll("\"", "");
            }
            return ssid;
        }
        return null;
    }

    /**
     * Unlike checkConnectivity, this tests isAvailable rather than isConnected and maps types
     * differently: ethernet yields UNKNOWN here but wifi there. Any Throwable yields NONE.
     */
    public static NetworkType getNetworkType(final Context ctx) {
        NetworkType mNetworkType = NetworkType.UNKNOWN;
        NetworkInfo eventNetInfo;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            eventNetInfo = cm.getActiveNetworkInfo();
            if (null != eventNetInfo && eventNetInfo.isAvailable()) {
                // Find the network type
                int netType = eventNetInfo.getType();

                if (ConnectivityManager.TYPE_WIFI == netType) {
                    mNetworkType = NetworkType.WIFI;
                } else if (ConnectivityManager.TYPE_MOBILE == netType) {
                    TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    switch (telephonyGetNetworkType(tm)) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            mNetworkType = NetworkType.MOBILE_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            mNetworkType = NetworkType.MOBILE_3G;
                            break;
                        // LTE is upgraded to 5G only on API 28 or later when isNRConnected reports
                        // true; otherwise it counts as 4G.
                        case 13: //TelephonyManager.NETWORK_TYPE_LTE:
                            if (Build.VERSION.SDK_INT >= 28 && isNRConnected(tm)) { // Build.VERSION_CODES.P
                                mNetworkType = NetworkType.MOBILE_5G;
                            } else {
                                mNetworkType = NetworkType.MOBILE_4G;
                            }
                            break;
                        case 18: //TelephonyManager.NETWORK_TYPE_IWLAN:
                        case 19: //TelephonyManager.NETWORK_TYPE_LTE_CA:
                            mNetworkType = NetworkType.MOBILE_4G;
                            break;
                        case 20: //TelephonyManager.NETWORK_TYPE_NR:
                            mNetworkType = NetworkType.MOBILE_5G;
                            break;
                        // Any mobile subtype not listed above, including NETWORK_TYPE_UNKNOWN (0),
                        // is graded 2G.
                        default:
                            mNetworkType = NetworkType.MOBILE_2G;
                            break;
                    }
                } else {
                    // Connected non-Wi-Fi, non-mobile networks such as ethernet or VPN land here.
                    mNetworkType = NetworkType.UNKNOWN;
                }

            } else {
                // No active event network.
                mNetworkType = NetworkType.NONE;
            }
        } catch (Throwable e) {
            // Make sure nothing here will impact the host app.
            mNetworkType = NetworkType.NONE;
        }
        return mNetworkType;
    }

    /**
     * Lets HeliosApiHook.preInvoke, given an id and the method descriptor, intercept the call. An
     * intercepted value is unboxed to int, and a null one throws, which getNetworkType(Context)
     * turns into NONE; otherwise the real getNetworkType runs.
     */
    private static int telephonyGetNetworkType(TelephonyManager mTelephonyManager){
        Result result = new HeliosApiHook().preInvoke(102043, "android/telephony/TelephonyManager", "getNetworkType", mTelephonyManager, new Object[] {}, "int", new ExtraInfo(false, "()I"));
        if (result.isIntercept()) { return (int)(result.getReturnValue()); }
        return mTelephonyManager.getNetworkType();
    }

    private static Object reflectMethodInvoke(Method method,Object object,Object[] args)throws IllegalAccessException, InvocationTargetException{
        // The target object and argument array are passed together so the hook sees the full
        // Method.invoke call.
        Result result = new HeliosApiHook().preInvoke(110000, "java/lang/reflect/Method", "invoke", method, new Object[] {object,args}, "java.lang.Object", new ExtraInfo(true, "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;"));
        if (result.isIntercept()) { return result.getReturnValue(); }
        // Casting to Object[] passes args as the varargs array itself, so an empty array invokes a
        // no-argument method.
        return method.invoke(object, (Object[]) args);
    }

    private static String wifiGetSsid(WifiInfo mWifiInfo){
        Result result = new HeliosApiHook().preInvoke(101000, "android/net/wifi/WifiInfo", "getSSID", mWifiInfo, new Object[] {}, "java.lang.String", new ExtraInfo(false, "()Ljava/lang/String;"));
        // An intercepted null makes getWifiName return null.
        if (result.isIntercept()) { return (String)(result.getReturnValue()); }
        return mWifiInfo.getSSID();
    }

    private static WifiInfo wifiGetConnectionInfo(WifiManager mWifiManager){
        Result result = new HeliosApiHook().preInvoke(102301, "android/net/wifi/WifiManager", "getConnectionInfo", mWifiManager, new Object[] {}, "android.net.wifi.WifiInfo", new ExtraInfo(false, "()Landroid/net/wifi/WifiInfo;"));
        // An intercepted null return makes getWifiName return null without reading an SSID.
        if (result.isIntercept()) { return (WifiInfo)(result.getReturnValue()); }
        return mWifiManager.getConnectionInfo();
    }
}
