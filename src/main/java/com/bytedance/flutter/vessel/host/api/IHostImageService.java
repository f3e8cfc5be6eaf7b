package com.bytedance.flutter.vessel.host.api;

import com.bytedance.transbridgefluimpl.util.Calls;
import com.google.gson.k_2;

import java.util.Map;

/**
 * Every operation reports its result through the callback rather than a return value, so
 * implementations may answer asynchronously.
 */
public interface IHostImageService {
    void load(String url, int width, int height, float scale, Calls.RCallBack<Map> callBack, String traceLog);

    void release(String url);

    void cancelImage(k_2 params, Calls.RCallBack<Map> callBack);

    void fetchImage(k_2 params, Calls.RCallBack<Map> callBack);

    void fetchDrawable(k_2 params, Calls.RCallBack<Map> callBack);

    void clearDiskCache(k_2 params, Calls.RCallBack<Map> callBack);

    void getDiskCacheSize(k_2 params, Calls.RCallBack<Map> callBack);

    void loadEncodeByNative(k_2 params, Calls.RCallBack<Map> callBack);

    void getScale(k_2 params, Calls.RCallBack<Map> callBack);

    /**
     * Unlike the other calls, params here is an untyped Object, passed together with playCount.
     */
    void getFrame(Object params, int playCount, Calls.RCallBack<Map> callBack);
}
