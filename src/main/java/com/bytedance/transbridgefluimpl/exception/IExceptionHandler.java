package com.bytedance.transbridgefluimpl.exception;

public interface IExceptionHandler {
    void handleException(Throwable throwable);
}
