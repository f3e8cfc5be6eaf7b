package com.bytedance.flutter.vessel.host.api;

import android.content.Context;

import java.util.Map;

/**
 * The host's router: opens a schema (or a package) and says whether it could.
 */
public interface IHostRouteService {
    boolean handleSchema(Context context, String schema, Map<String, Object> extras);
}
