/*
 * RecyclerView adapter that shows a list of DetailInfo key/value entries as rows with a title and
 * a description. onCreateViewHolder inflates one row layout into a Holder. onBindViewHolder maps
 * each recognised key to a fixed label and rewrites permission result codes into text; unknown or
 * null keys are shown as they are. The list is read on every bind, so the caller's changes appear
 * once the adapter is notified.
 */
package com.bytedance.helios.tools.skyeye.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.helios.tools.skyeye.ui.model.DetailInfo;
import com.bytedance.writer_assistant_flutter.R;

import kotlin.Pair;

import java.util.ArrayList;

public final class DetailInfoAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, held by reference; the adapter only reads it.
     */
    private final ArrayList<DetailInfo> dataList;

    /**
     * Used only to obtain the LayoutInflater for new rows.
     */
    private final Context context;

    @Override
    public final int getItemCount() {
        return dataList.size();
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder holderTmp = (Holder) holder;
        Pair pair;
        String key  = dataList.get(position).getKey();
        String value = dataList.get(position).getValue();
        if (key != null) {
            // Each recognised key swaps in a fixed label string, and the value passes through
            // unchanged.
            switch (key) {
                case "eventId":
                    pair = new Pair("\u4e8b\u4ef6Id\uff1a", value);
                    break;
                case "eventType":
                    pair = new Pair("\u4e8b\u4ef6\u5f52\u5c5e\u5206\u7c7b(\u6743\u9650/\u654f\u611fAPI)\uff1a", value);
                    break;
                case "triggerScene":
                    pair = new Pair("API\u8c03\u7528\u573a\u666f(\u524d\u53f0/\u540e\u53f0)\uff1a", value);
                    break;
                case "currentPage":
                    pair = new Pair("\u4e8b\u4ef6\u53d1\u751f\u65f6\u9876\u5c42\u7684\u9875\u9762\uff1a", value);
                    break;
                case "pageStack":
                    pair = new Pair("\u9875\u9762\u5806\u6808\uff1a", value);
                    break;
                case "permissionType":
                    pair = new Pair("\u4e8b\u4ef6\u7c7b\u578b\uff1a", value);
                    break;
                case "permissionResult":
                    // Only the permission result value is rewritten. Codes "0", "-1", "-2" and
                    // "-3" become fixed text, and any other value, or null, is shown as received.
                    if (value != null) {
                        switch (value) {
                            case "0":
                                value = "\u5df2\u6388\u6743";
                                break;
                            case "-1":
                                value = "\u5df2\u62d2\u7edd";
                                break;
                            case "-2":
                                value = "\u5df2\u62d2\u7edd(AppOps)";
                                break;
                            case "-3":
                                value = "\u672a\u5224\u65ad";
                                break;
                            default:
                                break;
                        }
                    }
                    pair = new Pair("\u6743\u9650\u72b6\u6001\uff1a", value);
                    break;
                case "calledTime":
                    pair = new Pair("API\u8c03\u7528\u65f6\u95f4\uff1a", value);
                    break;
                case "hitSample":
                    pair = new Pair("\u547d\u4e2d\u91c7\u6837\uff1a", value);
                    break;
                case "callStackStr":
                    pair = new Pair("\u8c03\u7528\u5806\u6808\uff1a", value);
                    break;
                case "method":
                    pair = new Pair("\u51fd\u6570\u540d\u79f0\uff1a", value);
                    break;
                case "isBackStarted":
                    pair = new Pair("\u662f\u5426\u4e3a\u540e\u53f0\u542f\u52a8\uff1a", value);
                    break;
                default:
                    // An unrecognised key is shown as its own title.
                    pair = new Pair(key, value);
            }
        } else {
            // A switch on a null String would throw, so a null key is handled here and reaches the
            // title view as null.
            pair = new Pair(key, value);
        }

        // Both pair elements are cast to CharSequence; a null value leaves the view empty.
        holderTmp.getTitleView().setText((CharSequence)pair.getFirst());
        holderTmp.getDescView().setText((CharSequence) pair.getSecond());
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row XML's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.helios_item_detail_info, viewGroup, false);
        return (RecyclerView.ViewHolder)(new Holder(view));
    }

    public DetailInfoAdapter(@NonNull ArrayList<DetailInfo> dataList, @NonNull Context context) {
        super();
        this.dataList = dataList;
        this.context = context;
    }

    /**
     * Looks up the two text views once per inflated row, so binding does not repeat findViewById.
     */
    public static final class Holder extends RecyclerView.ViewHolder {

        @NonNull
        private TextView titleView;

        @NonNull
        private TextView descView;

        @NonNull
        public final TextView getTitleView() {
            return titleView;
        }

        @NonNull
        public final TextView getDescView() {
            return descView;
        }

        public Holder(@NonNull View itemView) {
            super(itemView);
            // The row layout must contain both ids as TextViews, or the cast fails.
            View view = itemView.findViewById(R.id.item_detail_info_title);
            titleView = (TextView)view;
            view = itemView.findViewById(R.id.item_detail_info_desc);
            descView = (TextView)view;
        }
    }
}
