/*
 * Mirrors the app's activity back stack, both native and Flutter screens, grouped by Android task,
 * and sends it to Flutter through RouteAppPlugin. setup registers lifecycle callbacks: a created
 * activity becomes an Entry held in the global activityStack, in activityToEntry and in its task's
 * TaskStack, and a finishing activity is removed on pause, stop or destroy. The entry id survives
 * recreation through the saved-instance bundle, so a recreated activity rebinds to its old entry.
 * postUpdates sends one task's list once a plugin with a ready route channel is attached;
 * attachActivityPluginRegistry and tryPostActivityHistory cover the first sync.
 * finishNativeActivity finishes an activity by id, or queues the id until that activity is
 * recreated.
 */
package com.bytedance.flutter.vessel.route;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.flutter.vessel.host.VesselServiceRegistry;
import com.bytedance.flutter.vessel.host.api.IHostAlogService;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityStackSyncer {
    /**
     * Equality and hash use only id, so contains and remove on the stacks match an entry by id
     * whatever its route fields or activity hold.
     */
    public static class Entry {
        public final String id;
        public boolean ignore;
        public String routeName;
        public Map<String, Object> routeArguments;
        public final boolean isFlutter;
        /**
         * Weak so a tracked entry does not keep its activity alive; onActivityCreated points it at
         * the new instance after recreation.
         */
        WeakReference<Activity> activity;

        public Entry(String id, boolean isFlutter) {
            this.id = id;
            this.isFlutter = isFlutter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if ((o == null) || (getClass() != o.getClass()))
                return false;
            Entry entry = (Entry) o;
            return id.equals(entry.id);
        }

        public Activity getActivity() {
            return (activity != null) ? activity.get() : null;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        /**
         * Builds the map sent to Flutter; ignore and the activity reference are left out.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            map.put("isFlutter", isFlutter);
            map.put("routeName", routeName);
            map.put("routeArguments", routeArguments);
            return map;
        }

        @Override
        public String toString() {
            return "ActivityEntry: " + (isFlutter ? "flutter" : "native") + ", " + id + ", " + routeName + ", "
                    + routeArguments;
        }
    }

    /**
     * Entries of one Android task in push order, keyed by the string from getStackIdFromActivity.
     */
    public static class TaskStack {
        final String id;
        public final List<Entry> activityStack = new LinkedList<>();

        public TaskStack(String id) {
            this.id = id;
        }
    }

    private static final String EXTRA_ENTRY_ID = "__activity_stack_entry_id";
    /**
     * Set by enableMultiStack; the task whose id equals this value is reported as "_main".
     */
    private static int mainStackTaskId;
    static boolean isMultiStackEnabled;

    private final Map<String, TaskStack> taskStack = new HashMap<>();
    /**
     * All tracked entries across every task, used for the duplicate check when pushing and for id
     * lookup on recreation.
     */
    private final List<Entry> activityStack = new LinkedList<>();
    private final Map<Activity, Entry> activityToEntry = new HashMap<>();
    /**
     * Ids whose finish was requested while no live activity was bound to them; onActivityCreated
     * finishes them when they come back.
     */
    private final Set<String> entriesToFinish = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EntryParser entryParser;
    private boolean isEnabled;
    /**
     * Becomes true after the first postUpdates that reaches the plugin; from then on
     * tryPostActivityHistory does nothing.
     */
    private boolean hasStackEverSynced;
    private RouteAppPlugin routePlugin;
    private String topStackId;

    /**
     * The id is the local class name plus the instance hash, for example "MainActivity_12345". A
     * recreated instance gets a different hash and so a different id, which is why
     * onActivityCreated first looks up the id saved in the bundle.
     */
    private static Entry createEntryFromActivity(@NonNull Activity activity) {
        String routeName = activity.getLocalClassName();
        String id = routeName + "_" + activity.hashCode();
        Entry entry = new Entry(id, false);
        entry.routeName = routeName;
        entry.activity = new WeakReference<>(activity);
        return entry;
    }

    public static void enableMultiStack(@NonNull Activity mainFlutterActivity) {
        mainStackTaskId = mainFlutterActivity.getTaskId();
        isMultiStackEnabled = true;
    }

    /**
     * Linear scan of the global list; a null id or an unknown id gives null.
     */
    private Entry findEntryById(String id) {
        if (id == null)
            return null;
        for (Entry entry : activityStack) {
            if (id.equals(entry.id)) {
                return entry;
            }
        }
        return null;
    }

    @Nullable
    private List<Entry> getActivitiesOfStackOfActivity(Activity activity) {
        TaskStack stack = findStackOfActivity(activity);
        if (stack != null) {
            return stack.activityStack;
        } else {
            return null;
        }
    }

    public static ActivityStackSyncer getInstance() {
        return Singleton.instance;
    }

    /**
     * A task id equal to mainStackTaskId gives "_main"; any other, such as 42, gives "42".
     */
    public static String getStackIdFromActivity(@NonNull Activity activity) {
        int taskId = activity.getTaskId();
        if (taskId == mainStackTaskId) {
            return "_main";
        }
        return Integer.toString(taskId);
    }

    /**
     * Messages are dropped when no IHostAlogService is registered.
     */
    private static void logInfo(String message) {
        IHostAlogService logService = VesselServiceRegistry.getService(IHostAlogService.class);
        if (logService != null) {
            logService.info("ActivityStackSyncer", message);
        }
    }

    /**
     * Sends only the stack of the given activity's task. If that task has no TaskStack, an empty
     * list is sent instead. Nothing is sent, and hasStackEverSynced stays unchanged, until a
     * plugin exists and reports its route channel ready.
     */
    private void postUpdates(Activity activity) {
        boolean isReady = (routePlugin != null) && routePlugin.isRouteChannelReady();
        logInfo("postUpdates(): " + routePlugin + "(" + (isReady ? "ready" : "not ready") + "), "
                + activity);
        if (!isReady) {
            return;
        }

        String stackId = getStackIdFromActivity(activity);
        TaskStack stack = taskStack.get(stackId);
        List<Entry> stackEntries = (stack != null) ? stack.activityStack : new ArrayList<Entry>();
        routePlugin.postActivityHistory(stackId, stackEntries);

        hasStackEverSynced = true;
    }

    /**
     * Only the first non-null plugin is kept, and later registries are ignored. If
     * getRouteAppPluginFromRegistry returns null, routePlugin stays null and the next attach tries
     * again. Entries pushed before any plugin existed are posted here.
     */
    public void attachActivityPluginRegistry(Activity activity, PluginRegistry activityPluginRegistry) {
        if (!isEnabled) {
            return;
        }
        logInfo("attachActivityPluginRegistry(): " + activity);
        RouteAppPlugin newPlugin = RouteAppPlugin.getRouteAppPluginFromRegistry(activityPluginRegistry);
        if (routePlugin == null) {
            routePlugin = newPlugin;
            if (!activityStack.isEmpty()) {
                postUpdates(activity);
            }
        }
    }

    public TaskStack findStackOfActivity(Activity activity) {
        return taskStack.get(getStackIdFromActivity(activity));
    }

    /**
     * Searches every task stack for the id. A live activity is finished without transition
     * animation and dropped from its task stack and from the pending set; its global-list entry is
     * removed later by mayRemoveActivity, whose task-stack remove then finds nothing, so no update
     * is posted for it. A dead or unknown id falls through and is queued.
     */
    public void finishNativeActivity(String id) {
        if (id == null)
            return;
        for (TaskStack stack : taskStack.values()) {
            for (Entry entry : stack.activityStack) {
                if (id.equals(entry.id)) {
                    if (entry.activity != null && entry.activity.get() != null) {
                        entry.activity.get().finish();
                        entry.activity.get().overridePendingTransition(0, 0);
                        stack.activityStack.remove(entry);
                        entriesToFinish.remove(id);
                        return;
                    }
                    // Leaves only this task's loop; the outer loop continues and the id is then
                    // queued.
                    break;
                }
            }
        }
        // The activity is not alive yet; finish it once it is recreated
        entriesToFinish.add(id);
    }

    public void setEntryParser(EntryParser entryParser) {
        this.entryParser = entryParser;
    }

    /**
     * Sets isEnabled, which gates attachActivityPluginRegistry and tryPostActivityHistory.
     * Activities created before this call are never tracked.
     */
    public void setup(Application application) {
        isEnabled = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Skips an entry whose id is already tracked. The parser may fill the route fields or
            // set ignore, and an ignored activity is kept out of every collection, so it also
            // saves no id in onActivitySaveInstanceState.
            private void mayPushActivity(final Activity activity) {
                Entry entry = createEntryFromActivity(activity);
                if (!activityStack.contains(entry)) {
                    if (entryParser != null) {
                        entryParser.parseEntryFromActivity(activity, entry);
                    }
                    if (entry.ignore) {
                        return;
                    }
                    activityStack.add(entry);
                    activityToEntry.put(activity, entry);

                    String stackId = getStackIdFromActivity(activity);
                    TaskStack stack = taskStack.get(stackId);
                    if (stack == null) {
                        stack = new TaskStack(stackId);
                        taskStack.put(stackId, stack);
                    }
                    stack.activityStack.add(entry);

                    // For a FlutterActivity the post is deferred through mainHandler, so it runs
                    // after this creation callback has returned.
                    if (activity instanceof FlutterActivity) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                postUpdates(activity);
                            }
                        });
                    } else {
                        postUpdates(activity);
                    }
                }
            }

            // Acts only once isFinishing is true. Pause, stop and destroy all call it, so the
            // first of them removes the entry and posts; later calls find the entry gone from the
            // task stack, and the failed remove posts nothing. activityToEntry keeps the mapping
            // until destroy, so those later lookups still succeed.
            private void mayRemoveActivity(Activity activity) {
                if (activity.isFinishing()) {
                    Entry entry = activityToEntry.get(activity);
                    if (entry != null) {
                        activityStack.remove(entry);
                        List<Entry> activitiesOfStackOfActivity = getActivitiesOfStackOfActivity(activity);
                        if (activitiesOfStackOfActivity != null && activitiesOfStackOfActivity.remove(entry)) {
                            postUpdates(activity);
                        }
                    }
                }
            }

            @Override
            public void onActivityCreated(final Activity activity, Bundle bundle) {
                logInfo("onActivityCreated(): " + activity + ", " + bundle);
                // A null bundle means a fresh launch. Otherwise the activity is recreated and
                // rebinds to its saved entry, or is pushed when that entry is no longer tracked.
                if (bundle == null) {
                    mayPushActivity(activity);
                } else {
                    // The id is null when nothing was saved, for example for an ignored activity,
                    // and the lookup then falls through to a fresh push.
                    String id = bundle.getString(EXTRA_ENTRY_ID);
                    Entry entry = findEntryById(id);
                    if (entry != null) {
                        activityToEntry.put(activity, entry);
                        entry.activity = new WeakReference<>(activity);
                        // Completes a finish that was requested while this activity was not alive.
                        if (entriesToFinish.contains(id)) {
                            finishNativeActivity(id);
                        }
                    } else {
                        mayPushActivity(activity);
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mayRemoveActivity(activity);
                // Removed after mayRemoveActivity, which still needs this mapping to find the
                // entry.
                activityToEntry.remove(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                mayRemoveActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // Only tracked activities save their id, which onActivityCreated reads back on
                // recreation.
                Entry entry = activityToEntry.get(activity);
                if (entry != null) {
                    outState.putString(EXTRA_ENTRY_ID, entry.id);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mayRemoveActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

        });
    }

    /**
     * Sends the current task's stack once, for when a plugin was already attached but no earlier
     * update had reached it.
     */
    public void tryPostActivityHistory(@NonNull Activity activity) {
        if (!isEnabled || hasStackEverSynced) {
            return;
        }
        postUpdates(activity);
    }

    private ActivityStackSyncer() {
    }

    /**
     * Holder class: the instance is created when getInstance first touches Singleton.
     */
    public static class Singleton {
        private static final ActivityStackSyncer instance = new ActivityStackSyncer();

        private Singleton() {
        }
    }

    /**
     * Lets the host fill routeName and routeArguments, or set ignore, before an entry is tracked.
     */
    public interface EntryParser {
        void parseEntryFromActivity(@NonNull Activity activity, @NonNull Entry entry);
    }
}
