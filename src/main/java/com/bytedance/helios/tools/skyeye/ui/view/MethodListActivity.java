/*
 * Lists MethodInfoItem entries in a RecyclerView and narrows them by a search box and a category
 * spinner. onCreate attaches query, close and selection listeners, each holding this activity. It
 * binds a MethodListAdapter to items, then queues a MethodListLoader on MainExecutor's handler.
 * State lives in items, filteredItems and searchQuery, which outside code reaches through the
 * static access$ methods. applyFilter collects matched entries and hands them to an
 * ApplyFilterTask on BackgroundExecutor's handler.
 */
package com.bytedance.helios.tools.skyeye.ui.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.helios.common.thread.BackgroundExecutor;
import com.bytedance.helios.common.thread.MainExecutor;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.helios.tools.skyeye.ui.adapter.MethodListAdapter;
import com.bytedance.helios.tools.skyeye.ui.model.MethodInfoItem;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class MethodListActivity extends AppCompatActivity {
    /**
     * Spinner labels in display order; position 0, "ALL", is the entry the spinner selects first.
     */
    private static final List<String> filterOptions = CollectionsKt.listOf("ALL", "Sensitive", "AppOps", "AutoStart");

    /**
     * Created lazily on the first view lookup, so it is null until then.
     */
    private HashMap _$_findViewCache;
    private ArrayAdapter<String> filterAdapter;
    /**
     * Starts empty; this class never writes it directly and only exposes it through
     * access$getFilteredItems$p.
     */
    private ArrayList<MethodInfoItem> filteredItems = new ArrayList<>();
    /**
     * This is the list handed to MethodListAdapter in onCreate; filteredItems is a separate list.
     */
    private ArrayList<MethodInfoItem> items = new ArrayList<>();
    private MethodListAdapter methodAdapter;
    /**
     * Starts as the empty string rather than null, and in this class changes only through
     * access$setSearchQuery$p.
     */
    private String searchQuery = "";

    /**
     * Caches findViewById results by id. A stored null reads back as a miss, so an absent view is
     * looked up again on each call.
     */
    private final View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Example: with match flags [F, F, T, F], item 2 is kept. An empty input still posts an empty
     * list.
     */
    public final void applyFilter(List<MethodInfoItem> dataList) {
        // Matches are gathered into a fresh list on the calling thread, so dataList itself is not
        // modified here.
        ArrayList arrayList = new ArrayList();
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            // An item is kept when it matches (a day title matches when one of its calls does).
            if (dataList.get(i).isMatched()) {
                arrayList.add(dataList.get(i));
            }
        }
        // Only the handoff is posted: ApplyFilterTask receives this activity and the new list and
        // runs later on BackgroundExecutor's handler.
        BackgroundExecutor.getHandler().post(new ApplyFilterTask(this, arrayList));
    }

    public static final String access$getSearchQuery$p(MethodListActivity methodListActivity) {
        return methodListActivity.searchQuery;
    }

    /**
     * Lets code outside this class replace searchQuery; the value is stored without any check.
     */
    public static final void access$setSearchQuery$p(MethodListActivity methodListActivity, String searchQuery) {
        methodListActivity.searchQuery = searchQuery;
    }

    public static final ArrayList access$getFilteredItems$p(MethodListActivity methodListActivity) {
        return methodListActivity.filteredItems;
    }

    public static final ArrayList access$getItems$p(MethodListActivity methodListActivity) {
        return methodListActivity.items;
    }

    public static final MethodListAdapter access$getMethodAdapter$p(MethodListActivity methodListActivity) {
        return methodListActivity.methodAdapter;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        MethodListActivity methodListActivity = this;
        ActivityTracer.onActivityCreate((Activity) methodListActivity, bundle);
        super.onCreate(bundle);
        setContentView(R.layout.helios_activity_method);
        ((SearchView) _$_findCachedViewById(R.id.search)).setOnQueryTextListener(new SearchQueryListener(this));
        ((SearchView) _$_findCachedViewById(R.id.search)).setOnCloseListener(new SearchCloseListener(this));
        // The rows use a platform layout, so the dropdown needs no layout resource of this app.
        this.filterAdapter = new ArrayAdapter<>(methodListActivity, android.R.layout.simple_spinner_dropdown_item, filterOptions);
        Spinner spinner = (Spinner) _$_findCachedViewById(R.id.filter);
        spinner.setAdapter(this.filterAdapter);
        Spinner spinner2 = (Spinner) _$_findCachedViewById(R.id.filter);
        // Android spinners report their initial selection after layout, so this listener may run
        // once for "ALL" without any user action.
        spinner2.setOnItemSelectedListener(new FilterSelectedListener(this));
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.method_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(methodListActivity));
        // The adapter is constructed with items; filteredItems is not passed to it here.
        this.methodAdapter = new MethodListAdapter(this.items, methodListActivity);
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.method_rv);
        recyclerView2.setAdapter(this.methodAdapter);
        ((RecyclerView) _$_findCachedViewById(R.id.method_rv)).setHasFixedSize(true);
        // Queued last, so the listeners, adapter and lists are all in place before
        // MethodListLoader runs.
        MainExecutor.getHandler().post(new MethodListLoader(this));
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected final void onStop() {
        ActivityTracer.onActivityStop(this);
        super.onStop();
        // The same guarded pre-draw dispatch on the decor view as the other activities; any
        // Throwable is discarded.
        if (EnterTransitionCrashOptimizer.getContext() != null && Build.VERSION.SDK_INT >= 21) {
            try {
                ((Activity) this).getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable th) {
            }
        }
    }
}
