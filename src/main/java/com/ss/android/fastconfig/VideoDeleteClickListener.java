package com.ss.android.fastconfig;

import android.view.View;

import java.io.File;

/**
 * Deletes the downloaded video: removes the local copy, then leaves through the back path, which
 * returns feature_lr_id and video_url so the lab page drops the record.
 */
final class VideoDeleteClickListener implements View.OnClickListener {
    private final VideoDisplayActivity activity;

    VideoDeleteClickListener(VideoDisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.downloading) {
            return;
        }
        File[] files = new File(activity.cachePath).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        activity.onBackPressed();
    }
}
