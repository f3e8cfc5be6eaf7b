package com.bytedance.flutter.vessel.monitor;

import com.bytedance.flutter.vessel.monitor.detail.PageLaunchMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Copies a page's monitor category into an event's fields.
 */
public final class CategoryUtil {
    private CategoryUtil() {
    }

    public static void addCategoryToExtraLog(JSONObject target, String pageName) {
        JSONObject category = PageLaunchMonitor.getCategory(pageName);
        if (category == null || target == null) {
            return;
        }
        Iterator<String> keys = category.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, category.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }
}
