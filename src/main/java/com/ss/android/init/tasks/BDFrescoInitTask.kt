/*
 * Configures and starts the Fresco image pipeline at app start-up. run logs around init, which
 * builds a FrescoConfig with a request listener, an image listener and experiment flags. It then
 * installs the image monitor, the retry intervals and the storage write listener, and attaches a
 * multi-pipeline config built on the shared StorageManager before initializing. An optional hook
 * service sees the builder before build and is called after initialization.
 */
package com.ss.android.init.tasks

import com.bytedance.mpaas.app.AppContextHolder
import com.bytedance.fresco.Flags
import com.bytedance.mpaas.hook.HookRegistry
import com.bytedance.fresco.FrescoConfig
import com.bytedance.fresco.Initializer
import com.bytedance.fresco.ImageListener
import com.bytedance.fresco.RetryPolicy
import com.bytedance.fresco.ImageMonitor
import com.bytedance.fresco.RequestListener
import com.bytedance.common.utility.Logger
import com.bytedance.fresco.PipelineBuilder
import com.bytedance.lego.init.InitTask
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.fresco.StorageManager

class BDFrescoInitTask : InitTask() {

    private fun init() {
        val rootHook = ServiceManager.getService<BDFrescoInitTaskHook>(BDFrescoInitTaskHook::class.java)
        var set: HashSet<RequestListener>? = null
        set = HashSet()
        val loggingListener = RequestListener()
        set.add(loggingListener)
        var builder = FrescoConfig.newBuilder(AppContextHolder.sApplication)
            .setRequestListeners(set)
            .setImageListener(ImageListener())
            .setOptimizationEnabled(true)
            .experiment()
            .setDnsOptions(true, 0, Int.MAX_VALUE, true)
            .experiment()
            .setExperimentEnabled(true)
            .experiment()
            .setExtendedExperimentEnabled(true)

        Flags.setCurrent(Flags.DEFAULT)
        val requestConfig = FrescoConfig.getDefaultImageRequestConfig()
        requestConfig.setEnabled(true)
        //图片监控
        ImageMonitor.setMonitorListener(BDFrescoImageMonitorListener())

        //失败重试
        initFailRetry()
        // This is set on the same StorageManager singleton that the pipeline config below is
        // given.
        StorageManager.getInstance().setWriteListener(BDFrescoStorageListener())

        val defaultMultiPipelineConfig =
            PipelineBuilder
                .newBuilder(AppContextHolder.sApplication)
                .setStorageManager(StorageManager.getInstance())
                .build()

        builder.setMultiPipelineConfig(defaultMultiPipelineConfig)
        // Because the hook receives the builder before build() is called, its changes reach the
        // initialized config; after() runs only once initialization has returned, and the hook is
        // then unregistered.
        if (rootHook != null) rootHook.before(builder)
        Initializer.initialize(AppContextHolder.sApplication, builder.build())
        if (rootHook != null) rootHook.after()
        if (rootHook != null) HookRegistry.unregister(BDFrescoInitTaskHook::class.java.name)
    }


    /**
     * 图片请求失败重试策略
     */
    fun initFailRetry() {
        // Both lists hold three values: normal is 3000, 5000, 15000 and immediate is 5000, 10000,
        // 20000. They are passed to the retry policy in that order.
        val normal = mutableListOf<Int>().also {
            it.add(3 * 1000)
            it.add(5 * 1000)
            it.add(15 * 1000)
        }
        val immediate = mutableListOf<Int>().also {
            it.add(5 * 1000)
            it.add(10 * 1000)
            it.add(20 * 1000)
        }

        RetryPolicy.getInstance().setRetryIntervals(normal,immediate)
    }

    override fun run() {
        Logger.info("mPaaSInit", "BDFrescoInitTask start")
        init()
        Logger.info("mPaaSInit", "BDFrescoInitTask end")
    }
}
