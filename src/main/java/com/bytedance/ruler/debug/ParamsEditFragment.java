/*
 * Fragment that inflates a params-edit layout and fills its RecyclerView with a ParamAdapter built
 * for the "type" argument, with custom dividers between rows. The list is set up in onViewCreated,
 * once the inflated view exists.
 */
package com.bytedance.ruler.debug;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ruler.debug.ui.ParamAdapter;
import com.bytedance.writer_assistant_flutter.R;

public final class ParamsEditFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return layoutInflater.inflate(R.layout.layout_ruler_debug_params_edit_fragment, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        String string;
        super.onViewCreated(view, bundle);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.params_container);
        Bundle arguments = getArguments();
        // Falls back to "params" when the fragment has no arguments or the "type" entry is
        // missing.
        if (arguments == null || (string = arguments.getString("type")) == null) {
            string = "params";
        }
        ParamAdapter paramAdapter = new ParamAdapter(string);
        paramAdapter.populateKeys();
        recyclerView.setAdapter(paramAdapter);
        // Orientation 1 is DividerItemDecoration.VERTICAL, which draws a divider below each row.
        // The default divider is then replaced with the ruler drawable.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(view.getContext(), 1);
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ruler_debug_param_item_divider);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }
}
