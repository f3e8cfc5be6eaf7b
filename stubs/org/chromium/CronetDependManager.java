package org.chromium;

/* Stand-in for a Cronet adapter slot of the vendor network stack; Cronet itself is not used. */
public final class CronetDependManager {
    private static final CronetDependManager INSTANCE = new CronetDependManager();
    private Object adapter;

    public static CronetDependManager getInstance() {
        return INSTANCE;
    }

    public void setAdapter(Object adapter) {
        this.adapter = adapter;
    }

    public Object getAdapter() {
        return adapter;
    }
}
