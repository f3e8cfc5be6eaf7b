/*
 * Builds the parameter editing screen: two switches set from the db and mock settings, a reset
 * button, and a list of every registered parameter with dividers. The view is inflated in
 * onCreateView and wired in onViewCreated. onViewCreated creates a fresh adapter each time and
 * loads its keys before attaching it, so the list is complete on first layout.
 */
package com.bytedance.ruler.debug.ui.mock;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.writer_assistant_flutter.R;

import kotlin.jvm.internal.Intrinsics;

public final class ParamsEditFragment extends Fragment {
    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.layout_ruler_debug_params_edit_fragment, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // The casts assume the layout's view types; a different widget under one of these ids
        // throws ClassCastException here.
        RecyclerView container = (RecyclerView) view.findViewById(R.id.params_container);
        Switch dbSwitch = (Switch) view.findViewById(R.id.preview_db_switch);
        Intrinsics.checkExpressionValueIsNotNull(dbSwitch, "dbSwitch");
        dbSwitch.setChecked(DebugDbSettings.isEnabled());
        // The db listener receives the switch itself, while the mock and reset listeners are
        // shared single instances.
        dbSwitch.setOnClickListener(new DbSwitchListener(dbSwitch));
        Switch mockSwitch = (Switch) view.findViewById(R.id.preview_mock_switch);
        Intrinsics.checkExpressionValueIsNotNull(mockSwitch, "mockSwitch");
        mockSwitch.setChecked(MockSettings.isEnabled());
        mockSwitch.setOnClickListener(MockSwitchListener.INSTANCE);
        ((Button) view.findViewById(R.id.mock_reset_button)).setOnClickListener(MockResetListener.INSTANCE);
        ParamAdapter paramAdapter = new ParamAdapter();
        paramAdapter.loadKeys();
        Intrinsics.checkExpressionValueIsNotNull(container, "container");
        container.setAdapter(paramAdapter);
        // Orientation 1 is DividerItemDecoration.VERTICAL.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), 1);
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ruler_debug_param_item_divider);
        // A missing divider drawable throws a NullPointerException rather than leaving the list
        // without dividers.
        if (drawable == null) {
            Intrinsics.throwNpe();
        }
        dividerItemDecoration.setDrawable(drawable);
        container.addItemDecoration(dividerItemDecoration);
    }
}
