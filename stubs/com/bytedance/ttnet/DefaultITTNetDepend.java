package com.bytedance.ttnet;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public class DefaultITTNetDepend implements ITTNetDepend {
    /** No Cronet plugin exists here: requests go through okhttp3. */
    @Override
    public boolean isCronetPluginInstalled() {
        return false;
    }
}
