/*
 * Plain row holder for the API invoke list; it holds only the inflated view.
 */
package com.bytedance.ruler.debug.ui.apiinvoke;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ApiInvokeViewHolder extends RecyclerView.ViewHolder {
  public ApiInvokeViewHolder(View itemView) {
    super(itemView);
  }
}
