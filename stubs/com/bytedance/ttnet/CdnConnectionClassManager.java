package com.bytedance.ttnet;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public final class CdnConnectionClassManager {
    private static final CdnConnectionClassManager INSTANCE = new CdnConnectionClassManager();

    public static CdnConnectionClassManager getInstance() {
        return INSTANCE;
    }

    /** No bandwidth sampling is done by this stand-in: -1 means unknown. */
    public double getBandwidth() {
        return -1;
    }
}
