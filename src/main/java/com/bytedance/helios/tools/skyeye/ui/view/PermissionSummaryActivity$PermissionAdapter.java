/*
 * Feeds PermissionInfo entries to a RecyclerView, one row per entry. onCreateViewHolder inflates
 * the row layout with the activity as inflater context and wraps it in a MyViewHolder.
 * onBindViewHolder then fills that holder from the list entry at the given position. The
 * constructor keeps the list as passed, while updatePermissions replaces it with a sorted copy and
 * redraws every row.
 */
package com.bytedance.helios.tools.skyeye.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.helios.tools.skyeye.ui.model.PermissionInfo;
import com.bytedance.writer_assistant_flutter.R;

import java.util.Comparator;
import java.util.List;

public final class PermissionSummaryActivity$PermissionAdapter extends RecyclerView.Adapter {
    private PermissionSummaryActivity activity;
    private List permissionInfos;

    public PermissionSummaryActivity$PermissionAdapter(PermissionSummaryActivity activity, List list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "permissionInfoList");
        this.activity = activity;
        this.permissionInfos = list;
    }

    @Override
    public final int getItemCount() {
        return this.permissionInfos.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PermissionSummaryActivity$PermissionAdapter$MyViewHolder holder = (PermissionSummaryActivity$PermissionAdapter$MyViewHolder) viewHolder;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        PermissionInfo info = (PermissionInfo) this.permissionInfos.get(i);
        holder.getNameView().setText(info.getName());
        // A positive deprecated version turns the text into a range: version 23 with deprecated 29
        // gives "23 - 29", while zero or less shows just "23".
        holder.getVersionView().setText(info.getDeprecatedVersion() > 0 ? info.getVersion() + " - " + info.getDeprecatedVersion() : String.valueOf(info.getVersion()));
        holder.getLevelView().setText(info.getLevel());
        // The boolean flags are appended after a fixed prefix, so the row reads that prefix
        // followed by "true" or "false".
        holder.getDeclareView().setText("\u58f0\u660e\uff1a" + info.isDeclared());
        holder.getGrantView().setText("\u6388\u6743\uff1a" + info.isGranted());
        // When the entry is not expanded the detail text is set to an empty string, so a recycled
        // row never keeps the previous item's value, url and description.
        holder.getDetailView().setText(info.isDetail() ? info.getValue() + "\n\n" + info.getUrl() + "\n\n" + info.getDesc() : "");
        // The old listener is removed before setChecked so that restoring this item's state on a
        // recycled row does not fire the listener of the item the row showed before.
        holder.getDetailSwitch().setOnCheckedChangeListener(null);
        holder.getDetailSwitch().setChecked(info.isDetail());
        holder.getDetailSwitch().setOnCheckedChangeListener(new DetailSwitchListener(info, holder));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies the layout params.
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.helios_item_permission_summary, viewGroup, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) inflate, "LayoutInflater.from(this\u2026n_summary, parent, false)");
        return new PermissionSummaryActivity$PermissionAdapter$MyViewHolder(this, inflate);
    }

    public final void updatePermissions(List list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "permissionInfoList");
        // sortedWith returns a new list, so the caller's list keeps its own order;
        // notifyDataSetChanged then rebinds all visible rows.
        this.permissionInfos = kotlin.collections.CollectionsKt.sortedWith((Iterable) list, (Comparator) new PermissionListComparator());
        notifyDataSetChanged();
    }
}
