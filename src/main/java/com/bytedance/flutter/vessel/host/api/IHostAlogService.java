package com.bytedance.flutter.vessel.host.api;

/**
 * The host's persistent log.
 */
public interface IHostAlogService {
    void info(String tag, String msg);
}
