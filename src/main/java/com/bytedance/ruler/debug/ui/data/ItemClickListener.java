package com.bytedance.ruler.debug.ui.data;

import android.content.Intent;
import android.view.View;

import java.util.Map;

/** Opens the content screen of the tapped provider. */
public final class ItemClickListener implements View.OnClickListener {
    private final ResourceItemViewHolder holder;
    private final Map.Entry<String, Class<?>> entry;

    @SuppressWarnings("unchecked")
    public ItemClickListener(ResourceItemViewHolder holder, Map.Entry entry) {
        this.holder = holder;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(new Intent(v.getContext(), entry.getValue()));
    }
}
