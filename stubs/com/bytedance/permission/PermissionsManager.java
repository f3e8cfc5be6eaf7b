package com.bytedance.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor permission helper: a screen's permission results reach every listener
 * waiting for them.
 */
public final class PermissionsManager {
    public interface Listener {
        void onResult(Activity activity, String permission, boolean granted);
    }

    private static final PermissionsManager INSTANCE = new PermissionsManager();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            for (Listener listener : listeners) {
                listener.onResult(activity, permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    public void dispatch(Activity activity, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(activity, permissions, grantResults);
    }
}
