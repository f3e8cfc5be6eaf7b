/*
 * Holds the collaborators a dynamic bundle flow needs and supplies a default for most of them on
 * first request: a single-thread executor, a DefaultDynamicHttpClient, a DefaultDynamicDownloader,
 * a DefaultDynamicReporter and a no-op listener. Setters only store a reference. Each getter
 * creates its default only while the field is still null, and that default stays until a setter
 * replaces it. The logger has no default, and the error notifier is reached through a lazily built
 * proxy.
 */
package com.bytedance.flutter.vessel.dynamic;

import android.app.Application;

import com.bytedance.flutter.vessel.dynamic.download.DefaultDynamicDownloader;
import com.bytedance.flutter.vessel.dynamic.download.ErrorInfoNotifierProxy;
import com.bytedance.flutter.vessel.dynamic.download.IDynamicDownloader;
import com.bytedance.flutter.vessel.dynamic.download.IErrorInfoNotifier;
import com.bytedance.flutter.vessel.dynamic.log.IDynamicLogger;
import com.bytedance.flutter.vessel.dynamic.network.DefaultDynamicHttpClient;
import com.bytedance.flutter.vessel.dynamic.network.IDynamicHttpClient;
import com.bytedance.flutter.vessel.dynamic.reporter.DefaultDynamicReporter;
import com.bytedance.flutter.vessel.dynamic.reporter.IDynamicReporter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BaseDynamicAdapter<E> implements IDynamicAdapter {
    private Application mApplication;
    private Executor mExecutor;
    private IDynamicHttpClient mHttpClient;
    private IDynamicReporter mReporter;
    private IDynamicLogger mLogger;
    private IDynamicDownloader mDynamicDownloader;
    private IDynamicAdapter.IDynamicListener<E> mDynamicListener;
    private IErrorInfoNotifier mErrorInfoNotifier;
    private ErrorInfoNotifierProxy mErrorInfoNotifierProxy;

    public IErrorInfoNotifier getErrorInfoNotifier() {
        // The proxy is created once and wraps whatever notifier is set at that moment. A notifier
        // set after the first call is not handed to this proxy, so setErrorInfoNotifier must come
        // first.
        if (mErrorInfoNotifierProxy == null) {
            mErrorInfoNotifierProxy = new ErrorInfoNotifierProxy(mErrorInfoNotifier);
        }
        return mErrorInfoNotifierProxy;
    }

    public void setErrorInfoNotifier(IErrorInfoNotifier errorInfoNotify) {
        this.mErrorInfoNotifier = errorInfoNotify;
    }

    public BaseDynamicAdapter(Application application) {
        this.mApplication = application;
    }

    @Override
    public Application getApplication() {
        return this.mApplication;
    }

    @Override
    public void setSingleThreadWorkerExecutor(Executor executor) {
        this.mExecutor = executor;
    }

    @Override
    public Executor getWorkerExecutor() {
        // Falls back to Executors.newSingleThreadExecutor, which keeps the single-thread contract
        // the setter's name implies. The created executor is cached and returned on every later
        // call.
        if (this.mExecutor == null) {
            this.mExecutor = Executors.newSingleThreadExecutor();
        }
        return this.mExecutor;
    }

    /**
     * True once an executor has been set or lazily created by getWorkerExecutor, so callers can
     * check without triggering creation.
     */
    public boolean isExecutorInit() {
        return this.mExecutor != null;
    }

    public void setExternalLogger(IDynamicLogger logger) {
        this.mLogger = logger;
    }

    /**
     * Unlike the other getters there is no default here, so this returns null until
     * setExternalLogger is called.
     */
    public IDynamicLogger getExternalLogger() {
        return this.mLogger;
    }

    public void setExternalReporter(IDynamicReporter reporter) {
        this.mReporter = reporter;
    }

    public IDynamicReporter getExternalReporter() {
        if (this.mReporter == null) {
            this.mReporter = new DefaultDynamicReporter();
        }
        return this.mReporter;
    }

    public void setHttpClient(IDynamicHttpClient httpClient) {
        this.mHttpClient = httpClient;
    }

    @Override
    public IDynamicHttpClient getHttpClient() {
        if (this.mHttpClient == null) {
            this.mHttpClient = new DefaultDynamicHttpClient();
        }
        return this.mHttpClient;
    }

    public void setDynamicDownloader(IDynamicDownloader downloader) {
        this.mDynamicDownloader = downloader;
    }

    @Override
    public IDynamicDownloader getDynamicDownloader() {
        if (this.mDynamicDownloader == null) {
            this.mDynamicDownloader = new DefaultDynamicDownloader();
        }
        return this.mDynamicDownloader;
    }

    @Override
    public void setDynamicListener(IDynamicListener listener) {
        this.mDynamicListener = listener;
    }

    @Override
    public IDynamicListener getDynamicListener() {
        // A null listener, including one reset with setDynamicListener(null), is replaced by one
        // whose callbacks ignore the event, so callers can notify without a null check.
        if (this.mDynamicListener == null) {
            this.mDynamicListener = new IDynamicListener<E>() {
                @Override
                public void onBundleInstallSuccess(E e) {
                    // do nothing
                }

                @Override
                public void onBundleInstallFail(E e) {
                    // do nothing
                }
            };
        }
        return this.mDynamicListener;
    }
}
