package org.chromium;

/* Stand-in for a Cronet adapter slot of the vendor network stack; Cronet itself is not used. */
public final class CronetAppProviderManager {
    private static final CronetAppProviderManager INSTANCE = new CronetAppProviderManager();
    private Object adapter;

    public static CronetAppProviderManager getInstance() {
        return INSTANCE;
    }

    public void setAdapter(Object adapter) {
        this.adapter = adapter;
    }

    public Object getAdapter() {
        return adapter;
    }
}
