package com.bytedance.ruler.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/** Asks for a new mock value of a key; empty text removes the mock. */
public final class MockValueDialog {
    private MockValueDialog() {
    }

    public static AlertDialog show(Context context, final String key, final Runnable onSaved) {
        final EditText input = new EditText(context);
        Object current = MockParamStore.get(key);
        input.setText(current != null ? current.toString() : "");
        return new AlertDialog.Builder(context)
                .setTitle(key)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    MockParamStore.set(key, input.getText().toString());
                    onSaved.run();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
