package com.bytedance.flutter.vessel.dynamic.log;

/**
 * A logger the host can give the dynamic pipeline.
 */
public interface IDynamicLogger {
    void v(String tag, String msg, Throwable tr);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg, Throwable tr);

    void w(String tag, String msg, Throwable tr);

    void e(String tag, String msg, Throwable tr);
}
