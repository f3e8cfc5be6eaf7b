package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public interface ImageMonitorListener {
    void imageNetCallBack(long requestStart, long requestEnd, String url, NetResult result, Throwable e,
                          org.json.JSONObject extras);

    void onImageLoaded(boolean isSingleImageRequest, String imageType, org.json.JSONObject extras);
}
