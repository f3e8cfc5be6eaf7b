package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public final class StorageMonitor {
    private static final StorageMonitor INSTANCE = new StorageMonitor();
    private final java.util.List<WriteInfo> failures = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final java.util.List<WriteInfo> successes = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static StorageMonitor getInstance() {
        return INSTANCE;
    }

    /** The monitor side of disk writes: it counts each outcome. */
    public StorageManager.Listener getWriteListener() {
        return new StorageManager.Listener() {
            @Override
            public void onWriteException(WriteInfo info) {
                failures.add(info);
            }

            @Override
            public void onWriteSuccess(WriteInfo info) {
                successes.add(info);
            }
        };
    }

    public int getFailureCount() {
        return failures.size();
    }

    public int getSuccessCount() {
        return successes.size();
    }
}
