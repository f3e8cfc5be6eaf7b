/*
 * Hosts a WebView whose URL is taken from the launching Intent's action string. onCreate first
 * moves the top bar below the status bar and configures the WebView settings. It then installs a
 * WebViewProxyClient and registers the view and an AppEnvBridgeModule with JsBridgeRegistry,
 * passing the activity lifecycle, and only after that loads the URL. Every lifecycle callback
 * reports to ActivityTracer before calling super, and onStop also forces a pre-draw pass.
 */
package com.ss.android.fastconfig

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.bytedance.common.utility.Logger
import com.bytedance.helios.sdk.utils.ActivityTracer
import com.bytedance.sdk.bridge.js.JsBridgeRegistry
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer
import com.bytedance.writer_assistant_flutter.R
import com.ss.android.fastconfig.util.ScreenUtils

/**
 * 一个基础的Web容器
 */
class BasicWebActivity : AppCompatActivity() {

    companion object

    private var bridgeModule: AppEnvBridgeModule? = null


    /**
     * The (View) signature is the one a layout's android:onClick attribute needs.
     */
    fun onCloseClick(view: View) {
         finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTracer.onActivityCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_basic_web)
        Log.e("tag"," error")
        // dip2Px of 0 adds nothing, so the top margin equals the status bar height; for example, a
        // 72 px status bar gives a 72 px margin. The cast requires the top bar to sit inside a
        // RelativeLayout.
        ScreenUtils.getStatusBarHeight(this).plus(ScreenUtils.dip2Px(this,0f )).let {
            val topBar = findViewById<LinearLayout>(R.id.top_bar)
            (topBar.layoutParams as RelativeLayout.LayoutParams).let { module ->
                module.setMargins(module.leftMargin, it.toInt(), module.rightMargin, module.bottomMargin)
            }
        }
        // The URL is read from the Intent action, not from an extra. A null Intent or action
        // leaves the page unloaded.
        val url = intent?.action

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.defaultTextEncodingName="utf-8";
        // setWebContentsDebuggingEnabled exists only from API 19, so it is guarded.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
            WebView.setWebContentsDebuggingEnabled(true)
        }

        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        // 8 * 1024 * 1024L is 8,388,608 bytes.
        findViewById<WebView>(R.id.webView).settings.setAppCacheMaxSize(8 * 1024 * 1024.toLong())

        val appCacheDir = applicationContext.cacheDir.absolutePath
        findViewById<WebView>(R.id.webView).settings.setAppCachePath(appCacheDir)
        findViewById<WebView>(R.id.webView).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webView).settings.setAppCacheEnabled(true)
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true

        val client: WebViewClient = WebViewProxyClient(this@BasicWebActivity)
        Logger.i("WebViewAop", "WebView Proxy setWebViewClient")
        findViewById<WebView>(R.id.webView).let {
            it.settings.setSavePassword(false)
            webview.WebViewSecurity.secure(it)
            it.webViewClient = client
        }
        findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()

        // Both bridge registrations happen before loadUrl, so they are in place before the page is
        // requested.
        findViewById<WebView>(R.id.webView).let {
            JsBridgeRegistry.registerWebView(it, lifecycle)
        }

        // The field starts null, so each activity instance creates its own module here.
        if(bridgeModule==null) {
            Logger.log("BasicWebActivity"," register AppEnvBridgeModuleImpl js bridge")
            bridgeModule = AppEnvBridgeModule()
        }
        bridgeModule!!.let {
            JsBridgeRegistry.registerModule(it, lifecycle)
        }
        if (url != null) {
            findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    override fun onDestroy() {
        ActivityTracer.onActivityDestroy(this)
        super.onDestroy()
    }

    override fun onPause() {
        ActivityTracer.onActivityPause(this)
        super.onPause()
    }

    override fun onResume() {
        ActivityTracer.onActivityResume(this)
        super.onResume()
    }

    override fun onStart() {
        ActivityTracer.onActivityStart(this)
        super.onStart()
    }

    override fun onStop() {
        ActivityTracer.onActivityStop(this)
        super.onStop()
        // This runs only when EnterTransitionCrashOptimizer holds a context and the API level is
        // 21 or higher. Any Throwable from the forced pre-draw is swallowed, so onStop still
        // completes.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    window.decorView.viewTreeObserver.dispatchOnPreDraw()
                } catch (e: Throwable) {
                }
            }
        }
    }

}
