package com.bytedance.frameworks.baselib.network.http.util;

import java.io.Closeable;

/** Stand-in for the network stack's I/O helper. */
public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
