package com.bytedance.ruler.debug.ui.strategy;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.ruler.Ruler;
import com.bytedance.writer_assistant_flutter.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Evaluates the typed rule with the typed JSON params (others come from the registry). */
public final class EvalClickListener implements View.OnClickListener {
    private final StrategyTestFragment fragment;
    private final View root;

    public EvalClickListener(StrategyTestFragment fragment, View root) {
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        String cel = ((EditText) root.findViewById(R.id.et_cel)).getText().toString();
        String paramsText = ((EditText) root.findViewById(R.id.et_params)).getText().toString().trim();
        String text;
        try {
            Map<String, Object> params = new HashMap<>();
            JSONObject json = new JSONObject(paramsText.isEmpty() ? "{}" : paramsText);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                params.put(key, value instanceof JSONArray ? fragment.parseArray((JSONArray) value)
                        : value == JSONObject.NULL ? null : value);
            }
            text = "result: " + Ruler.eval(cel, params);
        } catch (JSONException | RuntimeException e) {
            text = "error: " + e.getMessage();
        }
        ((TextView) root.findViewById(R.id.tv_result)).setText(text);
    }
}
