package com.umeng.mc.p;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the vendor SDK's background executor (mangled name kept): one worker thread. */
public final class c_2 {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "umeng-worker");
        t.setDaemon(true);
        return t;
    });

    public static void a(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
