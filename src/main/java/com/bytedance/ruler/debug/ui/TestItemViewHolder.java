/*
 * Plain row holder; TestItemAdapter works on its itemView directly.
 */
package com.bytedance.ruler.debug.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TestItemViewHolder extends RecyclerView.ViewHolder {
    public TestItemViewHolder(View view) {
        super(view);
    }
}
