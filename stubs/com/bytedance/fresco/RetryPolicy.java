package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public final class RetryPolicy {
    private static final RetryPolicy INSTANCE = new RetryPolicy();
    private java.util.List<Integer> normal = new java.util.ArrayList<>();
    private java.util.List<Integer> immediate = new java.util.ArrayList<>();

    public static RetryPolicy getInstance() {
        return INSTANCE;
    }

    public synchronized void setRetryIntervals(java.util.List<Integer> normal, java.util.List<Integer> immediate) {
        this.normal = new java.util.ArrayList<>(normal);
        this.immediate = new java.util.ArrayList<>(immediate);
    }

    /** The wait in ms before the given retry (0-based); -1 once the intervals are used up. */
    public synchronized int getRetryInterval(int attempt, boolean isImmediate) {
        java.util.List<Integer> list = isImmediate ? immediate : normal;
        return attempt < list.size() ? list.get(attempt) : -1;
    }
}
