package com.bytedance.flutter.vessel.host.api.monitor;

import java.util.Map;

/**
 * The host's event tracker.
 */
public interface IHostTrackService {
    void sendEventV3(String event, Map<String, Object> params);
}
