package com.bytedance.ruler.debug.ui;

import android.content.Intent;
import android.view.View;

import java.util.Map;

/** Opens the activity of the tapped row. */
public final class ItemClickListener implements View.OnClickListener {
    private final TestItemViewHolder holder;
    private final Map.Entry<String, Class<?>> entry;

    @SuppressWarnings("unchecked")
    public ItemClickListener(TestItemViewHolder holder, Map.Entry entry) {
        this.holder = holder;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(new Intent(v.getContext(), entry.getValue()));
    }
}
