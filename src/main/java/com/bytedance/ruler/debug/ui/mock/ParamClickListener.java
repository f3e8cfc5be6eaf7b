package com.bytedance.ruler.debug.ui.mock;

import android.view.View;

import com.bytedance.ruler.debug.MockValueDialog;

/** Opens the mock value editor of the row's key. */
public final class ParamClickListener implements View.OnClickListener {
    private final ParamsPreviewViewHolder holder;
    private final String key;

    public ParamClickListener(ParamsPreviewViewHolder holder, String key) {
        this.holder = holder;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        MockValueDialog.show(v.getContext(), key, () -> holder.bind(key));
    }
}
