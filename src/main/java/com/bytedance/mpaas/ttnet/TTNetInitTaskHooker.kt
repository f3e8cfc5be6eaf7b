package com.bytedance.mpaas.ttnet

import Q9.HttpHeader
import X7.BuildConfig
import Xb.ServiceClientBuilder
import android.text.TextUtils
import com.bytedance.mpaas.app.AppInfoProvider
import com.bytedance.mpaas.boe.BoeManager
import com.bytedance.ttnet.TTNetInit
import com.ss.android.init.tasks.TTNetInitTaskHook
import i8.ChromiumAdapter
import i8.DefaultITTNetDepend
import l8.ServiceManager

/**
 * Returning false from hook() is the only behaviour here; the actual setup is done in before() and
 * after().
 */
class TTNetInitTaskHooker : TTNetInitTaskHook {
    override fun hook(): Boolean {
        return false
    }

    override fun before() {
        // The same adapter instance is registered with both chromium entry points.
        val adapter = ChromiumAdapter()
        org.chromium.d.a().setAdapter(adapter)
        org.chromium.c_2.P().o0(adapter)
        TTNetInit.setTTNetDepend(DefaultITTNetDepend())
    }

    override fun after() {
        // The && short-circuits, so the channel is looked up only in debug builds. The cast throws
        // if ServiceManager returns null.
        if (BuildConfig.DEBUG && let {
                val channel = (ServiceManager.get(AppInfoProvider::class.java) as AppInfoProvider).channel
                channel.equals("local_test")
            }) {
            addEnvIntercepter()
        }
    }

    private fun addEnvIntercepter() {
        ServiceClientBuilder.addInterceptor { chain ->
            var request = chain.request()
            val newHeadlist = mutableListOf<HttpHeader>().apply {
                // 添加旧的Header
                addAll(request.headers)
                // Env headers already on the request are dropped first, so the values chosen below
                // are never sent twice.
                request.headers("X-TT-ENV")?.let { if (it.isNotEmpty()) removeAll(it) }
                request.headers("X-USE-PPE")?.let { if (it.isNotEmpty()) removeAll(it) }
                request.headers("X-USE-BOE")?.let { if (it.isNotEmpty()) removeAll(it) }
                // PPE takes precedence when both PPE and BOE report true. X-TT-ENV is added only
                // for a non-empty env name, but the X-USE flag is always added.
                if (BoeManager.isPpe()) {
                    val ppeEnv = BoeManager.getPpeEnv()
                    if (!TextUtils.isEmpty(ppeEnv)) {
                        add(HttpHeader("X-TT-ENV", ppeEnv))
                    }
                    add(HttpHeader("X-USE-PPE", "1"))
                } else if (BoeManager.isBoe()) {
                    val boeEnv = BoeManager.getBoeEnv()
                    if (!TextUtils.isEmpty(boeEnv)) {
                        add(HttpHeader("X-TT-ENV", boeEnv))
                    }
                    add(HttpHeader("X-USE-BOE", "1"))
                }

                // Any nonzero value turns on both sinf headers.
                if (BoeManager.getIsSinf() != 0) {
                    add(HttpHeader("get-svc", "1"))
                    add(HttpHeader("x-schedule-vdc", "sinfonline"))
                }
                if (null != BoeManager.getFdMock()) {
                    add(HttpHeader("Rpc-Persist-Dyecp-Fd-Mock", BoeManager.getFdMock()))
                }
                if (null != BoeManager.getMockTag()) {
                    add(HttpHeader("Rpc-Persist-Mock-Tag", BoeManager.getMockTag()))
                }
            }
            request = request.newBuilder().b(newHeadlist).a()
            // The rebuilt request is passed on, not the original.
            chain.proceed(request)
        }
    }
}
