package com.ss.android.fastconfig;

import android.view.View;

/** The uploader's back arrow: same as the back key. */
final class UploadBackClickListener implements View.OnClickListener {
    private final MediaUploadingActivity activity;

    UploadBackClickListener(MediaUploadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
