/*
 * Shows one row per entry in the ApiInvokeRegistry list. Binding leaves each row's inflated views
 * untouched, so every row shows the layout's default content.
 */
package com.bytedance.ruler.debug.ui.apiinvoke;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.writer_assistant_flutter.R;

import java.util.ArrayList;

public final class ApiInvokeAdapter extends RecyclerView.Adapter {
  /**
   * This list is fetched once, at construction; getItemCount reads its current size.
   */
  private final ArrayList<Object> items = ApiInvokeRegistry.getItems();

  @Override public final RecyclerView.ViewHolder onCreateViewHolder(
      ViewGroup parent,
      int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ruler_api_invoke_item, parent, false);
    return new ApiInvokeViewHolder(view);
  }

  @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Nothing to bind
  }

  @Override public final int getItemCount() {
    return this.items.size();
  }
}
