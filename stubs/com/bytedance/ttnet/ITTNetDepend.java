package com.bytedance.ttnet;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public interface ITTNetDepend {
    boolean isCronetPluginInstalled();
}
