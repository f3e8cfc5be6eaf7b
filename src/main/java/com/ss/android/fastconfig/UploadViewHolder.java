package com.ss.android.fastconfig;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.writer_assistant_flutter.R;

/** One row of the uploader: the picked video's thumbnail and its description. */
final class UploadViewHolder extends RecyclerView.ViewHolder {
    final ImageView thumbnail;
    final EditText description;
    final TextView add;

    UploadViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.media_uploading_item_thumbnail);
        description = itemView.findViewById(R.id.media_uploading_item_description);
        add = itemView.findViewById(R.id.media_uploading_item_add);
    }

    String getDescription() {
        return description.getText().toString();
    }
}
