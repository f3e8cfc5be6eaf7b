/*
 * Displays DetailInfo rows for one item in a vertical RecyclerView with dividers. The item is
 * chosen by the integer "id" extra of the launching Intent. onCreate wires the list to a
 * DetailInfoAdapter over dataList and records itemId. Last, it queues a DetailInfoLoader holding
 * this activity on MainExecutor's handler. The static access$ methods expose the private lists,
 * itemId and adapter to code outside this class, and every lifecycle callback reports to
 * ActivityTracer.
 */
package com.bytedance.helios.tools.skyeye.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.helios.common.thread.MainExecutor;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.helios.tools.skyeye.ui.adapter.DetailInfoAdapter;
import com.bytedance.helios.tools.skyeye.ui.model.DetailInfo;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DetailInfoActivity extends AppCompatActivity {
    /**
     * Six fixed strings in one list; within this class it is read only through
     * access$getEmptyValues$cp.
     */
    private static final List<String> emptyValues = CollectionsKt.listOf("[]", "{}", "0", "-1", "", "null");
    /**
     * Holds the single key "eventId"; like emptyValues, this class reads it only through its
     * accessor.
     */
    private static final List<String> eventIdKeys = CollectionsKt.listOf("eventId");

    /**
     * Created lazily by _$_findCachedViewById, so it stays null until the first view lookup.
     */
    private HashMap _$_findViewCache;
    private DetailInfoAdapter adapter;
    private final ArrayList<DetailInfo> dataList = new ArrayList<>();
    private int itemId;

    /**
     * Looks a view up by id once and then reuses it. The first call for detail_info_rv runs
     * findViewById and stores the result, and later calls return the stored view. A null result is
     * stored too but reads back as a miss, so it is looked up again next time.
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

    public static final List access$getEmptyValues$cp() {
        return emptyValues;
    }

    public static final List access$getEventIdKeys$cp() {
        return eventIdKeys;
    }

    /**
     * Returns the field itself, the same list instance that onCreate passes to the
     * DetailInfoAdapter constructor.
     */
    public static final ArrayList access$getDataList$p(DetailInfoActivity detailInfoActivity) {
        return detailInfoActivity.dataList;
    }

    public static final int access$getItemId$p(DetailInfoActivity detailInfoActivity) {
        return detailInfoActivity.itemId;
    }

    public static final DetailInfoAdapter access$getAdapter$p(DetailInfoActivity detailInfoActivity) {
        return detailInfoActivity.adapter;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        DetailInfoActivity detailInfoActivity = this;
        ActivityTracer.onActivityCreate((Activity) detailInfoActivity, bundle);
        super.onCreate(bundle);
        setContentView(R.layout.helios_activity_detail_info);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.detail_info_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(detailInfoActivity));
        // Built before the loader is queued, so the adapter field is already set whenever the
        // posted task runs.
        this.adapter = new DetailInfoAdapter(this.dataList, detailInfoActivity);
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.detail_info_rv);
        recyclerView2.setAdapter(this.adapter);
        ((RecyclerView) _$_findCachedViewById(R.id.detail_info_rv)).addItemDecoration(new DividerItemDecoration(detailInfoActivity, 1));
        Intent intent = getIntent();
        // Example: a launch with extra id=7 gives itemId 7, while a null Intent or a missing extra
        // gives 0.
        this.itemId = intent != null ? intent.getIntExtra("id", 0) : 0;
        // Queued as the last step, so itemId, dataList and the adapter are all set before
        // DetailInfoLoader can run. Posting also keeps the load out of onCreate itself.
        MainExecutor.getHandler().post(new DetailInfoLoader(this));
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
        // The same guarded pre-draw dispatch as in the other activities; any Throwable from it is
        // swallowed so stopping completes.
        if (EnterTransitionCrashOptimizer.getContext() != null && Build.VERSION.SDK_INT >= 21) {
            try {
                ((Activity) this).getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable th) {
            }
        }
    }
}
