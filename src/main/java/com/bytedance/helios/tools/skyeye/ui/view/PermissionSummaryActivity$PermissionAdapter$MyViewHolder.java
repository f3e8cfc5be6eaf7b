/*
 * Caches the seven child views of one inflated permission row, six TextViews and one SwitchCompat,
 * so binding a recycled row does not repeat findViewById. All lookups happen once in the
 * constructor. Kotlin's Intrinsics checks each result and throws if the row layout lacks that id.
 * PermissionAdapter creates the holder in onCreateViewHolder and writes item data into these views
 * through the getters in onBindViewHolder.
 */
package com.bytedance.helios.tools.skyeye.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.writer_assistant_flutter.R;

public final class PermissionSummaryActivity$PermissionAdapter$MyViewHolder extends RecyclerView.ViewHolder {
    private final SwitchCompat detailSwitch;
    private final TextView detailView;
    private final TextView declareView;
    /**
     * Set to the adapter passed in by onCreateViewHolder; unlike the view fields it is not final.
     */
    private PermissionSummaryActivity$PermissionAdapter owningAdapter;
    private final TextView grantView;
    private final TextView levelView;
    private final TextView nameView;
    private final TextView versionView;

    public PermissionSummaryActivity$PermissionAdapter$MyViewHolder(PermissionSummaryActivity$PermissionAdapter adapter, View view) {
        super(view);
        // Throws at once if the inflated row is null, naming the parameter "view", before any
        // lookup runs.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        this.owningAdapter = adapter;
        View findViewById = view.findViewById(R.id.textName);
        // Each lookup is checked before the cast, so a missing id fails here with the quoted name
        // rather than later during binding.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) findViewById, "view.textName");
        this.nameView = (TextView) findViewById;
        findViewById = view.findViewById(R.id.textVersion);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) findViewById, "view.textVersion");
        this.versionView = (TextView) findViewById;
        findViewById = view.findViewById(R.id.textLevel);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) findViewById, "view.textLevel");
        this.levelView = (TextView) findViewById;
        findViewById = view.findViewById(R.id.textDeclare);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) findViewById, "view.textDeclare");
        this.declareView = (TextView) findViewById;
        findViewById = view.findViewById(R.id.textGrant);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) findViewById, "view.textGrant");
        this.grantView = (TextView) findViewById;
        findViewById = view.findViewById(R.id.textDetail);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) findViewById, "view.textDetail");
        this.detailView = (TextView) findViewById;
        // The switch lookup uses its own local because the result is cast to SwitchCompat, which
        // the adapter needs for its checked-change listener.
        View findViewById2 = view.findViewById(R.id.switchDetail);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) findViewById2, "view.switchDetail");
        this.detailSwitch = (SwitchCompat) findViewById2;
    }

    /**
     * These getters hand out the cached views; the adapter calls them on every bind, so they stay
     * plain field reads.
     */
    public final SwitchCompat getDetailSwitch() {
        return this.detailSwitch;
    }

    public final TextView getDetailView() {
        return this.detailView;
    }

    public final TextView getDeclareView() {
        return this.declareView;
    }

    public final TextView getGrantView() {
        return this.grantView;
    }

    public final TextView getLevelView() {
        return this.levelView;
    }

    public final TextView getNameView() {
        return this.nameView;
    }

    public final TextView getVersionView() {
        return this.versionView;
    }
}
