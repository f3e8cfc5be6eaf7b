/*
 * Declares the image operations a host exposes: loading by URL at a given width, height and scale
 * with a trace string, releasing by URL, and JSON-parameterised fetch, cancel, cache, scale and
 * frame requests. Every method except release reports back through a Calls.RCallBack typed to Map.
 */
package com.bytedance.flutter.vessel.host.api;

import com.bytedance.transbridgefluimpl.util.Calls;
import com.google.gson.JsonObject;

import java.util.Map;

public interface IHostImageService {
    void load(String url, int width, int height, float scale, Calls.RCallBack<Map> callBack, String traceLog);

    void release(String url);

    void cancelImage(JsonObject params, Calls.RCallBack<Map> callBack);

    void fetchImage(JsonObject params, Calls.RCallBack<Map> callBack);

    void fetchDrawable(JsonObject params, Calls.RCallBack<Map> callBack);

    void clearDiskCache(JsonObject params, Calls.RCallBack<Map> callBack);

    void getDiskCacheSize(JsonObject params, Calls.RCallBack<Map> callBack);

    void loadEncodeByNative(JsonObject params, Calls.RCallBack<Map> callBack);

    void getScale(JsonObject params, Calls.RCallBack<Map> callBack);

    void getFrame(Object params, int playCount, Calls.RCallBack<Map> callBack);
}
