/*
 * Groups related Android permissions into fixed two-element lists for location, storage, calendar
 * and contacts. It also keeps one list of all four groups, and all of them are exposed through
 * getters on the singleton INSTANCE.
 */
package com.bytedance.timon.permission_keeper.utils;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class PermissionGroup {

    public static final PermissionGroup INSTANCE = new PermissionGroup();

    /**
     * The Java array is passed as listOf's vararg, giving a fixed-size list of exactly these two
     * names in this order.
     */
    private static final List<String> locationGroup = CollectionsKt.listOf(
        new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
        }
    );

    /**
     * Write comes before read here, the same order as in the calendar and contact groups.
     */
    private static final List<String> storageGroup = CollectionsKt.listOf(
        new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
        }
    );

    private static final List<String> calendarGroup = CollectionsKt.listOf(
        new String[]{"android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR"}
    );

    private static final List<String> contactGroup = CollectionsKt.listOf(
        new String[]{"android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS"}
    );

    /**
     * Holds the same list objects as the fields above, not copies, so getGroups().get(0) is
     * identical to getLocationGroup(). The order is location, storage, calendar, contacts, so
     * index 3 is the contact group.
     */
    private static final List<List<String>> groups = CollectionsKt.listOf(
            locationGroup, storageGroup, calendarGroup, contactGroup
    );

    public final List<String> getCalendarGroup() {
        return calendarGroup;
    }

    public final List<String> getContactGroup() {
        return contactGroup;
    }

    public final List<List<String>> getGroups() {
        return groups;
    }

    public final List<String> getLocationGroup() {
        return locationGroup;
    }

    public final List<String> getStorageGroup() {
        return storageGroup;
    }

    /**
     * Private so that INSTANCE stays the only instance made outside this class.
     */
    private PermissionGroup() {
    }
}
