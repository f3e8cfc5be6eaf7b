/*
 * Shows recorded call events (class, method, count, time, stack trace) in a list that can be
 * sorted by time, narrowed by method, class or a count-ranked quick filter, expanded to show stack
 * traces, and copied to the clipboard. The constructor takes a snapshot of the DataManager events
 * whose API config has logging enabled. onCreate then builds the RecyclerView, the switches, the
 * copy button and the spinners, in that order. Every later filter or sort change goes through
 * handleFilter into ApiEventAdapter.notify, which swaps the displayed list and refreshes the
 * "shown / total" counter. The quick-filter spinner and the class and method spinners exclude each
 * other, and expand state lives on each ApiEvent and is synced between the per-row switches and
 * the global stack switch.
 */
package com.bytedance.privtrust.sensitive.api.testTool.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.helios.sdk.HeliosHook;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtrust.sensitive.api.R;
import com.bytedance.privtrust.sensitive.api.testTool.data.ApiConfig;
import com.bytedance.privtrust.sensitive.api.testTool.data.ApiEvent;
import com.bytedance.privtrust.sensitive.api.testTool.data.DataManager;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ApiEventActivity extends AppCompatActivity {
    /**
     * Null until initRecycleView runs, so every later access null-checks it. It holds whichever
     * filtered and sorted list is currently displayed.
     */
    ApiEventAdapter adapter;
    /**
     * Listener fields are kept so they can be detached and reattached around programmatic
     * selection changes. Each listener reads these fields when it fires, so it sees values that
     * initSpinner assigns after it was created.
     */
    AdapterView.OnItemSelectedListener spnClassListener;
    AdapterView.OnItemSelectedListener spnClassMethodListener;
    AdapterView.OnItemSelectedListener spnMethodListener;
    CompoundButton.OnCheckedChangeListener switchStackListener;
    /**
     * Placeholder labels go at index 0 of the class, quick and method spinners. handleFilter
     * treats a selected placeholder, or no selection at all, as no filter by comparing the spinner
     * text for equality.
     */
    private final String CLASS_FILTER;
    private final String FAST_FILTER;
    private final String METHOD_FILTER;
    /**
     * Separator between the count and the class-method name in quick-filter entries. handleFilter
     * splits on it to recover the name.
     */
    private final String SPLIT;
    /**
     * Snapshot built once into a new list, so events added to DataManager afterwards do not appear
     * here. It is the unfiltered source for every sort and filter and the total shown in the
     * counter.
     */
    final List<ApiEvent> apiEvents;

    /**
     * First collects the class-method names of configs with isLog set, then keeps only the
     * DataManager events whose name is in that list. contains is a linear scan, so the cost grows
     * with events times logged configs. With no logged configs, apiEvents ends up empty.
     */
    public ApiEventActivity() {
        String str = "方法筛选";
        this.METHOD_FILTER = str;
        String str2 = "类型筛选";
        this.CLASS_FILTER = str2;
        String str3 = "快捷筛选";
        this.FAST_FILTER = str3;
        this.SPLIT = " )@";
        List<ApiEvent> list = DataManager.apiEvents;
        Iterable iterable = DataManager.apiConfigs;
        Collection collection = new ArrayList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((ApiConfig) next).isLog()) {
                collection.add(next);
            }
        }
        Iterable<ApiConfig> iterable2 = (List) collection;
        Collection collection2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
        for (ApiConfig apiConfig : iterable2) {
            collection2.add(apiConfig.getClassMethodName());
        }
        List list2 = (List) collection2;
        // Only keep events whose API is configured to be logged
        Iterable iterable3 = list;
        Collection collection3 = new ArrayList();
        for (Object next2 : iterable3) {
            if (list2.contains(((ApiEvent) next2).getClassMethodName())) {
                collection3.add(next2);
            }
        }
        this.apiEvents = (List) collection3;
    }

    /**
     * Runs the twin method, the only path here that reaches super.onStop. Then, when
     * EnterTransitionCrashOptimizer has a context and the SDK is 21 or later, it forces one
     * pre-draw dispatch on the decor view's ViewTreeObserver. Any Throwable from that dispatch is
     * swallowed, so stopping still completes.
     */
    public static void com_bytedance_privtrust_sensitive_api_testTool_ui_ApiEventActivity_com_bytedance_sysoptimizer_EnterTransitionLancet_onStop(ApiEventActivity apiEventActivity) {
        apiEventActivity.com_bytedance_privtrust_sensitive_api_testTool_ui_ApiEventActivity__onStop$___twin___();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = (Activity) apiEventActivity;
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Rebuilds the displayed list from the full apiEvents snapshot on every call, so filters never
     * stack across calls. It sorts by time first, then applies either the quick filter alone or
     * the class and method filters together, and hands the result to the adapter.
     */
    final void handleFilter() {
        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.switchTime);
        Intrinsics.checkExpressionValueIsNotNull(switchCompat, "switchTime");
        // switchTime checked sorts oldest first (ascending getTime) and unchecked sorts newest
        // first. For example, times 5, 9, 7 become 5, 7, 9 or 9, 7, 5. sortedWith returns a new
        // stable-sorted list, so equal times keep snapshot order.
        List sortedWith = switchCompat.isChecked() ? CollectionsKt.sortedWith((Iterable) this.apiEvents, (java.util.Comparator) new Comparator() {
            public final int compare(java.lang.Object t1, java.lang.Object t2) {
                return ComparisonsKt.compareValues((Comparable) Long.valueOf(((ApiEvent) t1).getTime()), (Comparable) Long.valueOf(((ApiEvent) t2).getTime()));
            }
        }) : CollectionsKt.sortedWith((Iterable) this.apiEvents, (java.util.Comparator) new Comparator() {
            public final int compare(java.lang.Object t1, java.lang.Object t2) {
                return ComparisonsKt.compareValues((Comparable) Long.valueOf(((ApiEvent) t2).getTime()), (Comparable) Long.valueOf(((ApiEvent) t1).getTime()));
            }
        });
        Spinner spinner = (Spinner) findViewById(R.id.spnClassMethod);
        Intrinsics.checkExpressionValueIsNotNull(spinner, "spnClassMethod");
        Object selectedItem = spinner.getSelectedItem();
        String str = null;
        java.lang.String obj = selectedItem != null ? selectedItem.toString() : null;
        // A null selection or the quick placeholder means no quick filter, so the class and method
        // spinners decide. Otherwise their selections are ignored entirely.
        if (obj == null || Intrinsics.areEqual((java.lang.Object) obj, (java.lang.Object) this.FAST_FILTER)) {
            Spinner spinner2 = (Spinner) findViewById(R.id.spnClass);
            Intrinsics.checkExpressionValueIsNotNull(spinner2, "spnClass");
            Object selectedItem2 = spinner2.getSelectedItem();
            java.lang.String obj2 = selectedItem2 != null ? selectedItem2.toString() : null;
            // Class and method filters combine: an event must match the selected class name and
            // then the selected method name. A placeholder on either side skips that step, so two
            // placeholders leave the sorted list whole.
            if (!(obj2 == null || Intrinsics.areEqual((java.lang.Object) obj2, (java.lang.Object) this.CLASS_FILTER))) {
                Iterable iterable = sortedWith;
                Collection collection = new ArrayList();
                for (Object next : iterable) {
                    if (Intrinsics.areEqual((java.lang.Object) ((ApiEvent) next).getClassName(), (java.lang.Object) obj2)) {
                        collection.add(next);
                    }
                }
                sortedWith = (List) collection;
            }
            Spinner spinner3 = (Spinner) findViewById(R.id.spnMethod);
            Intrinsics.checkExpressionValueIsNotNull(spinner3, "spnMethod");
            Object selectedItem3 = spinner3.getSelectedItem();
            if (selectedItem3 != null) {
                str = selectedItem3.toString();
            }
            if (str != null && !Intrinsics.areEqual((java.lang.Object) str, (java.lang.Object) this.METHOD_FILTER)) {
                Iterable iterable2 = sortedWith;
                Collection collection2 = new ArrayList();
                for (Object next2 : iterable2) {
                    if (Intrinsics.areEqual((java.lang.Object) ((ApiEvent) next2).getMethodName(), (java.lang.Object) str)) {
                        collection2.add(next2);
                    }
                }
                sortedWith = (List) collection2;
            }
        } else {
            // Quick filter entries are "<count><SPLIT><classMethodName>"
            String classMethodName = (String) StringsKt.split((CharSequence) obj, new String[]{this.SPLIT}, false, 0).get(1);
            Iterable iterable3 = sortedWith;
            Collection collection3 = new ArrayList();
            for (Object next3 : iterable3) {
                if (Intrinsics.areEqual((java.lang.Object) ((ApiEvent) next3).getClassMethodName(), (java.lang.Object) classMethodName)) {
                    collection3.add(next3);
                }
            }
            sortedWith = (List) collection3;
        }
        // notify also rewrites the counter. If no adapter exists yet, the computed list is
        // dropped.
        ApiEventAdapter apiEventAdapter = this.adapter;
        if (apiEventAdapter != null) {
            apiEventAdapter.notify(sortedWith);
        }
    }

    /**
     * The copy button joins the adapter's current filtered, sorted events, each formatted by
     * ApiEventMessageFormatter, and puts them on the clipboard. It gets the clipboard from
     * DataManager's application, and nothing happens if there is no application or clipboard
     * service.
     */
    private final void initButton() {
        ((Button) findViewById(R.id.btnCopy)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Application application = DataManager.INSTANCE.getApplication();
                String str = null;
                ClipboardManager clipboardManager = (ClipboardManager) (application != null ? application.getSystemService("clipboard") : null);
                if (clipboardManager != null) {
                    ApiEventAdapter adapter = ApiEventActivity.this.adapter;
                    if (adapter != null) {
                        List<ApiEvent> apiEvents = adapter.getApiEvents();
                        if (apiEvents != null) {
                            // Events are separated by a blank line. A limit of -1 means no
                            // truncation, so the "..." marker is never appended.
                            str = CollectionsKt.joinToString((Iterable) apiEvents, (java.lang.CharSequence) "\n\n", "", "", -1, "...", ApiEventMessageFormatter.INSTANCE);
                        }
                    }
                    com_bytedance_privtrust_sensitive_api_testTool_ui_ApiEventActivity$initButton$1_android_content_ClipboardManager_setPrimaryClip(clipboardManager, ClipData.newPlainText((java.lang.CharSequence) "apiEvents", (java.lang.CharSequence) str));
                    // The toast follows the clip call whether or not the hook let setPrimaryClip
                    // run.
                    DataManager.INSTANCE.toastMessage("日志已复制");
                }
            }

            // Wraps setPrimaryClip in HeliosHook begin, intercept and complete calls. complete is
            // reached only when intercept did not report the call as handled.
            private void com_bytedance_privtrust_sensitive_api_testTool_ui_ApiEventActivity$initButton$1_android_content_ClipboardManager_setPrimaryClip(android.content.ClipboardManager clipboardManager, android.content.ClipData clipData) {
                HeliosHook.begin(101807);
                // The hook may intercept the call, in which case the clip is not set
                if ((Boolean) HeliosHook.intercept(clipboardManager, new java.lang.Object[]{clipData}, 101807, "void", false, null).first) {
                    return;
                }
                clipboardManager.setPrimaryClip(clipData);
                HeliosHook.complete(null, clipboardManager, new Object[]{clipData}, 101807, "com_bytedance_privtrust_sensitive_api_testTool_ui_ApiEventActivity$initButton$1_android_content_ClipboardManager_setPrimaryClip(Landroid/content/ClipboardManager;Landroid/content/ClipData;)V");
            }
        });
    }

    /**
     * The initial order is newest first, matching switchTime, which initSwitch sets unchecked;
     * handleFilter uses the same descending comparator for that state. The adapter gets this
     * sorted copy, so the list is separate from apiEvents while the ApiEvent objects, and their
     * expand flags, are shared.
     */
    private final void initRecycleView() {
        List sortedWith = CollectionsKt.sortedWith((Iterable) this.apiEvents, (java.util.Comparator) new Comparator() {
            public final int compare(java.lang.Object t1, java.lang.Object t2) {
                return ComparisonsKt.compareValues((Comparable) Long.valueOf(((ApiEvent) t2).getTime()), (Comparable) Long.valueOf(((ApiEvent) t1).getTime()));
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvEvents);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rvEvents");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findViewById(R.id.rvEvents)).addItemDecoration(new DividerItemDecoration(this, 1));
        this.adapter = new ApiEventAdapter(sortedWith);
        RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.rvEvents);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "rvEvents");
        recyclerView2.setAdapter(this.adapter);
        TextView textView = (TextView) findViewById(R.id.textAmount);
        Intrinsics.checkExpressionValueIsNotNull(textView, "textAmount");
        StringBuilder sb = new StringBuilder();
        ApiEventAdapter apiEventAdapter = this.adapter;
        List<ApiEvent> apiEvents;
        // The counter reads shown / total, e.g. "4 / 10" when 4 of 10 snapshot events are
        // displayed. Here both numbers are equal because nothing is filtered yet.
        textView.setText(sb.append((apiEventAdapter == null || (apiEvents = apiEventAdapter.getApiEvents()) == null) ? 0 : apiEvents.size()).append(" / ").append(this.apiEvents.size()).toString());
    }

    /**
     * Fills the method, class and quick spinners and installs their listeners. It runs last in
     * onCreate, so the adapter and switchTime already exist when a selection calls handleFilter.
     */
    private final void initSpinner() {
        Iterable<ApiEvent> iterable = this.apiEvents;
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (ApiEvent event : iterable) {
            arrayList.add(event.getMethodName());
        }
        // Method names are deduplicated, sorted and copied to a mutable list so the placeholder
        // can be inserted at index 0. For example, [b, a, b] becomes [placeholder, a, b].
        List list = CollectionsKt.toMutableList((Collection) CollectionsKt.sorted((Iterable) CollectionsKt.distinct((Iterable) (List) arrayList)));
        list.add(0, this.METHOD_FILTER);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, 17367048, list);
        arrayAdapter.setDropDownViewResource(17367049);
        Spinner spinner = (Spinner) findViewById(R.id.spnMethod);
        Intrinsics.checkExpressionValueIsNotNull(spinner, "spnMethod");
        spinner.setAdapter((SpinnerAdapter) arrayAdapter);
        // Choosing a method resets the quick spinner to its placeholder, so handleFilter takes the
        // class and method path. The quick spinner's listener is detached during the reset and
        // reattached after filtering, because that listener would otherwise reset this spinner and
        // the class spinner.
        this.spnMethodListener = new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                Intrinsics.checkParameterIsNotNull(adapterView, "parent");
                Spinner spinner = (Spinner) ApiEventActivity.this.findViewById(R.id.spnClassMethod);
                Intrinsics.checkExpressionValueIsNotNull(spinner, "spnClassMethod");
                spinner.setOnItemSelectedListener(null);
                ((Spinner) ApiEventActivity.this.findViewById(R.id.spnClassMethod)).setSelection(0, true);
                ApiEventActivity.this.handleFilter();
                Spinner spinner2 = (Spinner) ApiEventActivity.this.findViewById(R.id.spnClassMethod);
                Intrinsics.checkExpressionValueIsNotNull(spinner2, "spnClassMethod");
                spinner2.setOnItemSelectedListener(ApiEventActivity.this.spnClassMethodListener);
            }
        };
        Spinner spinner2 = (Spinner) findViewById(R.id.spnMethod);
        Intrinsics.checkExpressionValueIsNotNull(spinner2, "spnMethod");
        spinner2.setOnItemSelectedListener(this.spnMethodListener);
        Iterable<ApiEvent> iterable2 = this.apiEvents;
        Collection arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
        for (ApiEvent event : iterable2) {
            arrayList2.add(event.getClassName());
        }
        // Class names get the same treatment: distinct, sorted, with the placeholder first.
        List list2 = CollectionsKt.toMutableList((Collection) CollectionsKt.sorted((Iterable) CollectionsKt.distinct((Iterable) (List) arrayList2)));
        list2.add(0, this.CLASS_FILTER);
        ArrayAdapter arrayAdapter2 = new ArrayAdapter(this, 17367048, list2);
        arrayAdapter2.setDropDownViewResource(17367049);
        Spinner spinner3 = (Spinner) findViewById(R.id.spnClass);
        Intrinsics.checkExpressionValueIsNotNull(spinner3, "spnClass");
        spinner3.setAdapter((SpinnerAdapter) arrayAdapter2);
        // Same sequence as the method listener. The class and method spinners keep their own
        // selections, so both apply together in handleFilter.
        this.spnClassListener = new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                Intrinsics.checkParameterIsNotNull(adapterView, "parent");
                Spinner spinner = (Spinner) ApiEventActivity.this.findViewById(R.id.spnClassMethod);
                Intrinsics.checkExpressionValueIsNotNull(spinner, "spnClassMethod");
                spinner.setOnItemSelectedListener(null);
                ((Spinner) ApiEventActivity.this.findViewById(R.id.spnClassMethod)).setSelection(0, true);
                ApiEventActivity.this.handleFilter();
                Spinner spinner2 = (Spinner) ApiEventActivity.this.findViewById(R.id.spnClassMethod);
                Intrinsics.checkExpressionValueIsNotNull(spinner2, "spnClassMethod");
                spinner2.setOnItemSelectedListener(ApiEventActivity.this.spnClassMethodListener);
            }
        };
        Spinner spinner4 = (Spinner) findViewById(R.id.spnClass);
        Intrinsics.checkExpressionValueIsNotNull(spinner4, "spnClass");
        spinner4.setOnItemSelectedListener(this.spnClassListener);
        // Quick entries come from configs with isLog set and a total count above zero, ordered by
        // total count descending. For example, counts 3, 12, 7 give entries in the order 12, 7, 3.
        Iterable iterable3 = DataManager.apiConfigs;
        Collection collection = new ArrayList();
        Iterator it = iterable3.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            ApiConfig apiConfig = (ApiConfig) next;
            if (apiConfig.isLog() && apiConfig.getTotalCount() > 0) {
                collection.add(next);
            }
        }
        Iterable<ApiConfig> iterable4 = CollectionsKt.sortedWith((Iterable) (List) collection, (java.util.Comparator) new Comparator() {
            public final int compare(java.lang.Object t1, java.lang.Object t2) {
                return ComparisonsKt.compareValues((Comparable) Integer.valueOf(((ApiConfig) t2).getTotalCount()), (Comparable) Integer.valueOf(((ApiConfig) t1).getTotalCount()));
            }
        });
        Collection arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable4, 10));
        for (ApiConfig config : iterable4) {
            // The entry text is count + SPLIT + class-method name. handleFilter depends on this
            // exact layout to recover the name.
            arrayList3.add(config.getTotalCount() + this.SPLIT + config.getClassMethodName());
        }
        List list3 = CollectionsKt.toMutableList((Collection) (List) arrayList3);
        list3.add(0, this.FAST_FILTER);
        ArrayAdapter arrayAdapter3 = new ArrayAdapter(this, 17367048, list3);
        arrayAdapter3.setDropDownViewResource(17367049);
        Spinner spinner5 = (Spinner) findViewById(R.id.spnClassMethod);
        Intrinsics.checkExpressionValueIsNotNull(spinner5, "spnClassMethod");
        spinner5.setAdapter((SpinnerAdapter) arrayAdapter3);
        // Choosing a quick entry resets the method and class spinners to their placeholders with
        // their listeners detached, runs handleFilter, then reattaches both, so a quick entry
        // applies on its own. Choosing the quick placeholder falls back to the class and method
        // path, which with both placeholders shows every event.
        this.spnClassMethodListener = new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                Intrinsics.checkParameterIsNotNull(adapterView, "parent");
                Spinner spinner = (Spinner) ApiEventActivity.this.findViewById(R.id.spnMethod);
                Intrinsics.checkExpressionValueIsNotNull(spinner, "spnMethod");
                spinner.setOnItemSelectedListener(null);
                Spinner spinner2 = (Spinner) ApiEventActivity.this.findViewById(R.id.spnClass);
                Intrinsics.checkExpressionValueIsNotNull(spinner2, "spnClass");
                spinner2.setOnItemSelectedListener(null);
                ((Spinner) ApiEventActivity.this.findViewById(R.id.spnMethod)).setSelection(0, true);
                ((Spinner) ApiEventActivity.this.findViewById(R.id.spnClass)).setSelection(0, true);
                ApiEventActivity.this.handleFilter();
                Spinner spinner3 = (Spinner) ApiEventActivity.this.findViewById(R.id.spnMethod);
                Intrinsics.checkExpressionValueIsNotNull(spinner3, "spnMethod");
                spinner3.setOnItemSelectedListener(ApiEventActivity.this.spnMethodListener);
                Spinner spinner4 = (Spinner) ApiEventActivity.this.findViewById(R.id.spnClass);
                Intrinsics.checkExpressionValueIsNotNull(spinner4, "spnClass");
                spinner4.setOnItemSelectedListener(ApiEventActivity.this.spnClassListener);
            }
        };
        Spinner spinner6 = (Spinner) findViewById(R.id.spnClassMethod);
        Intrinsics.checkExpressionValueIsNotNull(spinner6, "spnClassMethod");
        spinner6.setOnItemSelectedListener(this.spnClassMethodListener);
    }

    /**
     * Sets the global stack switch from the expand flags of the whole snapshot, then installs
     * listeners on it and on the time switch. An empty snapshot finds no collapsed event and so
     * starts checked.
     */
    private final void initSwitch() {
        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.switchStack);
        Intrinsics.checkExpressionValueIsNotNull(switchCompat, "switchStack");
        // Checked only when no event is collapsed
        Iterator it = this.apiEvents.iterator();
        Object obj;
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            Object next = it.next();
            if (!((ApiEvent) next).isExpand()) {
                obj = next;
                break;
            }
        }
        ApiEvent apiEvent = (ApiEvent) obj;
        boolean z = true;
        if (apiEvent != null) {
            z = false;
        }
        switchCompat.setChecked(z);
        // Applies the new state only to events in the adapter's current list, so events hidden by
        // a filter keep their flags. notifyDataSetChanged then rebinds every row so stack traces
        // appear or disappear.
        this.switchStackListener = new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                List<ApiEvent> apiEvents;
                ApiEventAdapter adapter = ApiEventActivity.this.adapter;
                if (!(adapter == null || (apiEvents = adapter.getApiEvents()) == null)) {
                    for (ApiEvent event : apiEvents) {
                        event.setExpand(z);
                    }
                }
                ApiEventAdapter adapter2 = ApiEventActivity.this.adapter;
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }
        };
        SwitchCompat switchCompat2 = (SwitchCompat) findViewById(R.id.switchStack);
        switchCompat2.setOnCheckedChangeListener(this.switchStackListener);
        SwitchCompat switchCompat3 = (SwitchCompat) findViewById(R.id.switchTime);
        Intrinsics.checkExpressionValueIsNotNull(switchCompat3, "switchTime");
        // Starts unchecked, matching the newest-first list from initRecycleView; this is set
        // before the listener is attached, so it triggers nothing.
        switchCompat3.setChecked(false);
        ((SwitchCompat) findViewById(R.id.switchTime)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                List<ApiEvent> apiEvents;
                ApiEventAdapter adapter = ApiEventActivity.this.adapter;
                if (adapter != null && (apiEvents = adapter.getApiEvents()) != null) {
                    ApiEventAdapter adapter2 = ApiEventActivity.this.adapter;
                    if (adapter2 != null) {
                        adapter2.notify(CollectionsKt.reversed((Iterable) apiEvents));
                    }
                }
            }
        });
    }

    /**
     * The only caller of super.onStop here, reached through the static onStop helper.
     */
    public final void com_bytedance_privtrust_sensitive_api_testTool_ui_ApiEventActivity__onStop$___twin___() {
        super.onStop();
    }

    /**
     * The order matters: the layout must be set before any findViewById, and initRecycleView
     * creates the adapter that the later steps read. Each lifecycle callback reports to
     * ActivityTracer before calling through to the superclass.
     */
    @Override
    protected final void onCreate(Bundle bundle) {
        ActivityTracer.traceCreate(this, bundle);
        super.onCreate(bundle);
        setContentView(R.layout.activity_api_event);
        initRecycleView();
        initSwitch();
        initButton();
        initSpinner();
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.traceDestroy(this);
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.tracePause(this);
        super.onPause();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.traceResume(this);
        super.onResume();
    }

    @Override
    protected final void onStart() {
        ActivityTracer.traceStart(this);
        super.onStart();
    }

    /**
     * Does not call super directly; the static helper does so through the twin method and then
     * runs the pre-draw dispatch.
     */
    @Override
    protected final void onStop() {
        ActivityTracer.traceStop(this);
        com_bytedance_privtrust_sensitive_api_testTool_ui_ApiEventActivity_com_bytedance_sysoptimizer_EnterTransitionLancet_onStop(this);
    }

    /**
     * Holds the list currently shown. The shown code always replaces the list reference through
     * notify or setApiEvents rather than editing the list in place.
     */
    public final class ApiEventAdapter extends RecyclerView.Adapter<ApiEventAdapter.MyViewHolder> {
        private List<ApiEvent> apiEvents;

        public ApiEventAdapter(List<ApiEvent> list) {
            Intrinsics.checkParameterIsNotNull(list, "apiEvents");
            this.apiEvents = list;
        }

        public final List<ApiEvent> getApiEvents() {
            return this.apiEvents;
        }

        /**
         * Swaps in a new list, rebinds all rows and rewrites the counter. The counter reads the
         * list through the activity's adapter field, which refers to this adapter once
         * initRecycleView has stored it.
         */
        public final void notify(List<ApiEvent> list) {
            Intrinsics.checkParameterIsNotNull(list, "apiEvents");
            this.apiEvents = list;
            notifyDataSetChanged();
            TextView textView = (TextView) ApiEventActivity.this.findViewById(R.id.textAmount);
            Intrinsics.checkExpressionValueIsNotNull(textView, "textAmount");
            StringBuilder sb = new StringBuilder();
            ApiEventAdapter apiEventAdapter = ApiEventActivity.this.adapter;
            List<ApiEvent> list2;
            textView.setText(sb.append((apiEventAdapter == null || (list2 = apiEventAdapter.apiEvents) == null) ? 0 : list2.size()).append(" / ").append(ApiEventActivity.this.apiEvents.size()).toString());
        }

        /**
         * Unlike notify, this does not refresh the rows or the counter.
         */
        public final void setApiEvents(List<ApiEvent> list) {
            Intrinsics.checkParameterIsNotNull(list, "<set-?>");
            this.apiEvents = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
            View inflate = LayoutInflater.from(ApiEventActivity.this).inflate(R.layout.item_api_event, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(this…api_event, parent, false)");
            return new MyViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            Intrinsics.checkParameterIsNotNull(myViewHolder, "holder");
            ApiEvent apiEvent = this.apiEvents.get(i);
            myViewHolder.getTextCount().setText("次数 " + apiEvent.getCurrentCount());
            myViewHolder.getTextMethod().setText("方法 " + apiEvent.getMethodName());
            myViewHolder.getTextClass().setText("类型 " + apiEvent.getClassName());
            myViewHolder.getTextTime().setText(String.valueOf(apiEvent.getFormatTime()));
            myViewHolder.getTextStackTrace().setText(apiEvent.isExpand() ? apiEvent.getStackTrace() : "");
            // The old listener still holds the event bound before this row was recycled. Removing
            // it before setChecked keeps this row's expand state from being written into that
            // other event.
            myViewHolder.getSwitchStack().setOnCheckedChangeListener(null);
            myViewHolder.getSwitchStack().setChecked(apiEvent.isExpand());
            myViewHolder.getSwitchStack().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    Object obj;
                    // Updates the event flag and this row's trace text directly, without notifying
                    // the adapter.
                    apiEvent.setExpand(z);
                    myViewHolder.getTextStackTrace().setText(apiEvent.isExpand() ? apiEvent.getStackTrace() : "");
                    // Sync the global switch without triggering its listener
                    SwitchCompat switchCompat = (SwitchCompat) ApiEventActivity.this.findViewById(R.id.switchStack);
                    switchCompat.setOnCheckedChangeListener(null);
                    SwitchCompat switchCompat2 = (SwitchCompat) ApiEventActivity.this.findViewById(R.id.switchStack);
                    Intrinsics.checkExpressionValueIsNotNull(switchCompat2, "switchStack");
                    // Recomputed over the adapter's current list only, so the result can differ
                    // from the snapshot-wide value initSwitch computed.
                    Iterator it = ((Iterable) ApiEventAdapter.this.getApiEvents()).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            obj = null;
                            break;
                        }
                        Object next = it.next();
                        if (!((ApiEvent) next).isExpand()) {
                            obj = next;
                            break;
                        }
                    }
                    ApiEvent apiEvent = (ApiEvent) obj;
                    boolean z2 = true;
                    if (apiEvent != null) {
                        z2 = false;
                    }
                    switchCompat2.setChecked(z2);
                    SwitchCompat switchCompat3 = (SwitchCompat) ApiEventActivity.this.findViewById(R.id.switchStack);
                    switchCompat3.setOnCheckedChangeListener(ApiEventActivity.this.switchStackListener);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.apiEvents.size();
        }

        /**
         * Looks up the row's views once at creation, so binding does not search the view tree
         * again.
         */
        public final class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView textClass;
            private final TextView textCount;
            private final TextView textMethod;
            private final TextView textStackTrace;
            private final TextView textTime;
            private final SwitchCompat switchStack;

            public MyViewHolder(View view) {
                super(view);
                Intrinsics.checkParameterIsNotNull(view, "view");
                TextView textView = (TextView) view.findViewById(R.id.textCount);
                Intrinsics.checkExpressionValueIsNotNull(textView, "view.textCount");
                this.textCount = textView;
                TextView textView2 = (TextView) view.findViewById(R.id.textMethod);
                Intrinsics.checkExpressionValueIsNotNull(textView2, "view.textMethod");
                this.textMethod = textView2;
                TextView textView3 = (TextView) view.findViewById(R.id.textClass);
                Intrinsics.checkExpressionValueIsNotNull(textView3, "view.textClass");
                this.textClass = textView3;
                TextView textView4 = (TextView) view.findViewById(R.id.textTime);
                Intrinsics.checkExpressionValueIsNotNull(textView4, "view.textTime");
                this.textTime = textView4;
                TextView textView5 = (TextView) view.findViewById(R.id.textStackTrace);
                Intrinsics.checkExpressionValueIsNotNull(textView5, "view.textStackTrace");
                this.textStackTrace = textView5;
                SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switchStack);
                Intrinsics.checkExpressionValueIsNotNull(switchCompat, "view.switchStack");
                this.switchStack = switchCompat;
            }

            public final TextView getTextClass() {
                return this.textClass;
            }

            public final TextView getTextCount() {
                return this.textCount;
            }

            public final TextView getTextMethod() {
                return this.textMethod;
            }

            public final TextView getTextStackTrace() {
                return this.textStackTrace;
            }

            public final TextView getTextTime() {
                return this.textTime;
            }

            public final SwitchCompat getSwitchStack() {
                return this.switchStack;
            }
        }
    }
}
