/*
 * Methods mirroring privacy-sensitive platform calls (device id, IMEI, camera, location, sensor
 * listener, MAC, Bluetooth and hardware addresses) exposed through one eager INSTANCE. Each calls
 * ApiUtil.controlApiByStrategy with the platform class name, method name and a numeric API id.
 * Several do so only on certain ROMs and SDK levels, and the getters then take their value from
 * a_2.a() and cast it to their return type.
 */
package com.bytedance.privacy.toolkit.hook;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.camera2.CameraDevice;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.privacy.toolkit.utils.ApiUtil;
import com.bytedance.privacy.toolkit.utils.RomUtil;

import e.d.b.e_2;

import f.a.a.a.a_2;

public final class HookHelper {
    public final static HookHelper INSTANCE = new HookHelper();

    public final String getDeviceId() {
        // Only on EMUI below SDK 26: at SDK 25 the call is made with id 10004, and at 26 it is
        // skipped.
        if(RomUtil.isEMUI() && Build.VERSION.SDK_INT < 26){
            ApiUtil.controlApiByStrategy("android.telephony.TelephonyManager", "getDeviceId", null, 10004);
        }
        Object obj = a_2.a();
        // A null result passes through; a non-String result makes the cast throw
        // ClassCastException.
        return (String) obj;
    }

    public final String getImei() {
        // Only on EMUI with SDK 26, 27 or 28.
        if(RomUtil.isEMUI() && (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 29)){
            ApiUtil.controlApiByStrategy("android.telephony.TelephonyManager", "getImei", null, 10003);
        }
        Object obj = a_2.a();
        return (String) obj;
    }

    public final void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler) {
        e_2.b(cameraId,"cameraId");
        e_2.b(callback,"callback");
        e_2.b(handler,"handler");
        // && binds tighter than ||, so this reads as (SDK<26 and MIUI) or Flyme or (SDK<=27 and
        // VIVO) or OPPO; Flyme and OPPO match at every SDK level.
        if(Build.VERSION.SDK_INT < 26&&RomUtil.isMIUI() || RomUtil.isFlyme() || Build.VERSION.SDK_INT <= 27 && RomUtil.isVIVO()||RomUtil.isOPPO()){
            ApiUtil.controlApiByStrategy("android.hardware.camera2.CameraManager", "openCamera", null, 10052);
        }
    }

    public final Location getLastLocation() {
        if((Build.VERSION.SDK_INT <= 26&&RomUtil.isMIUI())){
            // Shares id 10008 with getLastKnownLocation.
            ApiUtil.controlApiByStrategy("android.location.LocationManager", "getLastLocation", null, 10008);
        }
        Object obj = a_2.a();
        // Any non-Location result, including null, becomes null so the cast cannot fail.
        if (!(obj instanceof Location)) {
            obj = null;
        }
        return (Location) obj;
    }

    public final void requestSingleUpdate(String provider, LocationListener listener, Looper looper) {
        e_2.b(provider,"provider");
        e_2.b(listener,"listener");

        if((Build.VERSION.SDK_INT <= 26&&RomUtil.isMIUI())){
            // Shares id 10011 with requestLocationUpdates.
            ApiUtil.controlApiByStrategy("android.location.LocationManager", "requestSingleUpdate", null, 10011);
        }
    }

    public final Location getLastKnownLocation(String provider) {
        e_2.b(provider,"provider");
        if((Build.VERSION.SDK_INT <= 26&&RomUtil.isMIUI())){
            ApiUtil.controlApiByStrategy("android.location.LocationManager", "getLastKnownLocation", null, 10008);
        }
        Object obj = a_2.a();
        if (!(obj instanceof Location)) {
            obj = null;
        }
        return (Location) obj;
    }

    public final void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        e_2.b(provider,"provider");
        e_2.b(listener,"listener");
        if((Build.VERSION.SDK_INT <= 26&&RomUtil.isMIUI())){
            ApiUtil.controlApiByStrategy("android.location.LocationManager", "requestLocationUpdates", null, 10011);
        }
    }

    public final boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        // Unlike the ROM-gated methods, this one always applies the strategy.
        ApiUtil.controlApiByStrategy("android.hardware.SensorManager", "registerListener", null, 10032);
        Object obj = a_2.a();
        // Unboxing a null result would throw NullPointerException.
        return (Boolean) obj;
    }

    public final String getMacAddress() {
        ApiUtil.controlApiByStrategy("android.net.wifi.WifiInfo", "getMacAddress", null, 10054);
        Object obj = a_2.a();
        return (String) obj;
    }

    public final String getAddress() {
        ApiUtil.controlApiByStrategy("android.bluetooth.BluetoothDevice", "getAddress", null, 10055);
        Object obj = a_2.a();
        return (String) obj;
    }

    public final byte[] getHardwareAddress() {
        ApiUtil.controlApiByStrategy("java.net.NetworkInterface", "getHardwareAddress", null, 10065);
        Object obj = a_2.a();
        // Any result that is not a byte array is returned as null.
        return (byte[]) (obj instanceof byte[] ? obj : null);
    }
}
