/*
 * Shows a full-screen WebView page picked by an integer type, and passes activity results to that
 * page as JavaScript events. newInstance picks the URL. onCreateView saves it to the arguments
 * under "bundle_url", places the top bar, sets up the WebView, registers the JS bridge and loads
 * the page. onActivityResult acts only on the recording-list URL and finds the WebView through
 * rootView, so it does nothing before onCreateView has run. The two event names are stored in the
 * companion, so every instance shares them.
 */
package com.ss.android.fastconfig

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.bytedance.common.utility.Logger
import com.bytedance.sdk.bridge.js.JsBridgeRegistry
import com.bytedance.writer_assistant_flutter.R
import com.ss.android.fastconfig.util.ScreenUtils
import webview.WebViewSecurity

/**
 * 快速体验页面
 */
class FastConfigFragment : Fragment() {
    companion object {
        /**
         * 页面地址：1 快速体验引导页
         * 页面地址：2 批量体验列表页
         * 页面地址：3 录题列表页
         */
        @JvmStatic
        fun newInstance(type: Int): Fragment {
            // A type other than 1, 2 or 3 leaves url null, so onCreateView falls back to the
            // "bundle_url" argument and loads nothing if that is missing too.
            val fragment =  FastConfigFragment()
            if(type == 1 ){
                fragment.url = "https://api.service.example/gf/demand_experience?test=2#hide_bar=1&hide_status_bar=1&bounce_disable=1"
            }else if(type == 2){
                fragment.url = "https://api.service.example/gf/demand_experience/libraPage/"
            }else if(type == 3){
                fragment.url = "https://i.service.example/gf/demand_experience/lrList/"
            }
            return fragment
        }

        //Event for 刷新拍照录题列表
        private var refreshEventName = "saitama-lr-records-refresh"
        /**
         * The name is stored in the companion, so it changes for all instances and applies to
         * every event dispatched after this call.
         */
        @JvmStatic
        fun setRefreshEventName(eventName:String){
            refreshEventName = eventName
        }

        //Event for 删除拍照录题视频记录
        private var deleteEventName = "saitama-lr-records-delete"
        @JvmStatic
        fun setDeleteEventName(eventName:String){
            deleteEventName = eventName
        }
    }

