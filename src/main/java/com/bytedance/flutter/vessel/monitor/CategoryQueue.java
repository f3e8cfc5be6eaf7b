package com.bytedance.flutter.vessel.monitor;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The monitor categories of the latest pages, at most capacity of them, oldest dropped first.
 */
public class CategoryQueue {
    private final int mCapacity;
    private final LinkedList<RouteCategory> mQueue = new LinkedList<>();

    public CategoryQueue(int capacity) {
        mCapacity = capacity;
    }

    public synchronized void addParams(RouteCategory category) {
        mQueue.addLast(category);
        while (mQueue.size() > mCapacity) {
            mQueue.removeFirst();
        }
    }

    /** The newest category queued for the page, or null. */
    public synchronized JSONObject getCategory(String pageName) {
        for (int i = mQueue.size() - 1; i >= 0; i--) {
            if (mQueue.get(i).pageName.equals(pageName)) {
                return mQueue.get(i).category;
            }
        }
        return null;
    }

    public static class RouteCategory {
        public final String pageName;
        public final JSONObject category;

        public RouteCategory(String pageName, JSONObject category) {
            this.pageName = pageName;
            this.category = category;
        }
    }
}
