package com.bytedance.flutter.vessel.dynamic.download;

import androidx.annotation.MainThread;

/**
 * Receives error text and expects delivery on the main thread, which ErrorInfoNotifierProxy
 * arranges.
 */
public interface IErrorInfoNotifier {
    @MainThread
    void onErrorInfo(String errorInfo);
}
