/*
 * Backs a list of parameter keys with one header row above them. The type string chooses where the
 * keys come from: ConstRegistry or ParamRegistry getter names. The constructor leaves the list
 * empty, so populateKeys must run to fill it. Each row is a ParamsPreviewViewHolder; its periodic
 * refresh is started when the row is attached to the window and stopped when it is detached.
 */
package com.bytedance.ruler.debug.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ruler.param.ConstRegistry;
import com.bytedance.ruler.param.ParamRegistry;
import com.bytedance.writer_assistant_flutter.R;

import java.util.ArrayList;
import java.util.List;

public final class ParamAdapter extends RecyclerView.Adapter {

    /**
     * Filled only by populateKeys, which appends without clearing, so calling it twice lists every
     * key twice.
     */
    private final List<String> keys;
    /**
     * Only "const" and "params" produce keys; any other value leaves the list empty, and null
     * makes populateKeys throw at hashCode().
     */
    private final String type;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_param_edit_item, viewGroup, false);
        return new ParamsPreviewViewHolder(inflate);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        ParamsPreviewViewHolder paramsPreviewViewHolder = (ParamsPreviewViewHolder) viewHolder;
        super.onViewAttachedToWindow(paramsPreviewViewHolder);
        // The timer runs only while the row is on screen, so rows that scroll away stop
        // refreshing.
        paramsPreviewViewHolder.startRefresh();
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        ParamsPreviewViewHolder paramsPreviewViewHolder = (ParamsPreviewViewHolder) viewHolder;
        super.onViewDetachedFromWindow(paramsPreviewViewHolder);
        paramsPreviewViewHolder.stopRefresh();
    }

    /**
     * Nothing here notifies the RecyclerView, so keys added after the adapter is attached are not
     * drawn until the caller triggers a data-change refresh.
     */
    public final void populateKeys() {
        // Switch on the hash of the type, then confirm with equals
        switch (this.type.hashCode()) {
            case 94844771:
                // If the hash matches but the string differs, the method returns without adding
                // anything.
                if (this.type.equals("const")) {
                    for (String str : ConstRegistry.getGetters().keySet()) {
                        List<String> list = this.keys;
                        list.add(str);
                    }
                    return;
                }
                return;
            case -995427962:
                if (this.type.equals("params")) {
                    for (String str : ParamRegistry.getGetters().keySet()) {
                        List<String> list2 = this.keys;
                        list2.add(str);
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ParamsPreviewViewHolder paramsPreviewViewHolder = (ParamsPreviewViewHolder) viewHolder;
        // Position 0 is the header row
        if (i == 0) {
            paramsPreviewViewHolder.showPlaceholder();
        } else {
            // Data rows are shifted by one for the header. For example, position 3 shows
            // keys.get(2), the third key.
            paramsPreviewViewHolder.bindKey(this.keys.get(i - 1));
        }
    }

    @Override
    public final int getItemCount() {
        // The extra row is the header, so with no keys the count is 1 and only the header is
        // shown.
        return this.keys.size() + 1;
    }

    public ParamAdapter(String type) {
        this.type = type;
        this.keys = new ArrayList<>();
    }
}
