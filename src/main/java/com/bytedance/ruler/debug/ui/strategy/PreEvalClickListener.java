package com.bytedance.ruler.debug.ui.strategy;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.ruler.cel.Instruction;
import com.bytedance.ruler.converter.JsonConverter;
import com.bytedance.ruler.param.ParamRegistry;
import com.bytedance.writer_assistant_flutter.R;
import com.google.gson.JsonArray;

/** Compiles the typed rule and shows its instruction list, or the syntax error. */
public final class PreEvalClickListener implements View.OnClickListener {
    private final StrategyTestFragment fragment;
    private final View root;

    public PreEvalClickListener(StrategyTestFragment fragment, View root) {
        this.fragment = fragment;
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        String cel = ((EditText) root.findViewById(R.id.et_cel)).getText().toString();
        String text;
        try {
            JsonArray instructions = new JsonArray();
            for (Instruction instruction : ParamRegistry.getCelManager().parseInstructions(cel)) {
                instructions.add(JsonConverter.toJson(instruction.data()));
            }
            text = instructions.toString();
        } catch (RuntimeException e) {
            text = "error: " + e.getMessage();
        }
        ((TextView) root.findViewById(R.id.tv_result)).setText(text);
    }
}
