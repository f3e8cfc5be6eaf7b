package com.bytedance.flutter.vessel.host.api.device;

/**
 * Connectivity for the "Connectivity" bridge module.
 */
public interface IHostConnectivityService {
    int checkConnectivity();

    String getWifiName();
}
