package com.bytedance.ttnet;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public final class ConnectionClassManager {
    private static final ConnectionClassManager INSTANCE = new ConnectionClassManager();

    public static ConnectionClassManager getInstance() {
        return INSTANCE;
    }

    /** No bandwidth sampling is done by this stand-in: -1 means unknown. */
    public double getBandwidth() {
        return -1;
    }
}
