/*
 * Feeds the parameter list with keys taken from the registered getters; row 0 is a header and row
 * n shows key n-1. Each holder starts its periodic refresh when attached to the window and stops
 * it when detached, so only attached rows keep refreshing. loadKeys has to run before the adapter
 * is set, as the fragment does, because nothing here notifies the view of new data.
 */
package com.bytedance.ruler.debug.ui.mock;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ruler.debug.MockParamStore;
import com.bytedance.ruler.param.ParamRegistry;
import com.bytedance.writer_assistant_flutter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class ParamAdapter extends RecyclerView.Adapter<ParamsPreviewViewHolder> {
    /**
     * Ordered as the registry's key set iterates. It only grows, so calling loadKeys twice lists
     * every key twice.
     */
    private final List<String> keys = new ArrayList();

    public final void loadKeys() {
        Set<String> registeredKeys = ParamRegistry.getGetters().keySet();
        Intrinsics.checkExpressionValueIsNotNull(registeredKeys, "ParamRegistry.getters.keys");
        for (String key : registeredKeys) {
            List<String> keyList = this.keys;
            Intrinsics.checkExpressionValueIsNotNull(key, "it");
            keyList.add(key);
            Log.d("RulerDebug", "key: " + key);
            MockParamStore.get(key);
        }
    }

    @Override  // androidx.recyclerview.widget.RecyclerView$Adapter
    public final int getItemCount() {
        // The first row is the header
        return this.keys.size() + 1;
    }

    /**
     * Position 0 gets the header labels, and every other position is shifted by one. For example,
     * with three keys, positions 1 to 3 bind keys 0 to 2.
     */
    @Override
    public final void onBindViewHolder(ParamsPreviewViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        if (position == 0) {
            holder.bindPlaceholder();
            return;
        }
        holder.bind(this.keys.get(position - 1));
    }

    /**
     * One row layout serves both the header and the parameter rows, since viewType is ignored.
     */
    @Override
    public final ParamsPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_param_edit_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…edit_item, parent, false)");
        return new ParamsPreviewViewHolder(inflate);
    }

    @Override
    public final void onViewAttachedToWindow(ParamsPreviewViewHolder holder) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onViewAttachedToWindow(holder);
        holder.startRefresh();
    }

    @Override
    public final void onViewDetachedFromWindow(ParamsPreviewViewHolder holder) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onViewDetachedFromWindow(holder);
        holder.stopRefresh();
    }
}
