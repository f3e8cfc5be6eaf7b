package com.bytedance.ruler.debug.ui.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.ruler.debug.ui.data.StrategyActivities.StrategyProviderRegistry;
import com.bytedance.ruler.strategy.provider.StrategyProvider;

/** Copies the config of the row's provider, as pretty JSON, to the clipboard. */
public final class CopyButtonListener implements View.OnClickListener {
    private final ResourceItemViewHolder holder;
    private final TextView nameView;
    private final Button button;

    public CopyButtonListener(ResourceItemViewHolder holder, TextView nameView, Button button) {
        this.holder = holder;
        this.nameView = nameView;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        String name = nameView.getText().toString();
        StrategyProvider provider = StrategyProviderRegistry.getProviders().get(name);
        String json = provider != null ? ResourceItemViewHolder.getGson(holder).toJson(provider.getConfig()) : "";
        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(name, json));
        button.setText(provider != null ? "已复制" : "无数据");
    }
}
