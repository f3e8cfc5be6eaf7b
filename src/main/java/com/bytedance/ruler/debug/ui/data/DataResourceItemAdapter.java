/*
 * RecyclerView adapter that shows one row per entry of the map from
 * ActivityRegistry.getActivities(), with the entry's key as the row title. Rows are inflated from
 * layout_ruler_debug_data_resource_item. Binding gives the copy button a CopyButtonListener and
 * the title a ItemClickListener, each built from the holder and that row's views or entry.
 */
package com.bytedance.ruler.debug.ui.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.writer_assistant_flutter.R;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DataResourceItemAdapter extends RecyclerView.Adapter<ResourceItemViewHolder> {

    /**
     * The map reference is captured once at construction, and both getItemCount and
     * onBindViewHolder read from it.
     */
    private final HashMap<String, Class<? extends AppCompatActivity>> activities = ActivityRegistry.getActivities();

    @Override
    public final int getItemCount() {
        Set<Map.Entry<String, Class<? extends AppCompatActivity>>> entrySet = activities.entrySet();
        return entrySet.size();
    }

    @Override
    public final void onBindViewHolder(ResourceItemViewHolder resourceItemViewHolder, int i) {
        Set<Map.Entry<String, Class<? extends AppCompatActivity>>> entrySet = activities.entrySet();
        // elementAt walks the entry set's iterator up to position i, so position 2 is the third
        // entry yielded; order follows HashMap iteration, not insertion, and binding cost grows
        // with i.
        Object obj = CollectionsKt.elementAt(entrySet, i);
        Map.Entry entry = (Map.Entry) obj;
        TextView textView = (TextView) resourceItemViewHolder.itemView.findViewById(R.id.item_name);
        textView.setText((CharSequence) entry.getKey());
        Button button = (Button) resourceItemViewHolder.itemView.findViewById(R.id.copy_button);
        // Fresh listeners are set on each bind, replacing the ones left on a recycled row from its
        // earlier position.
        button.setOnClickListener((View.OnClickListener) new CopyButtonListener(resourceItemViewHolder, textView, button));
        textView.setOnClickListener((View.OnClickListener) new ItemClickListener(resourceItemViewHolder, entry));
    }

    @Override
    public final ResourceItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ruler_debug_data_resource_item, viewGroup, false);
        return new ResourceItemViewHolder(inflate);
    }
}
