/*
 * Lists the test screens from the ActivityRegistry map, one row per entry, labelled with the
 * entry's key. A click is handed to an ItemClickListener that gets both the holder and the entry.
 */
package com.bytedance.ruler.debug.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.writer_assistant_flutter.R;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class TestItemAdapter extends RecyclerView.Adapter {

    /**
     * The map is fetched once, when the adapter is created.
     */
    private final HashMap<String, Class<? extends AppCompatActivity>> items = ActivityRegistry.getTestActivities();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ruler_test_item, viewGroup, false);
        return new TestItemViewHolder(inflate);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        TestItemViewHolder testItemViewHolder = (TestItemViewHolder) viewHolder;
        Set<Map.Entry<String, Class<? extends AppCompatActivity>>> entrySet = this.items.entrySet();
        // elementAt walks the set from the start on every bind, so binding costs time linear in
        // the map's size. Row order follows HashMap iteration order, not insertion order.
        Map.Entry entry = (Map.Entry) CollectionsKt.elementAt(entrySet, i);
        TextView textView = (TextView) testItemViewHolder.itemView.findViewById(R.id.item_name);
        textView.setText((CharSequence) entry.getKey());
        testItemViewHolder.itemView.setOnClickListener(new ItemClickListener(testItemViewHolder, entry));
    }

    @Override
    public final int getItemCount() {
        int size = this.items.entrySet().size();
        // RecyclerView calls this often, so the log line repeats many times.
        Log.d("RulerDebug", "count hit, count" + size);
        return size;
    }
}
