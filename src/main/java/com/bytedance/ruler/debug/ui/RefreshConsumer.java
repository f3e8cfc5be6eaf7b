package com.bytedance.ruler.debug.ui;

import io.reactivex.functions.Consumer;

/** Re-binds a data row on each refresh tick. */
public final class RefreshConsumer implements Consumer<Long> {
    private final ParamsPreviewViewHolder holder;

    public RefreshConsumer(ParamsPreviewViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void accept(Long tick) {
        if (holder.getKey() != null) {
            holder.bindKey(holder.getKey());
        }
    }
}
