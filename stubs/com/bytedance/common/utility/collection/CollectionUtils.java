package com.bytedance.common.utility.collection;

import java.util.Collection;

/** Stand-in for the vendor utility library's collection helper. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
