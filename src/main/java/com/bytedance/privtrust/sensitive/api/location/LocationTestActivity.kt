/*
 * Builds a location-API test screen on top of SensitiveAPIView. It registers LocationInfo test
 * modules according to the SDK level, adds a permission-rule button and a WebView, and runs named
 * test methods. Reflective calls go through invokeMethod, which wraps Method.invoke in HeliosHook
 * calls so the hook can supply its own return value instead. Each lifecycle callback reports to
 * ActivityTracer before calling the superclass. onStop instead routes through the companion's
 * dispatchPreDrawOnStop.
 */
package com.bytedance.privtrust.sensitive.api.location

import android.annotation.SuppressLint
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.webkit.WebView

import androidx.annotation.RequiresApi

import com.bytedance.helios.sdk.HeliosHook
import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.privtest.sensitive_api.location.LocationInfo
import com.bytedance.privtest.sensitive_api.location.LocationInfoUpperN
import com.bytedance.privtest.sensitive_api.location.LocationInfoUpperR
import com.bytedance.privtrust.base_component.conf.SensitiveAPIConf
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer

import java.lang.reflect.Method

class LocationTestActivity : SensitiveAPIView() {

    private lateinit var locationInfo: LocationInfo
    /**
     * Assigned only on API 24 and above; reading it on lower levels throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var locationInfoUpN: LocationInfoUpperN
    /**
     * Assigned only on API 30 and above, under the same lateinit rule as locationInfoUpN.
     */
    private lateinit var locationInfoUpR: LocationInfoUpperR
    /**
     * Stays null until createUI runs.
     */
    private var webView: WebView? = null

    override fun createCurrentAPIModuleList() {
        // onCreate reads this lateinit field, so it must be assigned before onCreate reaches the
        // WebView test.
        locationInfo = LocationInfo(this)
        initTestModule(locationInfo, "LocationInfo 监控覆盖的API数: ")
        if (Build.VERSION.SDK_INT >= 24) {
            locationInfoUpN = LocationInfoUpperN(this)
            initTestModule(locationInfoUpN, "LocationInfoUpperN 监控覆盖的API数: ")
        }
        if (Build.VERSION.SDK_INT >= 30) {
            locationInfoUpR = LocationInfoUpperR(this)
            initTestModule(locationInfoUpR, "LocationInfoUpperR 监控覆盖的API数: ")
            // The provider is set only after the module is registered.
            locationInfoUpR.setProvider(LocationManager.GPS_PROVIDER)
        }
    }

    @SuppressLint("ResourceType")
    fun createUI() {
        // The button's id is routed back to this class through onClick.
        createButton(mInteractVerticalLeft, INIT_LOCATION_BUTTON_ID, "InitLoc&Permission")
        webView = WebView(this).apply {
            // Assigns a literal view id; this is what the ResourceType suppression on createUI
            // covers.
            id = 123456
            addVewInWindowSpace(this, 400)
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onClick(view: View) {
        // Base handling runs first, then this class checks its own button id.
        super.onClick(view)
        when(view.id) {
            INIT_LOCATION_BUTTON_ID -> {
               SensitiveAPIConf.activaDefaultManualRule(SensitiveAPIConf.LocationTestRuleInfo)
            }
        }
    }

    override fun runMethodByName(methodName: String) {
        super.runMethodByName(methodName)
        // 根据 methodName 获取方法
        val method = getMethod(methodName)
        // A null result from getMethod throws NullPointerException here.
        val className = method!!.declaringClass.name
        // The module is looked up by the method's declaring class name, so a LocationInfoUpperN
        // method resolves to that instance.
        val instance = getTestModuleByName(className)
        // Only getProviders has a case here; any other name does nothing beyond the superclass
        // call.
        when(method.name) {
            "getProviders" -> {
                // Each element gets its own toast. For example, ["gps", null] gives the toasts
                // "gps" and "null".
                val list = invokeMethod(method, instance, isReflect(), true) as List<*>
                for(item in list) {
                    showResultInToast(method.name, (item as String?) ?: "null")
                }
            }
        }
    }

    // 经 Helios 拦截后再反射调用
    private fun invokeMethod(method: Method, receiver: Any?, vararg args: Any?): Any? {
        HeliosHook.beginInvoke(110000)
        // The receiver and the vararg array go to the hook as a two-element array. A pair whose
        // first is true means the hook supplied the result in second, and the real call is
        // skipped.
        val pair: Pair<*, *> = HeliosHook.preInvoke(method, arrayOf<Any?>(receiver, args), 110000, "java.lang.Object", true,
                "com_bytedance_privtrust_sensitive_api_location_LocationTestActivity_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
        if (pair.first as Boolean) {
            return pair.second
        }
        // The args are spread here, so the target method receives them as separate arguments.
        val result = method.invoke(receiver, *args)
        // postInvoke gets the real result together with the same packed arguments.
        HeliosHook.postInvoke(result, method, arrayOf<Any?>(receiver, args),
                "com_bytedance_privtrust_sensitive_api_location_LocationTestActivity_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;")
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracer.onCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)

        // This must run before the let below, because it is what assigns webView.
        createUI()
        webView?.let {
            locationInfo.webViewLocationTesting(it)
        }
    }

    override fun onStart() {
        ActivityTracer.onStart(this)
        super.onStart()
    }

    override fun onResume() {
        ActivityTracer.onResume(this)
        super.onResume()
    }

    override fun onPause() {
        ActivityTracer.onPause(this)
        super.onPause()
    }

    override fun onStop() {
        ActivityTracer.onStop(this)
        // super.onStop is not called directly here; dispatchPreDrawOnStop calls it through
        // superOnStop.
        dispatchPreDrawOnStop(this)
    }

    override fun onDestroy() {
        ActivityTracer.onDestroy(this)
        super.onDestroy()
    }

    // 直接调用父类的 onStop
    fun superOnStop() {
        // This is public so the public inline companion function can reach the superclass onStop,
        // which a companion object cannot call directly.
        super.onStop()
    }

    companion object {
        /**
         * The same id is used by createButton and matched in onClick.
         */
        const val INIT_LOCATION_BUTTON_ID = 39

        /**
         * 可疑崩溃处理触发代码
         */
        inline fun dispatchPreDrawOnStop(instance: LocationTestActivity) {
            // The superclass onStop runs before any pre-draw dispatch.
            instance.superOnStop()
            // The dispatch happens only when the optimizer holds a context and the device is on
            // API 21 or above.
            if (EnterTransitionCrashOptimizer.getContext() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // This fires the pre-draw listeners by hand; any Throwable from it is
                        // caught and ignored.
                        instance.window.decorView.viewTreeObserver.dispatchOnPreDraw()
                    } catch (throwable: Throwable) {

                    }
                }
            }
        }
    }
}