    /**
     * Set by newInstance before the fragment is attached; onCreateView copies it into the
     * arguments so it survives recreation, when this field starts out null again.
     */
    private var url: String? = null
    /**
     * Created once per fragment instance and registered again with the lifecycle each time
     * onCreateView runs.
     */
    private var bridgeModule: AppEnvBridgeModule? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results become page events only while the recording-list page is shown, and the check is
        // an exact string match against type 3's URL.
        if ("https://i.service.example/gf/demand_experience/lrList/" == url) {
            if (data == null) {
                return
            }
            // Request code 100 carries refreshed records and 101 a deleted video; any other code
            // is ignored.
            if (requestCode == 100) {
                if (resultCode == Activity.RESULT_OK) {
                    val featureId = data.getStringExtra("feature_lr_id")
                    val records = data.getStringArrayListExtra("records")
                    // Joins the raw record strings with commas into an array literal, so
                    // ["{a}","{b}"] gives "[{a},{b}]"; each record is inserted as it is, so it
                    // must already be valid JavaScript.
                    var result = "["
                    for (i in records.indices) {
                        if (i != 0) {
                            result += ","
                        }
                        result += records[i]
                    }
                    result += "]"
                    val sql =
                        "javascript:window.dispatchEvent(new CustomEvent(\"${refreshEventName}\", {detail: {lr_id: \"$featureId\", records: $result}}))"
                    // If the view has not been created yet, rootView is null and the event is
                    // dropped without error.
                    val root = rootView
                    val webView = root?.findViewById<WebView>(R.id.webView)
                    webView?.loadUrl(sql)
                }

            } else if (requestCode == 101) {
                if (resultCode == Activity.RESULT_OK) {
                    val featureId = data.getStringExtra("feature_lr_id")
                    val videoUrl = data.getStringExtra("video_url")
                    val sql =
                        "javascript:window.dispatchEvent(new CustomEvent(\"${deleteEventName}\", {detail: {lr_id: \"$featureId\", url: \"$videoUrl\"}}))"
                    val root = rootView
                    val webView = root?.findViewById<WebView>(R.id.webView)
                    webView?.loadUrl(sql)
                }
            }
        }
    }

    /**
     * Kept so that onActivityResult can reach the WebView after the view exists.
     */
    private var rootView: View? = null
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        var arguments = this.arguments;
        if (arguments == null) {
            arguments = Bundle()
            this.arguments = arguments;
        }
        // A url passed through newInstance wins; otherwise the one saved by an earlier instance is
        // restored, then written back so the bundle always holds the current value.
        if (url == null) url = arguments.getString("bundle_url")
        arguments.putString("bundle_url", url)
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val root = inflater.inflate(R.layout.fragment_lab_fast_config_layout, container, false) as ViewGroup
        rootView = root
        val topBar = root.findViewById<View>(R.id.top_bar)
        val close = root.findViewById<View>(R.id.close)
        close.setOnClickListener(CloseClickListener(this))
        val layoutParams = topBar.layoutParams
        val marginLayoutParams = layoutParams as RelativeLayout.LayoutParams
        // 配置 id 为 13 时顶栏放在状态栏下方
        val config = FastConfigManager.getInstance().config()
        val isRecordHabit = if (config != null) {
            (config.b() == 13)
        } else {
            false
        }
        // Example: with a 24px status bar and 15dp at density 2 (30px), the top margin becomes
        // 54px and replaces the layout's margin; otherwise 30px is added to the existing top
        // margin.
        val topMarginPx = if (isRecordHabit) {
            (ScreenUtils.getStatusBarHeight(context) + ScreenUtils.dpToPx(context, 15f)).toInt()
        } else {
            marginLayoutParams.topMargin + ScreenUtils.dpToPx(context, 15f).toInt()
        }
        marginLayoutParams.setMargins(
            marginLayoutParams.leftMargin,
            topMarginPx,
            marginLayoutParams.rightMargin,
            marginLayoutParams.bottomMargin
        )
        val webView = root.findViewById<WebView>(R.id.webView)
        val settings = webView.settings
        settings.defaultTextEncodingName = "utf-8"
        // The fully transparent background lets the layout behind the WebView show wherever the
        // page draws nothing.
        webView.setBackgroundColor(Color.argb(0,0,0,0))

        //开启 WebView 调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        //允许 DOM Storage
        webView.settings.domStorageEnabled = true
        //设置缓存大小
        webView.settings.setAppCacheMaxSize(8L * 1024 * 1024)
        //设置缓存路径
        val pathCache = this.context!!.applicationContext.cacheDir.absolutePath
        webView.settings.setAppCachePath(pathCache)
        //设置 允许访问文件数据
        webView.settings.allowFileAccess = true
        webView.settings.setAppCacheEnabled(true)
        webView.settings.javaScriptEnabled = true


        val mWebViewClient = FastConfigWebViewClient(this)
        Logger.i("WebViewAop", "WebView Proxy setWebViewClient")
        webView.settings.savePassword = false
        WebViewSecurity.secure(webView)
        webView.webViewClient = mWebViewClient
        webView.webChromeClient = WebChromeClient()
        // The view and the bridge module are registered before loadUrl, so the bridge is in place
        // when the page's scripts first run.
        JsBridgeRegistry.registerWebView(webView!!,lifecycle)
        // Reusing the module keeps the same instance when the view is created again for this
        // fragment.
        if(bridgeModule == null){
            Logger.log("FastConfigFragment"," register AppEnvBridgeModuleImpl js bridge")
            bridgeModule = AppEnvBridgeModule()
        }
        JsBridgeRegistry.registerModule(bridgeModule!!,lifecycle)

        // With no URL the WebView stays blank, but the close button and the bridge are still set
        // up.
        if(url != null){
            webView.loadUrl(url as String)
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
