/*
 * Provides a layout-driven location test screen. Buttons in activity_location_testing start and
 * stop location updates through a LocationInfo, and a third runs the WebView geolocation test
 * against the layout's WebView. It registers no test modules. onStop calls the superclass onStop
 * through superOnStop, then may dispatch a pre-draw.
 */
package com.bytedance.privtrust.sensitive.api.location

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Button

import com.bytedance.privtest.sensitive_api.location.LocationInfo
import com.bytedance.privtrust.sensitive.api.R
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

class LocationTesting : SensitiveAPIView() {

    private lateinit var locationInfo: LocationInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the findViewById lookups below.
        setContentView(R.layout.activity_location_testing)

        // Created before the click listeners that capture it.
        locationInfo = LocationInfo(this)
        findViewById<Button>(R.id.btn_add_location_listener).setOnClickListener {
            locationInfo.requestLocationUpdates()
        }
        findViewById<Button>(R.id.btn_del_location_listener).setOnClickListener {
            locationInfo.removeUpdateListener()
        }
        findViewById<Button>(R.id.btn_webview_loc_permission).setOnClickListener {
            locationInfo.webViewLocationTesting(findViewById(R.id.webview_geo_location))
        }
    }

    override fun createCurrentAPIModuleList() {
        // Only logs; no test modules are registered.
        Log.d("loc",  "pass")
    }

    // 直接调用父类的 onStop
    fun superOnStop() {
        // This exposes the superclass onStop to the public inline dispatchPreDrawOnStop.
        super.onStop()
    }

    /**
     * 可疑崩溃处理触发代码
     */
    inline fun dispatchPreDrawOnStop(instance: LocationTesting) {
        instance.superOnStop()
        // A pre-draw is dispatched only when the optimizer has a context and the device is on API
        // 21 or above.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    instance.window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (throwable: Throwable) {

                }
            }
        }
    }

    override fun onStop() {
        // super.onStop is reached only through dispatchPreDrawOnStop.
        dispatchPreDrawOnStop(this)
    }

}
