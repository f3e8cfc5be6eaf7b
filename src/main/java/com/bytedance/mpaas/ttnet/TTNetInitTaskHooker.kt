/*
 * Hooks into TTNet initialization. Before it, one shared ChromiumAdapter instance is installed
 * into both the Cronet dependency manager and the app-provider manager, and a default TTNet
 * dependency is set. After it, debug builds on the local_test channel get an interceptor that
 * rewrites the environment headers of each request from BoeManager's current settings.
 */
package com.bytedance.mpaas.ttnet

import com.bytedance.retrofit2.client.Header
import com.bytedance.mpaas.app.AppFlags
import com.bytedance.retrofit2.client.ServiceClientBuilder
import android.text.TextUtils
import com.bytedance.mpaas.app.AppInfoProvider
import com.bytedance.mpaas.boe.BoeManager
import com.bytedance.ttnet.TTNetInit
import com.ss.android.init.tasks.TTNetInitTaskHook
import com.bytedance.ttnet.ChromiumAdapter
import com.bytedance.ttnet.DefaultITTNetDepend
import com.bytedance.news.common.service.manager.ServiceManager

class TTNetInitTaskHooker : TTNetInitTaskHook {
    override fun hook(): Boolean {
        return false
    }

    override fun before() {
        val adapter = ChromiumAdapter()
        org.chromium.CronetDependManager.getInstance().setAdapter(adapter)
        org.chromium.CronetAppProviderManager.getInstance().setAdapter(adapter)
        TTNetInit.setTTNetDepend(DefaultITTNetDepend())
    }

    override fun after() {
        // The let block runs only when AppFlags.debug is true, because && short-circuits, so
        // release builds never query AppInfoProvider here.
        if (AppFlags.debug && let {
                val channel = (ServiceManager.get(AppInfoProvider::class.java) as AppInfoProvider).channel
                channel.equals("local_test")
            }) {
            addEnvIntercepter()
        }
    }

    private fun addEnvIntercepter() {
        // BoeManager is read inside the lambda on every request, so an environment switch at
        // runtime takes effect on the next request without reinstalling the interceptor.
        ServiceClientBuilder.addInterceptor { chain ->
            var request = chain.request()
            val newHeadlist = mutableListOf<Header>().apply {
                // 添加旧的Header
                addAll(request.headers)
                // Drop any X-TT-ENV, X-USE-PPE and X-USE-BOE headers the caller already set, so
                // the request carries only the values chosen below and not duplicates.
                request.headers("X-TT-ENV")?.let { if (it.isNotEmpty()) removeAll(it) }
                request.headers("X-USE-PPE")?.let { if (it.isNotEmpty()) removeAll(it) }
                request.headers("X-USE-BOE")?.let { if (it.isNotEmpty()) removeAll(it) }
                // PPE is checked first, so when both PPE and BOE are on, only PPE headers are
                // added; with neither on, the three environment headers simply stay removed.
                if (BoeManager.isPpe()) {
                    val ppeEnv = BoeManager.getPpeEnv()
                    // An empty env name adds no X-TT-ENV, but the X-USE-PPE or X-USE-BOE flag is
                    // still sent.
                    if (!TextUtils.isEmpty(ppeEnv)) {
                        add(Header("X-TT-ENV", ppeEnv))
                    }
                    add(Header("X-USE-PPE", "1"))
                } else if (BoeManager.isBoe()) {
                    val boeEnv = BoeManager.getBoeEnv()
                    if (!TextUtils.isEmpty(boeEnv)) {
                        add(Header("X-TT-ENV", boeEnv))
                    }
                    add(Header("X-USE-BOE", "1"))
                }

                // Any nonzero value from getIsSinf adds both the get-svc and the x-schedule-vdc
                // header.
                if (BoeManager.getIsSinf() != 0) {
                    add(Header("get-svc", "1"))
                    add(Header("x-schedule-vdc", "sinfonline"))
                }
                // Unlike the environment headers, existing mock headers are not removed first, so
                // a request that already has one sends both.
                if (null != BoeManager.getFdMock()) {
                    add(Header("Rpc-Persist-Dyecp-Fd-Mock", BoeManager.getFdMock()))
                }
                if (null != BoeManager.getMockTag()) {
                    add(Header("Rpc-Persist-Mock-Tag", BoeManager.getMockTag()))
                }
            }
            request = request.newBuilder().headers(newHeadlist).build()
            chain.proceed(request)
        }
    }
}
