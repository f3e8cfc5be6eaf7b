/*
 * Drives the strategy test view: onCreateView inflates its layout, onViewCreated gives the
 * pre-eval and eval buttons listener objects that get this fragment and its root view, and
 * parseArray turns a JSONArray into a List through the fragment's one Gson instance.
 */
package com.bytedance.ruler.debug.ui.strategy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.bytedance.writer_assistant_flutter.R;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;

public final class StrategyTestFragment extends Fragment {
    private final Gson gson = new Gson();

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager.
        return layoutInflater.inflate(R.layout.layout_ruler_strategy_fragment, viewGroup, false);
    }

    public final Object parseArray(JSONArray jsonArray) {
        // The array is serialised to JSON text and parsed back by Gson into plain Java types, so
        // JSON numbers come back as Double; a null array becomes the text "null" and yields null.
        Object fromJson = this.gson.fromJson(String.valueOf(jsonArray), List.class);
        return fromJson;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((Button) view.findViewById(R.id.bt_pre_eval)).setOnClickListener(new PreEvalClickListener(this, view));
        ((Button) view.findViewById(R.id.bt_eval)).setOnClickListener(new EvalClickListener(this, view));
    }
}
