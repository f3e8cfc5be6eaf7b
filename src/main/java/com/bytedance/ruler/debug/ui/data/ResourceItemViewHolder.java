/*
 * View holder for a resource row that builds its own Gson, with pretty printing on and HTML
 * escaping off, and exposes it through a static accessor that takes the holder.
 */
package com.bytedance.ruler.debug.ui.data;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class ResourceItemViewHolder extends RecyclerView.ViewHolder {

    private final Gson gson;

    public ResourceItemViewHolder(View view) {
        super(view);
        this.gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    }

    public static final Gson getGson(ResourceItemViewHolder holder) {
        return holder.gson;
    }
}
