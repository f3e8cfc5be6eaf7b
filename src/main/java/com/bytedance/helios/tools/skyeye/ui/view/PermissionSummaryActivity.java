/*
 * Builds a permission report for the running app. onCreate parses a catalogue of PermissionInfo
 * entries from a bundled asset. It marks each entry whose value matches one of the app's requested
 * permissions as declared, and also as granted when the permission is held. A sorted copy is then
 * shown in a RecyclerView through PermissionAdapter. Three spinners offer level, declared and
 * granted choices, a confirm button gets a listener holding this activity, and static accessors
 * expose the catalogue, adapter and labels outside the instance.
 */
package com.bytedance.helios.tools.skyeye.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.helios.common.utils.AssetUtils;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.helios.tools.skyeye.ui.model.PermissionInfo;
import com.bytedance.helios.tools.skyeye.utils.JsonUtils;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

public final class PermissionSummaryActivity extends AppCompatActivity {
    /**
     * Id-to-view map used by findCachedViewById, created on first use and never cleared.
     */
    private HashMap viewCache;
    /**
     * Starts empty, so if the asset cannot be read or parsed, both the list and the level spinner
     * show no catalogue entries.
     */
    private List permissionInfos = CollectionsKt.emptyList();
    private PermissionSummaryActivity$PermissionAdapter adapter;
    /**
     * First entry of the level spinner, inserted ahead of the levels taken from the catalogue.
     */
    private final String levelFilterLabel = "\u7b49\u7ea7\u7b5b\u9009";
    /**
     * The declare and grant spinners each list their filter label first, then the two state labels
     * that the static getters below also return.
     */
    private final String declareFilterLabel = "\u58f0\u660e\u7b5b\u9009";
    private final String declaredLabel = "\u5df2\u58f0\u660e";
    private final String undeclaredLabel = "\u672a\u58f0\u660e";
    private final String grantFilterLabel = "\u6388\u6743\u7b5b\u9009";
    private final String grantedLabel = "\u5df2\u6388\u6743";
    private final String notGrantedLabel = "\u672a\u6388\u6743";

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Any Throwable from the body is rethrown unchanged through sneakyThrow, including the
        // checked NameNotFoundException that getPackageInfo declares, so this override needs no
        // throws clause.
        try {
            ActivityTracer.onActivityCreate((Activity) this, savedInstanceState);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.helios_activity_permission_summary);
            // Asset failures are only printed; the screen still opens with the empty list that
            // permissionInfos started with.
            try {
                String readAssetFile = AssetUtils.readAssetText((Context) this, "default_permission_info_json.txt");
                // The anonymous subclass carries the full List<PermissionInfo> type, so JsonUtils
                // can build PermissionInfo elements.
                Type type = new PermissionListType().getType();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) type, "object : TypeToken<List<PermissionInfo>>() {}.type");
                this.permissionInfos = (List) JsonUtils.fromJson(readAssetFile, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // GET_PERMISSIONS is required for requestedPermissions to be filled in.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) packageInfo, "packageManager.getPackag\u2026eManager.GET_PERMISSIONS)");
            String[] list = packageInfo.requestedPermissions;
            // requestedPermissions is null when the manifest requests no permissions; this check
            // then throws, and the outer catch rethrows it.
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) list, "requestedPermissions");
            // For each requested permission the catalogue is scanned in order and the first entry
            // whose value equals the permission name is taken. Names with no entry are skipped,
            // and the cost is the number of requested permissions times the catalogue size.
            for (String permission : list) {
                Iterator it = ((Iterable) this.permissionInfos).iterator();
                PermissionInfo candidate;
                while (true) {
                    if (!it.hasNext()) {
                        candidate = null;
                        break;
                    }
                    candidate = (PermissionInfo) it.next();
                    if (Intrinsics.areEqual((Object) candidate.getValue(), (Object) permission)) {
                        break;
                    }
                }
                PermissionInfo info = candidate;
                if (info != null) {
                    // The flags are set on the catalogue objects themselves, so the adapter's
                    // sorted copy built below sees them too.
                    info.setDeclared(true);
                    // Before API 23, permissions are granted at install time, so a declared
                    // permission counts as granted; from 23 on, checkSelfPermission must return 0,
                    // which is PERMISSION_GRANTED.
                    if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == 0) {
                        info.setGranted(true);
                    }
                }
            }
            RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.rvPermissions);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) recyclerView, "rvPermissions");
            PermissionSummaryActivity permissionSummaryActivity = this;
            // Rows are stacked vertically with a divider between them; the 1 passed below is
            // DividerItemDecoration.VERTICAL.
            recyclerView.setLayoutManager(new LinearLayoutManager(permissionSummaryActivity));
            ((RecyclerView) findCachedViewById(R.id.rvPermissions)).addItemDecoration(new DividerItemDecoration(permissionSummaryActivity, 1));
            // The adapter gets a copy sorted by InitialPermissionComparator, while permissionInfos
            // keeps the asset order used for the level spinner.
            this.adapter = new PermissionSummaryActivity$PermissionAdapter(this, CollectionsKt.sortedWith((Iterable) this.permissionInfos, (Comparator) new InitialPermissionComparator()));
            RecyclerView recyclerView2 = (RecyclerView) findCachedViewById(R.id.rvPermissions);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) recyclerView2, "rvPermissions");
            recyclerView2.setAdapter(this.adapter);
            ((Button) findCachedViewById(R.id.btnConfirm)).setOnClickListener(new ConfirmClickListener(this));
            // Level choices come from mapping every entry through LevelSelector, keeping the
            // results LevelFilter accepts, and dropping repeats; distinct keeps first occurrences,
            // so levels appear in catalogue order.
            List arrayList = CollectionsKt.toMutableList((Collection) CollectionsKt.distinct((Iterable) SequencesKt.toList(SequencesKt.filter(SequencesKt.map(CollectionsKt.asSequence((Iterable) this.permissionInfos), (Function1) LevelSelector.INSTANCE), (Function1) LevelFilter.INSTANCE))));
            // Inserting the label at index 0 makes it the entry that the following setSelection(0,
            // true) picks.
            arrayList.add(0, this.levelFilterLabel);
            ArrayAdapter arrayAdapter = new ArrayAdapter(permissionSummaryActivity, android.R.layout.simple_spinner_item, arrayList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner = (Spinner) findCachedViewById(R.id.spnLevel);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) spinner, "spnLevel");
            spinner.setAdapter((SpinnerAdapter) arrayAdapter);
            ((Spinner) findCachedViewById(R.id.spnLevel)).setSelection(0, true);
            // The declare choices are fixed: the label, then declared, then undeclared, in that
            // order.
            ArrayAdapter arrayAdapter2 = new ArrayAdapter(permissionSummaryActivity, android.R.layout.simple_spinner_item, CollectionsKt.listOf(new String[]{this.declareFilterLabel, this.declaredLabel, this.undeclaredLabel}));
            arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner2 = (Spinner) findCachedViewById(R.id.spnDeclare);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) spinner2, "spnDeclare");
            spinner2.setAdapter((SpinnerAdapter) arrayAdapter2);
            ((Spinner) findCachedViewById(R.id.spnDeclare)).setSelection(0, true);
            // The grant spinner follows the same three-entry pattern and is also set to position
            // 0.
            ArrayAdapter arrayAdapter3 = new ArrayAdapter(permissionSummaryActivity, android.R.layout.simple_spinner_item, CollectionsKt.listOf(new String[]{this.grantFilterLabel, this.grantedLabel, this.notGrantedLabel}));
            arrayAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner3 = (Spinner) findCachedViewById(R.id.spnGrant);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) spinner3, "spnGrant");
            spinner3.setAdapter((SpinnerAdapter) arrayAdapter3);
            ((Spinner) findCachedViewById(R.id.spnGrant)).setSelection(0, true);
        } catch (Throwable thrown) {
            // Written as a throw so the compiler sees the method end here; sneakyThrow itself
            // always throws.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the view with the given id, caching the lookup.
     *
     * @param i the view id
     * @return the view
     */
    public final View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A hit returns at once. A stored null counts as a miss, so an id absent from the layout
        // is looked up again on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    protected final void onDestroy() {
        // Each lifecycle override reports to ActivityTracer first and then calls super.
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
        // Flush pending pre-draw callbacks while the optimizer is active
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = (Activity) this;
            // The dispatch runs only on API 21 and above, and any Throwable from it is swallowed
            // so that onStop still completes.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * These static accessors take the activity explicitly and return its private fields;
     * getAdapter returns null until onCreate has created the adapter.
     */
    public static final List getPermissionInfos(PermissionSummaryActivity permissionSummaryActivity) {
        return permissionSummaryActivity.permissionInfos;
    }

    public static final PermissionSummaryActivity$PermissionAdapter getAdapter(PermissionSummaryActivity permissionSummaryActivity) {
        return permissionSummaryActivity.adapter;
    }

    public static final String getLevelFilterLabel(PermissionSummaryActivity permissionSummaryActivity) {
        return permissionSummaryActivity.levelFilterLabel;
    }

    public static final String getDeclaredLabel(PermissionSummaryActivity permissionSummaryActivity) {
        return permissionSummaryActivity.declaredLabel;
    }

    public static final String getUndeclaredLabel(PermissionSummaryActivity permissionSummaryActivity) {
        return permissionSummaryActivity.undeclaredLabel;
    }

    public static final String getGrantedLabel(PermissionSummaryActivity permissionSummaryActivity) {
        return permissionSummaryActivity.grantedLabel;
    }

    public static final String getNotGrantedLabel(PermissionSummaryActivity permissionSummaryActivity) {
        return permissionSummaryActivity.notGrantedLabel;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing, so the original Throwable is thrown as is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
