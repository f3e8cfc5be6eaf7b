/*
 * Fragment that inflates a layout holding a RecyclerView and, when it was built with a
 * StrategyProvider, attaches a StrategyContentAdapter showing that provider. The provider is kept
 * only in a field, not in fragment arguments, so an instance rebuilt through the no-arg
 * constructor has none.
 */
package com.bytedance.ruler.debug.ui.data.StrategyActivities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ruler.strategy.provider.StrategyProvider;
import com.bytedance.writer_assistant_flutter.R;

public final class StrategyContentFragment extends Fragment {
    /**
     * Null when created through the no-arg constructor; onViewCreated checks this before building
     * an adapter.
     */
    private final StrategyProvider strategyProvider;

    // Used when the fragment manager re-creates the fragment; it then shows nothing and is replaced.
    public StrategyContentFragment() {
        this(null);
    }

    public StrategyContentFragment(StrategyProvider strategyProvider) {
        this.strategyProvider = strategyProvider;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.layout_ruler_debug_data_resource_content_fragment, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.container);
        // Without a provider the RecyclerView keeps no adapter and shows no rows.
        if (this.strategyProvider == null) {
            return;
        }
        StrategyContentAdapter strategyContentAdapter = new StrategyContentAdapter(this.strategyProvider);
        recyclerView.setAdapter(strategyContentAdapter);
    }
}
