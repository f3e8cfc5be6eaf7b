package com.ss.android.fastconfig;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.writer_assistant_flutter.R;

/**
 * Rows of the uploader, one per key of videoUris. Tapping an empty row picks a video (asking for
 * video access first, request 101); tapping a filled row plays it, a long tap picks another.
 * The last row offers to add a row.
 */
final class UploadAdapter extends RecyclerView.Adapter<UploadViewHolder> {
    private final MediaUploadingActivity activity;

    UploadAdapter(MediaUploadingActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public UploadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UploadViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_media_uploading_fastconfig, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UploadViewHolder holder, int position) {
        final String uri = activity.videoUris.get(position);
        String description = activity.descriptions == null ? null : activity.descriptions.get(position);
        holder.description.setText("empty".equals(description) || description == null ? "" : description);
        Bitmap thumbnail = TextUtils.isEmpty(uri) ? null
                : MediaUploadingActivity.getVideoThumbnail(Uri.parse(uri), activity.getContentResolver());
        if (thumbnail != null) {
            holder.thumbnail.setImageBitmap(thumbnail);
        } else {
            holder.thumbnail.setImageResource(TextUtils.isEmpty(uri)
                    ? R.drawable.media_uploading_pick_fastconfig : R.drawable.media_uploading_picked_fastconfig);
        }
        holder.thumbnail.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            String picked = activity.videoUris.get(index);
            if (TextUtils.isEmpty(picked)) {
                pick(index);
            } else {
                Intent intent = new Intent(activity, VideoDisplayActivity.class);
                intent.putExtra("video_uri", picked);
                activity.startActivity(intent);
            }
        });
        holder.thumbnail.setOnLongClickListener(v -> {
            pick(holder.getAdapterPosition());
            return true;
        });
        holder.add.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        holder.add.setOnClickListener(v -> {
            activity.hasContent();
            activity.videoUris.put(activity.videoUris.size(), "");
            notifyDataSetChanged();
        });
    }

    private void pick(int index) {
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            MediaUploadingActivity.pendingPickIndex = index;
            activity.requestPermissions(new String[]{permission}, 101);
            return;
        }
        activity.startPickVideo(index);
    }

    @Override
    public int getItemCount() {
        return activity.videoUris.size();
    }
}
