/*
 * Contract for the collaborators the host supplies to the dynamic bundle flow, together with a
 * per-bundle callback interface.
 */
package com.bytedance.flutter.vessel.dynamic;

import android.app.Application;

import com.bytedance.flutter.vessel.dynamic.download.IDynamicDownloader;
import com.bytedance.flutter.vessel.dynamic.network.IDynamicHttpClient;

import java.util.concurrent.Executor;

public interface IDynamicAdapter {
    /**
     * @return a valid application instance;
     */
    Application getApplication();

    /**
     * 设置自定义的单线程Executor
     * 如果用户不显示的调用，内部会创建一个Executor
     */
    void setSingleThreadWorkerExecutor(Executor executor);

    /**
     * BaseDynamicAdapter returns a lazily created single-thread executor when none was set.
     */
    Executor getWorkerExecutor();

    IDynamicHttpClient getHttpClient();

    IDynamicDownloader getDynamicDownloader();

    /**
     * The listener's type parameter is raw here, so the event type E is not checked at this
     * boundary.
     */
    void setDynamicListener(IDynamicListener e);

    IDynamicListener getDynamicListener();

    /**
     * 监听具体某个bundle的下载/安装过程;
     */
    public interface IDynamicListener<E> {
        /**
         * 某个bundle的下载、安装成功
         */
        void onBundleInstallSuccess(E bundleDownloadAndInstallWrapper);

        /**
         * 某个bundle的下载、安装失败
         */
        void onBundleInstallFail(E bundleDownloadAndInstallWrapper);
    }
}
