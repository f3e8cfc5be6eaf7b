package com.bytedance.ruler.debug.ui.apiinvoke;

import java.util.ArrayList;

/** The API invocations offered by the API test screen; one row each. */
public final class ApiInvokeRegistry {
    private static final ArrayList<Object> ITEMS = new ArrayList<>();

    private ApiInvokeRegistry() {
    }

    public static ArrayList<Object> getItems() {
        return ITEMS;
    }
}
