/*
 * RecyclerView adapter for a timeline of MethodInfoItem entries that mixes date headers with
 * method-call rows. getItemViewType returns 1 for method items and 0 for headers, and
 * onCreateViewHolder chooses the layout and holder from that value, so the casts in
 * onBindViewHolder match the item at each position. A method row draws connector lines, hidden
 * where a run of methods starts or ends. It shows its LocalLog's permission type, action and
 * method, shows the call time when asked, and gets an ItemClickListener. A header shows how many
 * days before today its date lies.
 */
package com.bytedance.helios.tools.skyeye.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.helios.tools.skyeye.model.LocalLog;
import com.bytedance.helios.tools.skyeye.ui.model.MethodInfoItem;
import com.bytedance.helios.tools.skyeye.util.DateUtils;
import com.bytedance.writer_assistant_flutter.R;

import java.text.SimpleDateFormat;
import java.util.List;

public final class MethodListAdapter extends RecyclerView.Adapter {

    private final Context context;

    private final List<MethodInfoItem> items;

    /**
     * Static accessor that lets other classes read the private context of a given adapter.
     */
    public static final Context getContext(MethodListAdapter adapter) {
        return adapter.context;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }


    @Override
    public final int getItemViewType(int position) {
        // Must stay in step with onCreateViewHolder, which maps 1 to MethodHolder and anything
        // else to TitleHolder.
        return items.get(position).isMethod() ? 1 : 0;
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseHolder baseHolder = (BaseHolder)holder;
        MethodInfoItem item = items.get(position);
        if (item.isMethod()) {
            MethodHolder methodHolder = (MethodHolder)baseHolder;
            // Holders are recycled, so every visibility is reset on each bind. Both lines start
            // visible, and the time starts invisible (keeping its space) and is shown only when
            // the item asks for it.
            methodHolder.getLineTop().setVisibility(View.VISIBLE);
            methodHolder.getLineBottom().setVisibility(View.VISIBLE);
            methodHolder.getTimeView().setVisibility(View.INVISIBLE);
            // The top line is hidden when the previous item is a header, and position 0 keeps it.
            // The bottom line is hidden when the next item is a header or this is the last row.
            // For [header, m, m, header, m], position 1 hides its top, position 2 hides its bottom
            // and position 4 hides both.
            if (position <= 0 || items.get(position - 1).isMethod()) {
                if (position >= getItemCount() - 1 || items.get(position + 1).isMethod()) {
                    if (position == getItemCount() - 1) {
                        methodHolder.getLineBottom().setVisibility(View.INVISIBLE);
                    }
                } else {
                    methodHolder.getLineBottom().setVisibility(View.INVISIBLE);
                }
            } else {
                methodHolder.getLineTop().setVisibility(View.INVISIBLE);
                if (position >= getItemCount() - 1 || items.get(position + 1).isMethod()) {
                    if (position == getItemCount() - 1) {
                        methodHolder.getLineBottom().setVisibility(View.INVISIBLE);
                    }
                } else {
                    methodHolder.getLineBottom().setVisibility(View.INVISIBLE);
                }
            }

            TextView permissionTypeView = methodHolder.getPermissionTypeView();
            StringBuilder builder = new StringBuilder();
            LocalLog log = item.getLog();
            // StringBuilder appends a null log field as the word null, so a missing log shows
            // "null-null".
            permissionTypeView.setText(builder.append(log != null ? log.getPermissionType() : null).append('-').append(item.getLog() != null ? item.getLog().getActionTypeName() : null).toString());
            methodHolder.getMethodView().setText(item.getLog() != null ? item.getLog().getMethod() : null);
            if (item.isShowTime()) {
                methodHolder.getTimeView().setVisibility(View.VISIBLE);
                TextView timeView = methodHolder.getTimeView();
                // DateUtils supplies the shared format used for the log's call time.
                SimpleDateFormat dateFormat = DateUtils.getDateFormat();
                LocalLog log2 = item.getLog();
                String parseTime = dateFormat.format(log2 != null ? log2.getCalledTime() : null).toString();
                timeView.setText(parseTime);
            }
            // A new listener on each bind captures the current item, so a recycled row never acts
            // on the item it showed before.
            methodHolder.itemView.setOnClickListener((View.OnClickListener) new ItemClickListener(this, item));
        } else {
            TitleHolder titleHolder = (TitleHolder)baseHolder;
            DateUtils dateUtils = DateUtils.INSTANCE;
            long date = item.getDate();
            // The gap between the two toDay values is divided by 86,400,000, the milliseconds in a
            // day. A gap of 172,800,000 gives 2 and the text "2 Days ago", while 0 and 1 give
            // "Today" and "Yesterday".
            long diffDays = (dateUtils.toDay(System.currentTimeMillis()) - dateUtils.toDay(date)) / (long)86400000;
            String text = diffDays == 0L ? "Today" : (diffDays == 1L ? "Yesterday" : diffDays + " Days ago");
            titleHolder.getTitleView().setText(text);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int viewType) {
        BaseHolder baseHolder;
        if (viewType == 1) {
            // The layout and holder follow viewType, matching the casts in onBindViewHolder.
            View view = LayoutInflater.from(context).inflate(R.layout.helios_item_method_method, viewGroup, false);
            baseHolder = (BaseHolder) new MethodHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.helios_item_method_title, viewGroup, false);
            baseHolder = (BaseHolder) new TitleHolder(view);
        }

        return (RecyclerView.ViewHolder)baseHolder;
    }

    public MethodListAdapter(@NonNull List<MethodInfoItem> itemList, @NonNull Context mContext) {
        super();
        this.items = itemList;
        this.context = mContext;
    }

    /**
     * Common supertype, so onCreateViewHolder can return either row holder through one variable
     * and onBindViewHolder can cast from it.
     */
    public static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the two connector lines and the time, method and permission-type views once per
     * inflated method row.
     */
    public static final class MethodHolder extends BaseHolder {

        @NonNull
        private final View lineTop;

        @NonNull
        private final View lineBottom;

        @NonNull
        private final TextView timeView;

        @NonNull
        private final TextView methodView;

        @NonNull
        private final TextView permissionTypeView;

        @NonNull
        public final View getLineTop() {
            return lineTop;
        }

        @NonNull
        public final View getLineBottom() {
            return lineBottom;
        }

        @NonNull
        public final TextView getTimeView() {
            return timeView;
        }

        @NonNull
        public final TextView getMethodView() {
            return methodView;
        }

        @NonNull
        public final TextView getPermissionTypeView() {
            return permissionTypeView;
        }

        public MethodHolder(@NonNull View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.line_top);
            lineTop = view;
            view = itemView.findViewById(R.id.line_bottom);
            lineBottom = view;
            view = itemView.findViewById(R.id.time);
            timeView = (TextView)view;
            view = itemView.findViewById(R.id.method);
            methodView = (TextView)view;
            view = itemView.findViewById(R.id.permission_type);
            permissionTypeView = (TextView)view;
        }
    }

    /**
     * Holds the single title view of a date header row.
     */
    public static final class TitleHolder extends BaseHolder {

        @NonNull
        private final TextView titleView;

        @NonNull
        public final TextView getTitleView() {
            return titleView;
        }

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.title);
            titleView = (TextView)view;
        }
    }
}
