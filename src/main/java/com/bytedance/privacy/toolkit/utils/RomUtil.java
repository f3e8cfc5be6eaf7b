/*
 * Identifies the device vendor from system build fields: each check compares the trimmed,
 * null-safe manufacturer (or, for ZTE, the model) string against a fixed name, ignoring case.
 */
package com.bytedance.privacy.toolkit.utils;

import android.os.Build;
import android.util.Log;

public class RomUtil {
    
    private static final String TAG = "RomUtil";

    public static boolean isOnePlus() {
        if (getManufacturer().equalsIgnoreCase("OnePlus")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEMUI() {
        if (getManufacturer().equalsIgnoreCase("HUAWEI")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVIVO() {
        if (getManufacturer().equalsIgnoreCase("VIVO")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOPPO() {
        if (getManufacturer().equalsIgnoreCase("OPPO")) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isSmartisan() {
        if (getManufacturer().equalsIgnoreCase("smartisan")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * check if device is zte
     */
    public static boolean isZte(){
        // Unlike the other checks, this one compares the model, so it matches only when the whole
        // model string is ZTE in any case, and each call also logs the model.
        if(getDeviceModel().equalsIgnoreCase("ZTE")){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isHTC() {
        if (getManufacturer().equalsIgnoreCase("htc")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测是否为小米
     */
    public static boolean isMIUI() {
        return getManufacturer().equalsIgnoreCase("xiaomi");
    }

    /**
     * 检查三星
     * @return boolean
     */
    public static boolean isSamsung() {
        // Substring match, so a manufacturer such as "Samsung Electronics" also counts, whereas
        // the equalsIgnoreCase checks need the whole string to match.
        return getManufacturer().toLowerCase().contains("samsung");
    }

    public static boolean isFlyme() {
        if (getManufacturer().toLowerCase().contains("meizu")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Never returns null: a null build value becomes an empty string, which matches none of the
     * vendor names.
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
    }

    /**
     * 设备型号
     */
    public static String getDeviceModel(){
        // Logs the trimmed model on every call, before returning it.
        Log.i(TAG, Build.MODEL == null?"":Build.MODEL.trim());
        return Build.MODEL == null ? "" : Build.MODEL.trim();
    }

}
