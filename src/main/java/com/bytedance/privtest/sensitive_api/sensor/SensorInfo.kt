package com.bytedance.privtest.sensitive_api.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule

/**
 * Sensor test module: sensor list, default sensor and a listener on the accelerometer. Each
 * platform call goes through the Helios hook entry.
 */
class SensorInfo(private val context: Context) : SensitiveAPIModule(context) {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            notifyObservers("onSensorChanged", event.values.joinToString())
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    @SensitiveAPIAnnotation(apiID = 100702, invokType = 2, methodVal = "getSensorList", moduleVal = "android.hardware.SensorManager")
    fun getSensorList(reflect: Boolean = false, type: Int): List<Sensor> {
        val sensors: List<Sensor> = if (!reflect) {
            hookedCall(100702, sensorManager, arrayOf(type), "java.util.List",
                "com_bytedance_privtest_sensitive_api_sensor_SensorInfo_android_hardware_SensorManager_getSensorList(Landroid/hardware/SensorManager;I)Ljava/util/List;") {
                sensorManager.getSensorList(type)
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            SensorManager::class.java.getMethod("getSensorList", Int::class.javaPrimitiveType)
                .invoke(sensorManager, type) as List<Sensor>
        }
        notifyObservers("getSensorList", sensors.joinToString { it.name })
        return sensors
    }

    @SensitiveAPIAnnotation(apiID = 100703, invokType = 2, methodVal = "getDefaultSensor", moduleVal = "android.hardware.SensorManager")
    fun getDefaultSensor(reflect: Boolean = false, type: Int): Sensor? {
        val sensor: Sensor? = if (!reflect) {
            hookedCall(100703, sensorManager, arrayOf(type), "android.hardware.Sensor",
                "com_bytedance_privtest_sensitive_api_sensor_SensorInfo_android_hardware_SensorManager_getDefaultSensor(Landroid/hardware/SensorManager;I)Landroid/hardware/Sensor;") {
                sensorManager.getDefaultSensor(type)
            }
        } else {
            SensorManager::class.java.getMethod("getDefaultSensor", Int::class.javaPrimitiveType)
                .invoke(sensorManager, type) as Sensor?
        }
        notifyObservers("getDefaultSensor", sensor?.name)
        return sensor
    }

    @SensitiveAPIAnnotation(apiID = 100700, invokType = 1, methodVal = "registerListener", moduleVal = "android.hardware.SensorManager")
    fun registerListener(reflect: Boolean = false): Boolean {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return false
        return hookedCall(100700, sensorManager, arrayOf(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL), "boolean",
            "com_bytedance_privtest_sensitive_api_sensor_SensorInfo_android_hardware_SensorManager_registerListener(Landroid/hardware/SensorManager;Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;I)Z") {
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    @SensitiveAPIAnnotation(apiID = 100701, invokType = 1, methodVal = "unregisterListener", moduleVal = "android.hardware.SensorManager")
    fun unregisterListener(reflect: Boolean = false) {
        hookedCall(100701, sensorManager, arrayOf(listener), "void",
            "com_bytedance_privtest_sensitive_api_sensor_SensorInfo_android_hardware_SensorManager_unregisterListener(Landroid/hardware/SensorManager;Landroid/hardware/SensorEventListener;)V") {
            sensorManager.unregisterListener(listener)
        }
    }
}
