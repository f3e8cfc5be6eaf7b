package com.bytedance.fresco;

/* Stand-in for the vendor image pipeline (a fork that Maven Central does not serve): keeps the config that init hands it and applies its URI transformer. */
public final class PipelineBuilder {
    private StorageManager storageManager;

    public static PipelineBuilder newBuilder(android.content.Context context) {
        return new PipelineBuilder();
    }

    public PipelineBuilder setStorageManager(StorageManager storageManager) {
        this.storageManager = storageManager;
        return this;
    }

    public MultiPipelineConfig build() {
        return new MultiPipelineConfig(storageManager);
    }
}
