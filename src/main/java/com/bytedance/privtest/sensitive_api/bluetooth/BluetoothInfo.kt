/*
 * Exposes four Bluetooth operations: the local adapter's address, each bonded device's address,
 * the bonded-device set, and starting discovery. Each can run as a direct call or through Java
 * reflection on the same public method. Every method first runs the shared permission check
 * against permissionNeeded and returns null if it fails.
 */
package com.bytedance.privtest.sensitive_api.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule
import com.bytedance.privtrust.base_component.common.Utils

/**
 * Every method casts this context to AppCompatActivity, so passing any other Context type makes
 * those calls throw ClassCastException.
 */
class BluetoothInfo(private val context: Context) : SensitiveAPIModule(context) {

    /**
     * Fetched once at construction and shared by all four methods.
     */
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * return the hardware address of the local Bluetooth adapter
     */
    @SensitiveAPIAnnotation(
        apiID = 100015,
        invokType = 1,
        methodVal = "getAddressForAdapter",
        moduleVal = "android.bluetooth.BluetoothAdapter"
    )
    @SuppressLint("MissingPermission")
    fun getAddressForAdapter(useReflection: Boolean = false): Any? {
        // A null return means the permission check failed, and the adapter is not touched in that
        // case.
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        return if (!useReflection) {
            bluetoothAdapter.address
        } else {
            // Looks up the public no-argument getAddress and invokes it on the adapter, so both
            // branches call the same method and the result comes back typed as Any?.
            val getAddressMethod = BluetoothAdapter::class.java.getMethod("getAddress")
            getAddressMethod.invoke(bluetoothAdapter)
        }
    }

    /**
     * read the hardware addresses of the bonded Bluetooth devices
     */
    @SensitiveAPIAnnotation(
        apiID = 100014,
        invokType = 1,
        methodVal = "getAddressForDevice",
        moduleVal = "android.bluetooth.BluetoothDevice"
    )
    fun getAddressForDevice(useReflection: Boolean = false): Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        // Read once and used by both branches, so the direct and reflective paths walk the same
        // bonded set.
        val bondedDevices = bluetoothAdapter.bondedDevices

        return if (!useReflection) {
            for (device in bondedDevices) {
                device.address
            }
        } else {
            // The Method object is resolved once, outside the loop, and reused for each device.
            val getAddressMethod = BluetoothDevice::class.java.getMethod("getAddress")
            for (device in bondedDevices) {
                getAddressMethod.invoke(device)
            }
        }
    }


    /**
     * get set of paired devices.
     */
    @SensitiveAPIAnnotation(
        apiID = 100017,
        invokType = 1,
        methodVal = "getBondedDevices",
        moduleVal = "android.bluetooth.BluetoothAdapter"
    )
    @SuppressLint("MissingPermission")
    fun getBondedDevices(useReflection: Boolean = false): Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        return if (!useReflection) {
            bluetoothAdapter.bondedDevices
        } else {
            val getBondedDevicesMethod = BluetoothAdapter::class.java.getMethod("getBondedDevices")
            getBondedDevicesMethod.invoke(bluetoothAdapter)
        }
    }


    /**
     * start discovery of remote devices.
     */
    @SensitiveAPIAnnotation(
        apiID = 100018,
        invokType = 1,
        methodVal = "startDiscovery",
        moduleVal = "android.bluetooth.BluetoothAdapter"
    )
    @SuppressLint("MissingPermission")
    fun startDiscovery(useReflection: Boolean = false): Any? {
        if (!Utils.checkPermission(context as AppCompatActivity, permissionNeeded)) {
            return null
        }
        return if (!useReflection) {
            // Passes on startDiscovery's Boolean, which only says whether discovery began; found
            // devices are not returned here.
            bluetoothAdapter.startDiscovery()
        } else {
            val startDiscoveryMethod = BluetoothAdapter::class.java.getMethod("startDiscovery")
            startDiscoveryMethod.invoke(bluetoothAdapter)
        }
    }
}
