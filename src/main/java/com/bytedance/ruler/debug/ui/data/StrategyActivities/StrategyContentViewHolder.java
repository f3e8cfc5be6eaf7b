/*
 * Row holder that shows a provider's name and its config rendered as pretty-printed JSON.
 */
package com.bytedance.ruler.debug.ui.data.StrategyActivities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ruler.strategy.provider.StrategyProvider;
import com.bytedance.writer_assistant_flutter.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public final class StrategyContentViewHolder extends RecyclerView.ViewHolder {

    /**
     * One Gson per holder; pretty printing adds line breaks and indentation, and disabling HTML
     * escaping keeps characters such as < and & as they are.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public StrategyContentViewHolder(View view) {
        super(view);
    }

    public final void bind(StrategyProvider strategyProvider) {
        View findViewById = this.itemView.findViewById(R.id.item_name);
        ((TextView) findViewById).setText(strategyProvider.getName());
        View findViewById2 = this.itemView.findViewById(R.id.item_value);
        ((TextView) findViewById2).setText(this.gson.toJson((JsonElement) strategyProvider.getConfig()));
    }
}
