package com.ss.android.fastconfig;

import android.view.View;

/** The player's back arrow: leaves without a result. */
final class VideoBackClickListener implements View.OnClickListener {
    private final VideoDisplayActivity activity;

    VideoBackClickListener(VideoDisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.downloading) {
            activity.finish();
        }
    }
}
