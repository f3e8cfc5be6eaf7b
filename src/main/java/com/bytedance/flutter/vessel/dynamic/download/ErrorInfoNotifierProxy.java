/*
 * Wraps an IErrorInfoNotifier so that its @MainThread onErrorInfo runs on the main thread. Calls
 * already on the main looper go straight through, and any others are posted to a main-looper
 * Handler and delivered later.
 */
package com.bytedance.flutter.vessel.dynamic.download;

import android.os.Handler;
import android.os.Looper;

public class ErrorInfoNotifierProxy implements IErrorInfoNotifier {

    private IErrorInfoNotifier mErrorInfoNotifier;
    /**
     * The Handler is bound to the main looper no matter which thread builds the proxy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ErrorInfoNotifierProxy(IErrorInfoNotifier errorInfoNotifier) {
        this.mErrorInfoNotifier = errorInfoNotifier;
    }

    @Override
    public void onErrorInfo(final String errorInfo) {
        // With a null wrapped notifier, error text is silently dropped.
        if (mErrorInfoNotifier != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mErrorInfoNotifier.onErrorInfo(errorInfo);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorInfoNotifier.onErrorInfo(errorInfo);
                    }
                });
            }
        }
    }
}
