package com.bytedance.mpaas.hook;

import com.bytedance.mpaas.applog.IBdtrackerService;
import com.bytedance.news.common.service.manager.ServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The start-up hooks' usage record: a task unregisters its hook once it has used it (so the hook
 * runs for that single start), a hook that is only consulted is recorded, and ModuleHookUploadTask
 * uploads the record as one event-log event.
 */
public final class HookRegistry {
    public static final String EVENT = "mpaas_module_hook_usage";
    private static final Set<String> used = new LinkedHashSet<>();

    private HookRegistry() {
    }

    /** Records the hook interface as used and drops its service, so later lookups find none. */
    public static void unregister(String hookName) {
        record(hookName);
        try {
            ServiceManager.unregisterService(Class.forName(hookName));
        } catch (ClassNotFoundException ignored) {
            // a name with no class has no service to drop
        }
    }

    public static synchronized void record(String hookName) {
        used.add(hookName);
    }

    public static synchronized Set<String> getUsedHooks() {
        return new LinkedHashSet<>(used);
    }

    /** Sends the record through the event log and clears it; nothing is sent when it is empty. */
    public static void upload() {
        Set<String> hooks;
        synchronized (HookRegistry.class) {
            if (used.isEmpty()) {
                return;
            }
            hooks = new LinkedHashSet<>(used);
            used.clear();
        }
        IBdtrackerService tracker = ServiceManager.getService(IBdtrackerService.class);
        if (tracker == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("hooks", new JSONArray(hooks));
        } catch (Exception ignored) {
            // put with a JSONArray value does not fail
        }
        tracker.onEventV3(EVENT, params);
    }
}
