/*
 * Adapter that wraps one StrategyProvider in a LinkedHashSet and shows it as a single row,
 * inflated from layout_ruler_data_provider and filled by StrategyContentViewHolder.bind.
 */
package com.bytedance.ruler.debug.ui.data.StrategyActivities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ruler.strategy.provider.StrategyProvider;
import com.bytedance.writer_assistant_flutter.R;

import kotlin.collections.CollectionsKt;

import java.util.LinkedHashSet;

public final class StrategyContentAdapter extends RecyclerView.Adapter<StrategyContentViewHolder> {

    private final LinkedHashSet<StrategyProvider> strategyProviders;

    /**
     * The set holds exactly the provider passed in, so getItemCount returns 1; a null argument is
     * also kept as one element, and bind would then receive null.
     */
    public StrategyContentAdapter(StrategyProvider strategyProvider) {
        LinkedHashSet<StrategyProvider> linkedHashSet = new LinkedHashSet<>();
        linkedHashSet.add(strategyProvider);
        this.strategyProviders = linkedHashSet;
    }

    @Override
    public final int getItemCount() {
        return this.strategyProviders.size();
    }

    @Override
    public final void onBindViewHolder(StrategyContentViewHolder strategyContentViewHolder, int i) {
        // elementAt iterates the set in insertion order; with one element, position 0 yields the
        // constructor's provider.
        Object provider = CollectionsKt.elementAt(this.strategyProviders, i);
        strategyContentViewHolder.bind((StrategyProvider) provider);
    }

    @Override
    public final StrategyContentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false since RecyclerView adds the row view itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ruler_data_provider, viewGroup, false);
        return new StrategyContentViewHolder(inflate);
    }
}
